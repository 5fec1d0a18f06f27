/*
 * Registered on a popup window, this listener passes alpha 1f to the chat adapter's
 * backgroundAlpha each time that window is dismissed.
 */
package cn.melvotra.td.adapter;

import android.widget.PopupWindow;

class ChatAdapterDismissListener implements PopupWindow.OnDismissListener {
	final ChatAdapter chatAdapter;

	ChatAdapterDismissListener(ChatAdapter chatAdapter) {
		this.chatAdapter = chatAdapter;
	}

	/** 当popupWindow消失时，恢复背景 */
	@Override
	public void onDismiss() {
		chatAdapter.backgroundAlpha(1f);
	}

}
