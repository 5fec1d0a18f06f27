/*
 * Posts empty message 6 to the application's shared message handler on every click; what that
 * message does is up to the handler's owner.
 */
package cn.melvotra.td.adapter;

import android.view.View;

import cn.melvotra.td.application.BaseApplication;

class ProcessChatAddListener implements View.OnClickListener {
	final ProcessChatGridViewAdapter adapter;

	ProcessChatAddListener(ProcessChatGridViewAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		BaseApplication.app.getMessageHandler().sendEmptyMessage(6);
	}
}
