/*
 * Reacts to the connectivity broadcasts that ExceptionService registers it for. When mobile or
 * Wi-Fi is connected, it sends message 0 to up to three application handlers, each only if a
 * particular field of the current user is non-empty. A change that leaves no connection does
 * nothing.
 */
package cn.melvotra.td.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.melvotra.td.application.BaseApplication;

class NetworkChangeReceiver extends BroadcastReceiver {

    final ExceptionService service;

    NetworkChangeReceiver(ExceptionService service) {

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Either network alone is enough. getNetworkInfo returns null on devices without that
        // network type, hence the null checks.
        if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {

            if (!TextUtils.isEmpty(BaseApplication.getCurrentUser().getAccountName()))
                BaseApplication.app.getSyncHandler().sendEmptyMessage(0);
            if (!TextUtils.isEmpty(BaseApplication.getCurrentUser().getSex()))
                BaseApplication.app.getFileHandler().sendEmptyMessage(0);
            if (!TextUtils.isEmpty(BaseApplication.getCurrentUser().getContactPhone()))
                BaseApplication.app.getMainHandler().sendEmptyMessage(0);
        }
    }
}
