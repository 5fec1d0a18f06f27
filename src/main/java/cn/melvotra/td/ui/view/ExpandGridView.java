/*
 * A GridView that measures the full height of all its rows, so inside a ScrollView the outer view
 * does the scrolling.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 重写的gridView视图
 * 通过设置MeasureSpec的大小确定，实现ScrollView与GridView共存
 */
public class ExpandGridView extends GridView {

    public ExpandGridView(Context context) {
        super(context);

    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, hence the shift; AT_MOST with this huge
        // size lets the grid report its whole content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
