/*
 * First guide page: it inflates its layout with the Context passed to the constructor, and it can
 * read the first-install flag from preferences.
 */
package cn.melvotra.td.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvotra.td.R;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.net.MyFragment;

/**
 * 类描述：第一个引导页面
 */
@SuppressLint("ValidFragment")
public class BootPageoneFragment extends MyFragment {
    Context pageContext;

    @SuppressLint("ValidFragment")
    public BootPageoneFragment(Context c) {
        // This Context is used for inflation in onCreateView instead of the inflater argument.
        this.pageContext = c;
    }

    /**
     * 读取是否为首次安装
     */
    final boolean isFirstInstall() {
        // A missing key yields the default "true". parseBoolean returns true only for "true",
        // ignoring case, so any other stored text, such as "0", reads as false.
        return Boolean
                .parseBoolean(PreferenceUtil.loadString(
                        "isFirstInstall", "true"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null parent the view is not attached here; the fragment manager adds the returned
        // view to the container.
        View view = View.inflate(this.pageContext,
                R.layout.bootpage_one_fragment, null);
        return view;
    }
}
