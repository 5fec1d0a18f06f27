/*
 * Handles the message that ends a chat pull-to-refresh as a failure, closing the refresh layout
 * with code 1 under the same enteredRoom check.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

class ProcessChatRefreshFailedHandler extends Handler{
	final ProcessChatActivity chatActivity;
	
	ProcessChatRefreshFailedHandler(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
	@Override
	public void handleMessage(Message msg) {
		if (chatActivity.refreshLayout != null && !chatActivity.enteredRoom) {
			// Same as ProcessChatRefreshDoneHandler, but finishes with 1.
			chatActivity.refreshLayout.finishRefresh(1);
			
		}

	}
}
