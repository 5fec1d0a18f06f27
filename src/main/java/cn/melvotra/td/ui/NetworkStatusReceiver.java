/*
 * Receives connectivity broadcasts and shows the activity's network error bar when neither the
 * mobile nor the wifi network is connected, hiding it otherwise.
 */
package cn.melvotra.td.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

class NetworkStatusReceiver extends BroadcastReceiver {
	final ProcessActivity1 activity;

	NetworkStatusReceiver(ProcessActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The connectivity service is obtained from the activity rather than from the context
		// passed to onReceive.
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// a device without a mobile or wifi radio reports no info for that type
		if ((mobNetInfo == null || !mobNetInfo.isConnected())
				&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			// Shown only when both types are missing or disconnected. For example, wifi connected
			// with no mobile info takes the else branch and hides the bar.
			activity.netErrorLayout.setVisibility(View.VISIBLE);
		} else {
			activity.netErrorLayout.setVisibility(View.GONE);
		}
	}
}
