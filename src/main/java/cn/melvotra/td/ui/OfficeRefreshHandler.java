package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

import cn.melvotra.td.utils.log.DebugLog;

class OfficeRefreshHandler extends Handler {

	final OfficeActivity activity;

	OfficeRefreshHandler(OfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.refreshLayout != null) {
			if (!activity.resumed) {
				activity.refreshLayout
						.setRefreshState(0);
			}

		} else {
			DebugLog.print("控件为空");
		}
	}

}
