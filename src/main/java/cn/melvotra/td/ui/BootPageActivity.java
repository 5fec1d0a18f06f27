/*
 * Shows a swipeable start-up guide. The layout's ViewPager is filled by a ViewPagerAdapter built
 * over the support fragment manager, and page changes go to a BootPageChangeListener that is given
 * this activity.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ViewPagerAdapter;

/**
 * 类描述：应用启动引导页面
 */
public class BootPageActivity extends FragmentActivity {
   
    private ViewPager          viewPager;
    /**
     * The indicator views and currentPage are package-private, so other classes in this package
     * can reach them.
     */
    ImageView                  pageIndicator0;
    ImageView                  pageIndicator1;
    ImageView                  pageIndicator2;
    int                        currentPage = 0;

    @Override
    protected void onStop() {
        // Finishing on stop means back navigation cannot return to the guide once another screen
        // has covered it.
        this.finish();
        super.onStop();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.bootpage_vp_slide);
        pageIndicator0 = (ImageView) findViewById(R.id.bootpage_page0);
        pageIndicator1 = (ImageView) findViewById(R.id.bootpage_page1);
        pageIndicator2 = (ImageView) findViewById(R.id.bootpage_page2);

        ViewPagerAdapter adapter = new ViewPagerAdapter(this
                .getSupportFragmentManager(), this);
        viewPager.setOnPageChangeListener(new BootPageChangeListener(this));
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls look up views in
        // this content.
        setContentView(R.layout.bootpage_activity);
        initViews();
    }
 

}
