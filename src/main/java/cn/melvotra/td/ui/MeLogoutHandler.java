/*
 * Carries out a logout when message 0 arrives: it sends the user to LoginActivity, calls the
 * activity's logout and closes the current screen.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.utils.NetworkUtils;

/**
 * 注销
 */
class MeLogoutHandler extends Handler {
	final MeActivity activity;

	MeLogoutHandler(MeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// The isLogin preference is set to "0" here only when no network is available; otherwise
		// this handler leaves it unchanged.
		case 0:
			// 退出登录
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				// 退出
				PreferenceUtil.saveString("isLogin", "0");
			}
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			activity.logout();
			activity.finish();
			break;
		}
	}
}
