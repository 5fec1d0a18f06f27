/*
 * Base activity that gives each screen its own RequestManager and image loader and receives
 * request results as a ResultCallback. onCreate builds the manager with this activity as listener,
 * so the subclass's overrides of onSuccess, onFailure and onFinish get the outcome of every
 * sendRequest call. Subclasses must call super.onCreate before sending requests, because
 * requestManager is null until then. It also hides the title bar and the soft keyboard, and opens
 * the wireless settings screen on request.
 */
package cn.melvotra.td.net;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;

import cn.melvotra.td.net.callback.ResultCallback;
import cn.melvotra.td.utils.log.DebugLog;

public class MyActivity extends FinalActivity implements ResultCallback {
	protected Activity activity;
	protected RequestManager requestManager;
	public Context context;
	public FinalBitmap bitmapUtils;

	protected String param1 = "";
	protected String param2 = "";

	/**
	 * The four hooks below are empty and are never called from this class; subclasses override
	 * them and call them themselves.
	 */
	protected void initViews() {
	}

	protected void initData() {
	}

	protected void initListeners() {
	}

	protected void loadData() {
	};

	/**
	 * Called on the main thread when a request fails at the network level; no response code comes
	 * with it.
	 */
	@Override
	public void onFinish() {

	}

	/**
	 * result is the resultData string of a response whose rspCode was the success code, and
	 * requestCode is the one given to sendRequest.
	 */
	@Override
	public void onSuccess(int requestCode, String result) {

	}

	/**
	 * Sends with no file attached; responses come back through this activity's ResultCallback
	 * methods.
	 */
	protected void sendRequest(int requestCode, String url, String operate,
			String data) {
		System.out.println("roomId====================+++++++++++++++++++++++++++"+data);
		requestManager.sendRequest(requestCode, url, operate, data, null);
	}

	protected void sendRequestWithFile(int requestCode, String url,
			String operate, String data, File file) {
		requestManager.sendRequest(requestCode, url, operate, data, file);
	}

	/**
	 * code is the request code, and message is the server's rspCode string, not a readable
	 * message.
	 */
	@Override
	public void onFailure(int code, String message) {

	}


	protected void onRefresh() {
	};

	public void openWirelessSettings() {
		Intent i = null;
		// Above SDK 10 the public settings action is used; older systems need the settings app's
		// component named directly.
		if (Build.VERSION.SDK_INT > 10) {
			i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			i = new Intent();
			ComponentName comp = new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings");
			i.setComponent(comp);
		}
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set, so subclasses should call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		DebugLog.print("当前activity：" + this.getClass().getSimpleName());
		context = this;
		activity = this;
		// The manager's Handler is created here on the main thread, so every result callback runs
		// on the main thread.
		requestManager = new RequestManager(this);
		requestManager.setListener(this);
		bitmapUtils = FinalBitmap.create(context);
	}

}
