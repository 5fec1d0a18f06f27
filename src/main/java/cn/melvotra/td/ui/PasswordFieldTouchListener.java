/*
 * On each touch of the password field, hides the keyboard, shows its cursor and hides the username
 * clear button; the password clear button shows only when the field has text.
 */
package cn.melvotra.td.ui;

import android.view.MotionEvent;
import android.view.View;

class PasswordFieldTouchListener implements View.OnTouchListener {

	final LoginActivity activity;
	
	PasswordFieldTouchListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard(activity.passwordInput);
		activity.passwordInput.setCursorVisible(true);
		if (activity.passwordInput.getText().toString().isEmpty()) { 
			activity.usernameClear.setVisibility(View.GONE);
			activity.passwordClear.setVisibility(View.GONE);
		} else {
			activity.usernameClear.setVisibility(View.GONE);
			activity.passwordClear.setVisibility(View.VISIBLE);
		}
		// False leaves the touch unconsumed, so the field still handles it normally.
		return false;
	}

}
