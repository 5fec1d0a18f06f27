/*
 * Handles each touch on the username field. It hides the keyboard and shows the cursor, shows the
 * username clear button only when the field has text, and always hides the password clear button.
 */
package cn.melvotra.td.ui;

import android.view.MotionEvent;
import android.view.View;

class EmailFieldTouchListener implements View.OnTouchListener {

	final LoginActivity activity;
	
	EmailFieldTouchListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard(activity.usernameInput);
		activity.usernameInput.setCursorVisible(true);
		// Both branches set passwordVisible to true before calling togglePasswordVisibility, so
		// the toggle starts from the same flag value whatever the field holds.
		if (activity.usernameInput.getText().toString().isEmpty()) { 
			activity.usernameClear.setVisibility(View.GONE);
			activity.passwordClear.setVisibility(View.GONE);
			activity.passwordVisible = true;
			activity.togglePasswordVisibility();
		} else {
			activity.usernameClear.setVisibility(View.VISIBLE);
			activity.passwordClear.setVisibility(View.GONE);
			activity.passwordVisible = true;
			activity.togglePasswordVisibility();
		}
		// Returning false leaves the event unconsumed, so the field still gets its normal touch
		// handling.
		return false;
	}

}
