/*
 * Wraps exactly one inflated child between a header and a footer text line that are added after
 * inflation. onInterceptTouchEvent takes over a gesture once the list cannot scroll any further in
 * the drag direction; onTouchEvent then updates the text, and on release past the threshold it
 * calls the listener and sets busy. While busy, no gesture is taken until refreshFinish clears it.
 */
package cn.melvotra.td.ui.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical container around one list: dragging the list down at its top (or up at its end)
 * past a threshold calls the listener's onRefresh (onLoadMore) and shows a line of text until
 * refreshFinish/finishRefresh is called (0 success, 1 failure).
 */
public class PullToRefreshLayout extends LinearLayout {

	private PullRefreshListener listener;
	private TextView header, footer;
	private float downY;
	private int pulling; // 0 none, 1 down, -1 up
	/**
	 * Set when a callback fires; both touch handlers refuse gestures while it holds, so a second
	 * request waits for refreshFinish.
	 */
	private boolean busy;
	private final int threshold;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 48 dp in pixels is the release distance that fires a callback; a quarter of it starts a
		// pull and pads the text lines. At density 3 that is 144 px and 36 px.
		threshold = (int) (48 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = line("下拉刷新");
		footer = line("上拉加载更多");
		addView(header, 0);
		addView(footer);
	}

	private TextView line(String text) {
		TextView t = new TextView(getContext());
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, threshold / 4, 0, threshold / 4);
		t.setVisibility(GONE);
		return t;
	}

	public void setOnRefreshListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	private View content() {
		// Index 1 is the list only when there are more than two children, i.e. after
		// onFinishInflate added both lines; before that no pull can start.
		return getChildCount() > 2 ? getChildAt(1) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View list = content();
		if (busy || list == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			checkPull(ev, list);
		}
		return pulling != 0;
	}

	private void checkPull(MotionEvent ev, View list) {
		float dy = ev.getY() - downY;
		// A pull starts only at an edge: downward when the list cannot scroll up, upward when it
		// cannot scroll down. Once chosen, the direction holds until the next down or the release.
		if (pulling == 0 && dy > threshold / 4 && !list.canScrollVertically(-1)) {
			pulling = 1;
		} else if (pulling == 0 && dy < -threshold / 4 && !list.canScrollVertically(1)) {
			pulling = -1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		TextView shown = pulling > 0 ? header : footer;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = 0;
			return !busy && content() != null;
		case MotionEvent.ACTION_MOVE:
			checkPull(ev, content());
			shown = pulling > 0 ? header : footer;
			if (pulling != 0) {
				shown.setVisibility(VISIBLE);
				shown.setText(Math.abs(dy) >= threshold ? "松开刷新" : (pulling > 0 ? "下拉刷新" : "上拉加载更多"));
			}
			return true;
		case MotionEvent.ACTION_UP:
			// With no listener, or when the release falls short of the threshold, the line is only
			// hidden and nothing fires.
			if (pulling != 0 && Math.abs(dy) >= threshold && listener != null) {
				busy = true;
				shown.setText(pulling > 0 ? "正在刷新..." : "正在加载...");
				if (pulling > 0) {
					listener.onRefresh(this);
				} else {
					listener.onLoadMore(this);
				}
			} else {
				shown.setVisibility(GONE);
			}
			pulling = 0;
			return true;
		case MotionEvent.ACTION_CANCEL:
			header.setVisibility(GONE);
			footer.setVisibility(GONE);
			pulling = 0;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Ends a refresh or load; 0 success, 1 failure. */
	public void refreshFinish(int result) {
		busy = false;
		header.setText(result == 0 ? "刷新成功" : "刷新失败");
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	public void finishRefresh(int result) {
		refreshFinish(result);
	}
}
