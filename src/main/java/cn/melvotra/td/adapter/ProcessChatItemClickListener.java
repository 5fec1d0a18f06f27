/*
 * Mirrors the chat info grid listener over ProcessChatGridViewAdapter's items list, with the self
 * check as the only refusal in delete mode. A permitted delete posts message 4, whose bundle holds
 * userIds from the user code and userName from getPosition. Outside delete mode, message 5 carries
 * the tapped item.
 */
package cn.melvotra.td.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.model.ApprovalItem;

class ProcessChatItemClickListener implements View.OnClickListener{
	/**
	 * Index into adapter.items, fixed at construction; it must stay in range until the click
	 * arrives.
	 */
	private final int position;

	ProcessChatItemClickListener(ProcessChatGridViewAdapter processChatGridViewAdapter, int position) {
		this.adapter = processChatGridViewAdapter;
		this.position = position;
	}

	public void onClick(View view) {
		Message message;
		if(this.adapter.isInDeleteMode) {
			// Only the current user's own entry is refused, matched by user code against the
			// session user id.
			if(((ApprovalItem)this.adapter.items.get(this.position)).getUserCode().equals(UserSessionApplication.appInstance.getCurrentUserId())){
				Toast.makeText(this.adapter.context, "不能删自己", Toast.LENGTH_SHORT).show();
			}else {
				message = new Message();
				message.what = 4;
				Bundle bundle = new Bundle();
				bundle.putString("userIds", ((ApprovalItem) this.adapter.items.get(this.position)).getUserCode());
				bundle.putString("userName", ((ApprovalItem) this.adapter.items.get(this.position)).getPosition());
				message.setData(bundle);
				// A message handler must already be set on BaseApplication, or this call throws.
				BaseApplication.app.getMessageHandler().sendMessage(message);
			}
		} else {
			message = new Message();
			message.what = 5;
			message.obj = this.adapter.items.get(this.position);
			BaseApplication.app.getMessageHandler().sendMessage(message);
		}
	}
	final ProcessChatGridViewAdapter adapter;
}
