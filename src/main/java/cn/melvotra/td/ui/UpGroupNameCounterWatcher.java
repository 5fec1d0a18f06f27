/*
 * Stores each edit of the group-name box in the activity's textBuffer, records the selection after
 * the change, and shows the count text while the name is 30 or more characters long, hiding it
 * below that.
 */
package cn.melvotra.td.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class UpGroupNameCounterWatcher implements TextWatcher {
    final UpGroupNameActivity activity;

    UpGroupNameCounterWatcher(UpGroupNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // 当输入的时候将数值给textBuffer
        activity.textBuffer = s;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.startPosition = activity.nameEdit.getSelectionStart();
        activity.endPosition = activity.nameEdit.getSelectionEnd();
        // Example: 29 characters hide the count text, 30 show it; the else-if covers every other
        // length, so one branch always runs.
        if (activity.textBuffer.length() >= 30) {
            activity.countText.setVisibility(View.VISIBLE);
        } else if (activity.textBuffer.length() < 30) {
            activity.countText.setVisibility(View.GONE);
        }
    }
}
