/*
 * Connects the chat screen's pull-down gesture to reloading the current room's history. The done
 * and failed handlers later close the gesture once the load reports back.
 */
package cn.melvotra.td.ui;

import cn.melvotra.td.ui.view.refreshview.PullToRefreshLayout;
import cn.melvotra.td.ui.view.refreshview.PullRefreshListener;

class ProcessChatRefreshListener implements PullRefreshListener {
	final ProcessChatActivity chatActivity;
	ProcessChatRefreshListener(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
	
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Clearing enteredRoom lets ProcessChatRefreshDoneHandler and ProcessChatRefreshFailedHandler finish the
		// refresh. With no room id, nothing is reloaded.
		chatActivity.enteredRoom = false;
		if (chatActivity.roomId != null) {
			chatActivity.loadChatHistory(chatActivity.roomId);
		}
		
	}

	/**
	 * Left empty, so pulling up on this screen starts nothing.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}

}
