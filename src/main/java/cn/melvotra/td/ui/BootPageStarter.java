/*
 * Logs whether the app counts as a first install, then opens BootPageActivity using the fragment's
 * page context.
 */
package cn.melvotra.td.ui;

import android.content.Intent;

import cn.melvotra.td.utils.log.DebugLog;

class BootPageStarter implements Runnable {

	final BootPageoneFragment fragment;
	
	BootPageStarter(BootPageoneFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		DebugLog.print("是否第一安装："+fragment.isFirstInstall());
		fragment.startActivity(new Intent(fragment.pageContext,BootPageActivity.class));
	}

}
