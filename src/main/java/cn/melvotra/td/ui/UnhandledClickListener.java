/*
 * Click listener for the colleague fragment that only writes a debug log line and does nothing
 * else.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.utils.log.DebugLog;

class UnhandledClickListener implements View.OnClickListener {

	final ColleagueFragment fragment;
	
	UnhandledClickListener(final ColleagueFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		DebugLog.print("没处理");
	}

}
