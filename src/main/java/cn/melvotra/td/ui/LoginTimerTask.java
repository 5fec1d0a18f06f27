/*
 * On each timer tick, sends message 1 to the login activity's handler, so the network-hint update
 * runs on that handler's thread, not the Timer thread.
 */
package cn.melvotra.td.ui;

import java.util.TimerTask;

class LoginTimerTask extends TimerTask {

	final LoginActivity activity;
	
	LoginTimerTask(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1);
	}

}
