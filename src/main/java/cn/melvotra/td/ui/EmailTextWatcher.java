/*
 * Keeps the username row in step with its text after each edit. An empty field gets the unmail
 * icon and no username clear button. A non-empty one gets the mail icon and its clear button, and
 * the password clear button is hidden.
 */
package cn.melvotra.td.ui;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.melvotra.td.R;

class EmailTextWatcher implements TextWatcher {

	final LoginActivity activity;

	EmailTextWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Tests the field's whole current text rather than the changed range, so a paste or a full
		// delete is judged by what remains.
		if (activity.usernameInput.getText().toString().isEmpty()) {
			activity.emailIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.login_icon_unmail));
			activity.usernameClear.setVisibility(View.GONE);
		} else {
			activity.emailIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.login_icon_mail));
			activity.usernameClear.setVisibility(View.VISIBLE);
			activity.passwordClear.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
