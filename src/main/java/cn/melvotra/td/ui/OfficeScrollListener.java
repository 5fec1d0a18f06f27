/*
 * Remembers where the office list stopped: each time scrolling goes idle, the first visible
 * position, header rows included, is saved to selectedPosition; scroll progress itself is ignored.
 */
package cn.melvotra.td.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class OfficeScrollListener implements OnScrollListener {
	final OfficeActivity activity;

	OfficeScrollListener(OfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			activity.selectedPosition = activity.listView
					.getFirstVisiblePosition();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
