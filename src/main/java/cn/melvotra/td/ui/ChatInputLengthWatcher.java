/*
 * Watches the chat input, storing the latest text and cursor selection in the chat activity and
 * showing a toast when the text exceeds 500 characters. TextWatcher calls onTextChanged before
 * afterTextChanged, so draftText is already current when its length is checked.
 */
package cn.melvotra.td.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class ChatInputLengthWatcher implements TextWatcher {
	final ProcessChatActivity chatActivity;

	ChatInputLengthWatcher(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Records the selection start and end on every edit.
		chatActivity.selectionStart = chatActivity.messageInput.getSelectionStart();
		chatActivity.selectionEnd = chatActivity.messageInput.getSelectionEnd();

		// This only warns and does not shorten the text. For example, a 501-character draft keeps
		// all 501 characters, and every further edit shows the toast again.
		if (chatActivity.draftText.length() > 500) {

			Toast.makeText(
					chatActivity,
					"你输入的字符超过限制字符"
							+ 500, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		chatActivity.draftText = s;
	}
}
