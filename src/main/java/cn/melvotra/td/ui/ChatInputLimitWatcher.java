/*
 * Copies each edit of the chat input into the activity's inputText, records the caret selection
 * after the change, and shows a short toast whenever the stored text is longer than 500
 * characters.
 */
package cn.melvotra.td.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class ChatInputLimitWatcher implements TextWatcher {
    final ChatActivity activity;

    ChatInputLimitWatcher(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // onTextChanged runs before afterTextChanged, so the length check below reads the text of
        // this same edit.
        activity.inputText = s;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.selectionStart = activity.sendEditText.getSelectionStart();
        activity.selectionEnd = activity.sendEditText.getSelectionEnd();
        // This only warns; the text is not cut. At 501 characters the toast shows again on every
        // further edit.
        if (activity.inputText.length() > 500) {
            Toast.makeText(activity, "你输入的字符超过限制字符500", Toast.LENGTH_SHORT).show();
        }
    }
}
