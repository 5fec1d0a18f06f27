/*
 * Gives the office list two names for ending a pull. Both forward to refreshFinish, so either one
 * clears the busy state and hides both text lines, whatever the direction was.
 */
package cn.melvotra.td.ui.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;

/** The office list's pull container: pull down reloads, pull up loads the next page. */
public class OfficePullToRefreshLayout extends PullToRefreshLayout {

	public OfficePullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Ends a pull-down; 0 success, 1 failure. */
	public void setRefreshState(int result) {
		refreshFinish(result);
	}

	/** Ends a pull-up; 0 success, 1 failure. */
	public void setLoadState(int result) {
		refreshFinish(result);
	}
}
