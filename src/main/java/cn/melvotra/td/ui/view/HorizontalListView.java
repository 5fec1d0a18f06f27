/*
 * Builds one view per adapter position inside a horizontal LinearLayout that is this scroll view's
 * only child. Each item is tagged with its position, and its clicks reach the ItemClickListener
 * together with that position.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.melvotra.td.adapter.HorizontalListAdapter;

/**
 * 水平ListView控件 支持Adapter
 *
 */
public class HorizontalListView extends HorizontalScrollView implements
        View.OnClickListener {

    private LinearLayout itemContainer;
    private View currentItemView = null;
    private ItemClickListener itemClickListener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        itemContainer = new LinearLayout(context);
    }

    @Override
    public void onClick(View v) {

        if (itemClickListener != null) {
            // The tag is the position set in setImageAdapter; only those item views carry this
            // listener.
            itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Horizontal overscroll is capped at 200 px whatever the caller passes.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, 200, maxOverScrollY, isTouchEvent);
    }

    public void setImageAdapter(HorizontalListAdapter adapter) {

        // A HorizontalScrollView holds a single child, so the container is detached and emptied,
        // refilled and added back; each call rebuilds every item.
        removeAllViews();
        itemContainer.removeAllViews();
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < adapter.getCount(); i++) {

            currentItemView = adapter.getView(currentItemView, i);
            currentItemView.setTag(i);
            currentItemView.setOnClickListener(this);
            itemContainer.addView(currentItemView);
        }

        addView(itemContainer);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

}
