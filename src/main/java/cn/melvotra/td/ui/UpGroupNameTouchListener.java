/*
 * On each touch of its view, shows the clear button when the name box has text and hides it when
 * empty.
 */
package cn.melvotra.td.ui;

import android.view.MotionEvent;
import android.view.View;

class UpGroupNameTouchListener implements View.OnTouchListener {
    final UpGroupNameActivity activity;

    UpGroupNameTouchListener(UpGroupNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.nameEdit.getText().toString().isEmpty()) {
            activity.clearButton.setVisibility(View.GONE);
        } else {
            activity.clearButton.setVisibility(View.VISIBLE);
        }
        // Returning false leaves the touch unconsumed so the view still handles it normally.
        return false;
    }
}
