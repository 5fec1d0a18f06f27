/*
 * Handler that sets the office list's load state to 0 on any message, but only while the
 * activity's resumed flag is false. A missing layout is only logged.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

import cn.melvotra.td.utils.log.DebugLog;

class OfficeLoadMoreDoneHandler extends Handler {

	final OfficeActivity activity;

	OfficeLoadMoreDoneHandler(OfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.refreshLayout != null) {
			if (!activity.resumed) {
				activity.refreshLayout
						.setLoadState(0);
			}

		} else {
			DebugLog.print("控件为空");
		}
	}

}
