/*
 * On message 1 logs and starts the activity's update service with an empty string argument; every
 * other message code only reaches Handler's default handling.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

import cn.melvotra.td.utils.log.DebugLog;

class ProcessHandler extends Handler {

	final ProcessActivity activity;

	ProcessHandler(ProcessActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 1:
			DebugLog.print("====================下载文件");
			activity.startUpdateService("");
			break;
		}
	}
}
