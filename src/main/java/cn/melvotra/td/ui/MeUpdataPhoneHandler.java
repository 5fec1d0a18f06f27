/*
 * On message 0, passes the current user's contact phone to the activity's savePhone; a null or
 * empty phone skips the save, and any other message code is ignored.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.melvotra.td.application.BaseApplication;

class MeUpdataPhoneHandler extends Handler {

	final MeUpdataPhoneActivity activity;
	
	MeUpdataPhoneHandler(MeUpdataPhoneActivity activity){
		this.activity=activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 电话为非空
		case 0:
			if (!TextUtils.isEmpty(BaseApplication.getCurrentUser()
					.getContactPhone())) {
				activity.savePhone(BaseApplication.getCurrentUser()
						.getContactPhone());
			}
			break;
		}
	}
}
