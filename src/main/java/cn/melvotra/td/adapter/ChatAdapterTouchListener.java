/*
 * This touch listener keeps a chat adapter reference but returns false, so every touch is left
 * unconsumed for the view's other handlers.
 */
package cn.melvotra.td.adapter;

import android.view.MotionEvent;
import android.view.View;

class ChatAdapterTouchListener implements View.OnTouchListener {
	final ChatAdapter chatAdapter;

	ChatAdapterTouchListener(ChatAdapter chatAdapter) {
		this.chatAdapter = chatAdapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
