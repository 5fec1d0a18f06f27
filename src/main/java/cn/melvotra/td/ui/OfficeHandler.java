/*
 * Applies load results and reload requests to the office list screen on the handler's thread.
 * Messages 0 and 1 pass that same number to both the refresh and load states of the pull layout;
 * message 8 marks the activity resumed and reloads with mode 1.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

class OfficeHandler extends Handler {

	final OfficeActivity activity;

	OfficeHandler(OfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			// Skipped when the layout is null, so a message arriving without it does nothing.
			if (activity.refreshLayout != null) {
				activity.refreshLayout
						.setRefreshState(0);
				activity.refreshLayout
						.setLoadState(0);
			}
			break;
		case 1:
			if (activity.refreshLayout != null) {
				activity.refreshLayout
						.setRefreshState(1);
				activity.refreshLayout
						.setLoadState(1);
			}
			break;
		case 8:
			activity.resumed = true;
			activity.loadOffices("/flowWorkItem.action?", "selectWorkItemByAll",
					1);
			break;
		}
	}
}
