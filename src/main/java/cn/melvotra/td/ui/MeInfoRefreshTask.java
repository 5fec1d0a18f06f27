/*
 * Runs on the Timer's thread and only posts message 0 to the activity's handler, so the view is
 * changed on that handler's thread.
 */
package cn.melvotra.td.ui;

import java.util.TimerTask;

/**
 * 定时隐藏对话框
 */
class MeInfoRefreshTask extends TimerTask {
	final MeInfoActivity activity;

	MeInfoRefreshTask(MeInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(0);

	}
}
