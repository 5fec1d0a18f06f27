/*
 * Handler tied to a colleague fragment whose handleMessage ignores every message.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

class ColleagueHandler extends Handler{
	
	final ColleagueFragment fragment;
	
	ColleagueHandler(final ColleagueFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
	}
	
}
