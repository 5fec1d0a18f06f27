/*
 * Resumes an interrupted avatar upload when a broadcast arrives while the device has a connected
 * mobile or wifi network. It reads the activity's uploading flag and selectedBitmap, and calls
 * uploadAvatar again only when the flag is true and the bitmap is not null.
 */
package cn.melvotra.td.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 广播
 */
class MeInfoNetworkReceiver extends BroadcastReceiver {
	final MeInfoActivity activity;

	MeInfoNetworkReceiver(MeInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// 查看网络状态
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Either network type being connected is enough; a null NetworkInfo counts as not
		// connected.
		if ((info != null && info.isConnected()) || (wifiInfo != null && wifiInfo.isConnected())) {
			System.out.println("接收到了广播");
			if (activity.uploading && activity.selectedBitmap != null) {
				// 网络变化，uploading为true，bitmap不为空时，继续上传
				activity.uploadAvatar(activity.selectedBitmap);
			}
		}
	}
}
