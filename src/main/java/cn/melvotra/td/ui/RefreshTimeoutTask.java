/*
 * Timer task that posts code 1, the list-refresh timeout, to the chat group activity's handler.
 */
package cn.melvotra.td.ui;

import java.util.TimerTask;

class RefreshTimeoutTask extends TimerTask {

	final ChatGroupHandler handler;
	
	RefreshTimeoutTask(ChatGroupHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		handler.activity.handler.sendEmptyMessage(1);
	}

}
