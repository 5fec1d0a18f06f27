/*
 * Tracks the feedback EditText as the user types: the latest text is stored on the activity, then
 * the counter view shows its length and switches colour at 500 characters.
 */
package cn.melvotra.td.ui;

import android.text.Editable;
import android.text.TextWatcher;

import cn.melvotra.td.R;

/**
 * EditText中字符数量的改变
 */
class MeFeedbackTextWatcher implements TextWatcher {
	final MeFeedbackActivity activity;

	MeFeedbackTextWatcher(MeFeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		activity.inputText = s;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Stores the selection start and end on the activity after every edit; the end goes into
		// inputLength.
		activity.selectionStart = activity.feedbackEdit.getSelectionStart();
		activity.inputLength = activity.feedbackEdit.getSelectionEnd();

		activity.numberText.setText(activity.inputText.length() + "");
		// 字数达到500字时
		if (activity.inputText.length() >= 500) {
			// At 499 characters the counter uses mefeedback_number1; from 500 on it uses
			// mefeedback_number.
			activity.numberText.setTextColor(activity.getResources().getColor(
					R.color.mefeedback_number));
		} else if (activity.inputText.length() < 500) {
			activity.numberText.setTextColor(activity.getResources().getColor(
					R.color.mefeedback_number1));
		}
	}
}
