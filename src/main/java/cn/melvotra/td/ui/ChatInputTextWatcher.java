/*
 * Switches the chat bottom bar between the add button and the send button as the input becomes
 * empty or non-empty.
 */
package cn.melvotra.td.ui;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ChatInputTextWatcher implements TextWatcher{
final ProcessChatActivity chatActivity;
	
	ChatInputTextWatcher(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
	@Override
	@SuppressLint("NewApi")
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This is checked on every change. Empty input shows add and hides send, and any text does
		// the reverse, so exactly one of the two is visible. Deleting the last character brings
		// add back at once.
		if (chatActivity.messageInput.getText().toString().isEmpty()) {
			chatActivity.addButton.setVisibility(View.VISIBLE);
			chatActivity.sendButton.setVisibility(View.GONE);
			}else{
				chatActivity.addButton.setVisibility(View.GONE);
				chatActivity.sendButton.setVisibility(View.VISIBLE);
				}
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
