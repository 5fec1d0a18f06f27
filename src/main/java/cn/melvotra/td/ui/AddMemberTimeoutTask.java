/*
 * Timer task that, when it fires, posts code 3, the add-member timeout, to the chat group
 * activity's handler.
 */
package cn.melvotra.td.ui;

import java.util.TimerTask;

class AddMemberTimeoutTask extends TimerTask {

	final ChatGroupHandler handler;
	
	AddMemberTimeoutTask(ChatGroupHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		handler.activity.handler.sendEmptyMessage(3);
	}

}
