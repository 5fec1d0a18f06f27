/*
 * Handler bound to one ColleagueFragment. The message content is ignored, so every message sent
 * here makes the same guarded check.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

class ColleagueRefreshFailureHandler extends Handler {

	final ColleagueFragment fragment;
	
	ColleagueRefreshFailureHandler(ColleagueFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Same as ColleagueRefreshSuccessHandler, but ends the refresh with result 1.
		if (null != fragment.refreshLayout && !fragment.resumed)
			fragment.refreshLayout.refreshFinish(1);
	}

}
