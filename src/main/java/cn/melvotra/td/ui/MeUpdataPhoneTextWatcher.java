/*
 * Keeps the activity's copy of the phone text and cursor positions current, and shows the count
 * hint once the entry reaches 25 characters.
 */
package cn.melvotra.td.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Edittext内容的改变
 */
class MeUpdataPhoneTextWatcher implements TextWatcher {
	final MeUpdataPhoneActivity activity;
	
	MeUpdataPhoneTextWatcher(MeUpdataPhoneActivity activity){
		this.activity=activity;
		}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Stored here and read in afterTextChanged, which runs after this for the same edit.
		activity.inputText = s;
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.cursorStart = activity.phoneEdit.getSelectionStart();
		activity.cursorEnd = activity.phoneEdit.getSelectionEnd();

		// 字数达到25字时，显示提示框
		if (activity.inputText.length() >= 25) {
			// 24 characters keep the hint hidden; 25 or more show it.
			activity.countText.setVisibility(View.VISIBLE);
		} else if (activity.inputText.length() < 25) {
			activity.countText.setVisibility(View.GONE);
		}
	}
}
