/*
 * Shows the phone clear button only while the phone EditText holds text, re-checking on every text
 * change.
 */
package cn.melvotra.td.ui;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * TextWatcher监听EditText内容变化
 */
class MeUpdataPhoneClearWatcher implements TextWatcher {
	final MeUpdataPhoneActivity activity;

	MeUpdataPhoneClearWatcher(MeUpdataPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressLint("NewApi")
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text is read from phoneEdit itself, not from s, so the result reflects the field as
		// it now stands; an empty field hides the button with GONE, taking no layout space.
		if (activity.phoneEdit.getText().toString().isEmpty()) {
			activity.clearButton.setVisibility(View.GONE);
		} else {
			activity.clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
