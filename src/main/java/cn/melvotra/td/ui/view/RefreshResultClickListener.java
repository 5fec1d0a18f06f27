/*
 * Has the same shape as the header listener: it keeps the RefreshListView passed in, and a click
 * only sends its own fixed text to DebugLog.print.
 */
package cn.melvotra.td.ui.view;

import android.view.View;

import cn.melvotra.td.utils.log.DebugLog;

/**
 * Click listener that only logs and takes no action on the list.
 */
class RefreshResultClickListener implements View.OnClickListener {

	final RefreshListView refreshList;

	RefreshResultClickListener(RefreshListView refreshListView) {

		this.refreshList = refreshListView;
	}

	@Override
	public void onClick(View v) {

		DebugLog.print("RefreshListView不用处理2");

	}
}
