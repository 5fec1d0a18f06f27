/*
 * Starts the app update when the user confirms. It closes the secondary dialog and builds the
 * download address from the server URL, a /tdoaFile/ segment and the session path.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.utils.DialogUtils;

class VersionUpdateClickListener implements View.OnClickListener {
	final MainActivity activity;

	VersionUpdateClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DialogUtils.hideSecondaryDialog();
		activity.startVersionUpdate(RequestManager.serverUrl() + "/tdoaFile/"
				+ BaseApplication.app.getSession().getPath());
	}
}
