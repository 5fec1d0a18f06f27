/*
 * Saves the switch's new state under the key isCheck2. The boolean is joined to an empty string,
 * so the stored value is the text true or false.
 */
package cn.melvotra.td.ui;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import cn.melvotra.td.application.PreferenceUtil;

class MeSetSoundListener implements OnCheckedChangeListener {
	final MeSetActivity activity;

	MeSetSoundListener(MeSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PreferenceUtil.saveString("isCheck2", isChecked + "");

	}
}
