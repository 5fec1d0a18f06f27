/*
 * A long press on a text view opens the chat adapter's action popup with that view's text, and
 * returning true consumes the press.
 */
package cn.melvotra.td.adapter;

import android.view.View;
import android.widget.TextView;

class ChatAdapterLongClickListener implements View.OnLongClickListener {
	final ChatAdapter chatAdapter;

	ChatAdapterLongClickListener(ChatAdapter chatAdapter) {
		this.chatAdapter = chatAdapter;
	}

	@Override
	public boolean onLongClick(View view) {
		chatAdapter.showActionPopup(view,((TextView) view).getText().toString(),1, null);
		return true;
	}

}
