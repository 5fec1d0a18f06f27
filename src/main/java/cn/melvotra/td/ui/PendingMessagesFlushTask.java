/*
 * Timer task that passes the activity's pending message list to messageHandler as message 25, from
 * the timer thread. Case 25 of the handler marks these messages as failed and clears the list.
 */
package cn.melvotra.td.ui;

import android.os.Message;

import java.util.TimerTask;

class PendingMessagesFlushTask extends TimerTask{
final ProcessChatActivity chatActivity;
	
	PendingMessagesFlushTask(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
	@Override
	public void run() {

		Message mMessage = new Message();
		mMessage.what = 25;
		mMessage.obj = chatActivity.tempMessageList;
		chatActivity.messageHandler.sendMessage(mMessage);

	}
}
