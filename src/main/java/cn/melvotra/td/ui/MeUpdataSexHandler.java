/*
 * On message 0, passes the current user's sex value to the activity's saveSex; a null or empty
 * value skips the save, and other message codes are ignored.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.melvotra.td.application.BaseApplication;

class MeUpdataSexHandler extends Handler {
	final MeUpdataSexActivity activity;

	MeUpdataSexHandler(MeUpdataSexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 性别为非空
		case 0:
			if (!TextUtils.isEmpty(BaseApplication.getCurrentUser().getSex())) {
				activity.saveSex(BaseApplication.getCurrentUser().getSex());
			}
			break;
		}
	}
}
