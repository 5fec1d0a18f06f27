/*
 * Swaps the chat screen's add and send buttons on every text change so that exactly one is
 * visible: add while the input box is empty, send once it holds any text.
 */
package cn.melvotra.td.ui;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ChatInputToggleWatcher implements TextWatcher {
    final ChatActivity activity;

    ChatInputToggleWatcher(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @SuppressLint("NewApi")
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Reads the box's live text rather than s; whitespace-only input counts as non-empty and
        // shows send.
        if (activity.sendEditText.getText().toString().isEmpty()) {
            activity.addButton.setVisibility(View.VISIBLE);
            activity.sendButton.setVisibility(View.GONE);
        } else {
            activity.addButton.setVisibility(View.GONE);
            activity.sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
