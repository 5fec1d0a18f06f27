/*
 * Watches its own touches and scroll state to raise two requests on an XListViewListener.
 * onPullRefresh fires when a release lands more than 60 dp below the press while the first row
 * shows; onLoadMore fires when scrolling stops with the last row visible, or when the footer is
 * tapped. Loading needs setPullLoadEnable(true), and after one refresh request no other is made
 * until stopRefresh.
 */
package cn.melvotra.td.ui.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks its listener for a refresh when pulled down at the top (if enabled) and
 * for the next page when scrolled to the end or when its "加载更多" footer is tapped.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private XListViewListener listener;
	private boolean refreshEnabled = true;
	private boolean loadEnabled = false;
	private boolean refreshing = false;
	private final TextView footer;
	/**
	 * -1 marks that no down was seen, so an up without a down counts as a zero pull.
	 */
	private float downY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setText("加载更多");
		footer.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(pad, pad, pad, pad);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		super.setOnScrollListener(this);
	}

	public void setRefresh(boolean enable) {
		refreshEnabled = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && !loadEnabled) {
			// The loadEnabled check keeps the footer from being added twice or removed when
			// absent; passing false makes its row unselectable.
			addFooterView(footer, null, false);
		} else if (!enable && loadEnabled) {
			removeFooterView(footer);
		}
		loadEnabled = enable;
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	private void loadMore() {
		if (loadEnabled && listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Measured only from the press position: at density 2, the release must be more than
			// 120 px lower than the press.
			float pulled = downY < 0 ? 0 : ev.getY() - downY;
			downY = -1;
			if (refreshEnabled && !refreshing && listener != null && getFirstVisiblePosition() == 0
					&& pulled > 60 * getResources().getDisplayMetrics().density) {
				refreshing = true;
				listener.onPullRefresh();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer row once it is added, so stopping with the footer in view
		// asks for the next page.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
