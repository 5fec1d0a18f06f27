/*
 * Handles the message that ends a chat pull-to-refresh as a success, closing the refresh layout
 * with code 0 unless the activity has already entered its room.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

class ProcessChatRefreshDoneHandler extends Handler{
final ProcessChatActivity chatActivity;
	
	ProcessChatRefreshDoneHandler(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
	

	@Override
	public void handleMessage(Message msg) {
		// Finishes the pull refresh with 0 only while enteredRoom is false. Otherwise the message
		// has no effect.
		if (chatActivity.refreshLayout != null && !chatActivity.enteredRoom) {
			chatActivity.refreshLayout.finishRefresh(0);

		}

	}
}
