/*
 * Toggles the process screen's network-error layout on each broadcast it receives, from the
 * current mobile and wifi state.
 */
package cn.melvotra.td.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

class ProcessNetworkReceiver extends BroadcastReceiver {

	final ProcessActivity activity;

	ProcessNetworkReceiver(ProcessActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 查看网络状态
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The state is read fresh from ConnectivityManager, not from the broadcast's extras.
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// For example, no mobile info but a connected wifi still hides the layout; the error view
		// shows only when neither type is connected.
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// a device without a mobile or wifi radio reports no info for that type
		if ((info == null || !info.isConnected()) && (wifiInfo == null || !wifiInfo.isConnected())) {
			// 显示网络不正常界面
			activity.netErrorLayout.setVisibility(View.VISIBLE);
		} else {
			// 隐藏网络不正常界面
			activity.netErrorLayout.setVisibility(View.GONE);
		}
	}
}
