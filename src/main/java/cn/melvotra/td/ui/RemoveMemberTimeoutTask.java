/*
 * Timer task that posts code 0, the remove-member timeout, straight to the activity's handler.
 */
package cn.melvotra.td.ui;

import java.util.TimerTask;

class RemoveMemberTimeoutTask extends TimerTask {

	final ChatGroupActivity activity;
	
	RemoveMemberTimeoutTask(final ChatGroupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.handler.sendEmptyMessage(0);
	}

}
