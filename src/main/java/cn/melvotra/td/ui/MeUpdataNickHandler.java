/*
 * On message 0, passes the current user's account name to the activity's saveNick; a null or empty
 * name skips the save, and any other message code is ignored.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.melvotra.td.application.BaseApplication;

class MeUpdataNickHandler extends Handler{
	
	final MeUpdataNickActivity activity;

	MeUpdataNickHandler(MeUpdataNickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 昵称为非空
		case 0:
			if (!TextUtils.isEmpty(BaseApplication.getCurrentUser()
					.getAccountName())) {
				activity.saveNick(BaseApplication.getCurrentUser()
						.getAccountName());
			}
			break;
		}
	}
}
