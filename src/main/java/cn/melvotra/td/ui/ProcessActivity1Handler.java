/*
 * Handler that forwards the string in obj to the activity's requestChatFlow. obj must be a String
 * or null, and messages with any other what code are dropped.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

/**
 * The select handler while the process types show: what 1 (obj flowId, from the preview's
 * create icon) starts that process.
 */
class ProcessActivity1Handler extends Handler {
	final ProcessActivity1 activity;

	ProcessActivity1Handler(ProcessActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.requestChatFlow((String) msg.obj);
		}
	}
}
