/*
 * Click listener that ignores which view was clicked and posts an empty message with code 6 to the
 * handler returned by the application's getMessageHandler.
 */
package cn.melvotra.td.adapter;

import android.view.View;

import cn.melvotra.td.application.BaseApplication;

class ChatInfoAddMemberListener implements View.OnClickListener {
	final ChatInfoGridViewAdapter chatInfoAdapter;

	ChatInfoAddMemberListener(ChatInfoGridViewAdapter chatInfoAdapter) {
		this.chatInfoAdapter = chatInfoAdapter;
	}

	@Override
	public void onClick(View v) {
		// No data is attached; the handler acts on code 6 alone.
		BaseApplication.app.getMessageHandler().sendEmptyMessage(6);
	}

}
