/*
 * Handler that makes the chat bottom panel visible after dispatching any message. It never reads
 * the message's content.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ChatVisibilityHandler extends Handler{
final ProcessChatActivity chatActivity;
	
	ChatVisibilityHandler(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		// 聊天底部层设置可见
		chatActivity.bottomPanel.setVisibility(View.VISIBLE);

	}
}
