/*
 * After each change to the password text, shows the unlock icon for an empty field and the lock
 * icon otherwise. The password clear button shows only when there is text, and then the username
 * clear button is hidden.
 */
package cn.melvotra.td.ui;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.melvotra.td.R;

class PasswordTextWatcher implements TextWatcher {

	final LoginActivity activity;
	
	PasswordTextWatcher(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Judges the field's whole current text, not the changed range, so deleting everything
		// returns the unlock icon.
		if (activity.passwordInput.getText().toString().isEmpty()) {
			activity.lockIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.login_icon_unlock));
			activity.passwordClear.setVisibility(View.GONE);
		} else {
			activity.lockIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.login_icon_lock));
			activity.usernameClear.setVisibility(View.GONE);
			activity.passwordClear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
