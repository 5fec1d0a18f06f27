package cn.melvotra.td.ui.view.refreshview;

/** Callbacks of a PullToRefreshLayout (and its Chat/Office forms). */
public interface PullRefreshListener {

	/** Pulled down at the top of the list. */
	void onRefresh(PullToRefreshLayout layout);

	/** Pulled up at the end of the list. */
	void onLoadMore(PullToRefreshLayout layout);
}
