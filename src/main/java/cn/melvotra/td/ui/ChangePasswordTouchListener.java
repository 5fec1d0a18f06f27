/*
 * Touch listener that hides the soft keyboard for the activity's newPassword field on every touch
 * event it receives, whatever the view or action.
 */
package cn.melvotra.td.ui;

import android.view.MotionEvent;
import android.view.View;

class ChangePasswordTouchListener implements View.OnTouchListener {
	final ChangePasswordActivity changePasswordActivity;
	ChangePasswordTouchListener(ChangePasswordActivity activity) {
		this.changePasswordActivity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		changePasswordActivity.hideKeyboard(changePasswordActivity.newPassword);
		
		// Returning false leaves the touch unconsumed, so the view still handles it after the
		// keyboard is hidden.
		return false;
 
}
}
