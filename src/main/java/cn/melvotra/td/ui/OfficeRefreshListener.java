package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.ui.view.refreshview.OfficePullToRefreshLayout;
import cn.melvotra.td.ui.view.refreshview.PullToRefreshCallback;

/**
 * 下拉刷新和加载更多 onPullDownToRefresh为下拉刷新 onPullUpToLoad为加载更多
 */
class OfficeRefreshListener implements PullToRefreshCallback {
	final OfficeActivity activity;

	OfficeRefreshListener(OfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(OfficePullToRefreshLayout view) {
		activity.resumed = false;
		// 隐藏弹出窗
		if (activity.loadDialogView != null) {
			activity.loadDialogView.setVisibility(View.GONE);
		}
		activity.loadOffices("/flowWorkItem.action?", "selectWorkItemByAll", 1);
	}

	@Override
	public void onPullUpToLoad(OfficePullToRefreshLayout view) {
		// 隐藏弹出窗
		if (activity.loadDialogView != null) {
			activity.loadDialogView.setVisibility(View.GONE);
		}
		activity.resumed = false;
		activity.loadOffices("/flowWorkItem.action?", "selectWorkItemByAll", 2);
	}
}
