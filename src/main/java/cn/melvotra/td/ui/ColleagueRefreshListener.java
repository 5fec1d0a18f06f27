/*
 * On pull-to-refresh, clears the fragment's resumed flag and then reloads its contacts; pulling to
 * load more does nothing.
 */
package cn.melvotra.td.ui;

import cn.melvotra.td.ui.view.refreshview.PullRefreshListener;
import cn.melvotra.td.ui.view.refreshview.PullToRefreshLayout;

class ColleagueRefreshListener implements PullRefreshListener {

	final ColleagueFragment fragment;
	
	ColleagueRefreshListener(final ColleagueFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		fragment.resumed = false;
		fragment.loadContacts();
	}
	
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}

}
