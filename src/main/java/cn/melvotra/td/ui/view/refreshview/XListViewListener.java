/*
 * onPullRefresh comes again only after stopRefresh; onLoadMore can fire each time the end is
 * reached.
 */
package cn.melvotra.td.ui.view.refreshview;

/** Callbacks of XListView: a pull-down at the top, and a request for the next page. */
public interface XListViewListener {

	void onPullRefresh();

	void onLoadMore();
}
