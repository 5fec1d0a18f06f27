/*
 * Handler that sets the office list's refresh state to 1 on any message when the layout exists and
 * resumed is false. In the two other cases it only prints a line.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

class OfficeRefreshFailedHandler extends Handler {

	final OfficeActivity activity;

	OfficeRefreshFailedHandler(OfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.refreshLayout != null) {
			if (!activity.resumed) {
				activity.refreshLayout
						.setRefreshState(1);
			} else {
				System.out.println("null执行到了下拉失败的finish");
			}

		} else {
			System.out.println("offPullToRefreshLayout=null");
		}
	}

}
