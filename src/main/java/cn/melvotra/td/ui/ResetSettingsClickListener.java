/*
 * Resets the guides on click via GuideUtils, then writes "false" to the same two guide-flag keys
 * that the settings switch writes.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.utils.GuideUtils;

/**
 * 恢复引导页
 */
class ResetSettingsClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	ResetSettingsClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GuideUtils.resetGuide();
		PreferenceUtil.saveString("isFirstMainActivity","false");
		PreferenceUtil.saveString("isFirsProcessChat","false");
	}
}
