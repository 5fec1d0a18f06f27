/*
 * Shows the clear button while the group-name box holds text and hides it once the box is empty,
 * checking on every text change.
 */
package cn.melvotra.td.ui;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class UpGroupNameClearWatcher implements TextWatcher {
    final UpGroupNameActivity activity;

    UpGroupNameClearWatcher(UpGroupNameActivity activity) {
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
        // Any character, even a space, counts as text; GONE rather than INVISIBLE frees the
        // button's space in the layout.
        if (activity.nameEdit.getText().toString().isEmpty()) {
            activity.clearButton.setVisibility(View.GONE);
        } else {
            activity.clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
