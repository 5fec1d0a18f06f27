/*
 * Handler bound to one ColleagueFragment. It ignores what, arg and obj, so the message content
 * makes no difference to the outcome.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

class ColleagueRefreshSuccessHandler extends Handler {

	final ColleagueFragment fragment;
	
	ColleagueRefreshSuccessHandler(ColleagueFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Ends the refresh with result 0 only when the layout exists and the fragment's resumed
		// flag is false.
		if (null != fragment.refreshLayout && !fragment.resumed)
			fragment.refreshLayout.refreshFinish(0);
	}

}
