/*
 * Adds nothing to PullToRefreshLayout; it only gives the chat screens their own type, with the
 * same constructor used for inflation.
 */
package cn.melvotra.td.ui.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;

/** The chat screens' pull-down container (loads older history). */
public class ChatPullToRefreshLayout extends PullToRefreshLayout {

	public ChatPullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
