/*
 * Saves the switch's new state under the key isCheck1. The boolean is joined to an empty string,
 * so the stored value is the text true or false.
 */
package cn.melvotra.td.ui;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import cn.melvotra.td.application.PreferenceUtil;

class MeSetNewMsgListener implements OnCheckedChangeListener {
	final MeSetActivity activity;

	MeSetNewMsgListener(MeSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PreferenceUtil.saveString("isCheck1", isChecked + "");

	}
}
