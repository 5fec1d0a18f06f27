/*
 * Feeds the pull-to-refresh gestures into the office loader: both hide the loading dialog, clear
 * the resumed flag and call loadOffices on the same action, with mode 1 for pull-down refresh and
 * mode 2 for load-more.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.ui.view.refreshview.PullToRefreshLayout;
import cn.melvotra.td.ui.view.refreshview.PullRefreshListener;

/**
 * 下拉刷新和加载更多 onRefresh为下拉刷新 onLoadMore为加载更多
 */
class OfficeRefreshListener implements PullRefreshListener {
	final OfficeActivity activity;

	OfficeRefreshListener(OfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshLayout view) {
		// False here sets user-driven loads apart from the reload that OfficeHandler starts with
		// resumed set to true.
		activity.resumed = false;
		// 隐藏弹出窗
		if (activity.loadDialogView != null) {
			activity.loadDialogView.setVisibility(View.GONE);
		}
		activity.loadOffices("/flowWorkItem.action?", "selectWorkItemByAll", 1);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout view) {
		// 隐藏弹出窗
		if (activity.loadDialogView != null) {
			activity.loadDialogView.setVisibility(View.GONE);
		}
		activity.resumed = false;
		activity.loadOffices("/flowWorkItem.action?", "selectWorkItemByAll", 2);
	}
}
