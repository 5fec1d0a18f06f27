/*
 * Writes the switch state as the string "true" or "false" to two guide-flag preferences whenever
 * the switch changes.
 */
package cn.melvotra.td.ui;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import cn.melvotra.td.application.PreferenceUtil;

/**
 * 首页引导提示恢复
 */
class MeSetFirstFlagListener implements OnCheckedChangeListener {
	final MeSetActivity activity;

	MeSetFirstFlagListener(MeSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PreferenceUtil.saveString("isFirstMainActivity", isChecked + "");
		// The key is spelled isFirsProcessChat and must match exactly wherever this flag is read.
		PreferenceUtil.saveString("isFirsProcessChat", isChecked + "");

	}
}
