/*
 * Base fragment that builds a RequestManager in onCreateView with itself as listener, so subclass
 * overrides of onSuccess, onFailure and onFinish get the results of sendRequest. Subclasses must
 * call super.onCreateView; otherwise requestManager, context and bitmapUtils stay null and
 * sendRequest throws NullPointerException.
 */
package cn.melvotra.td.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.tsz.afinal.FinalBitmap;

import cn.melvotra.td.net.callback.ResultCallback;

public class MyFragment extends Fragment implements ResultCallback {

	protected RequestManager requestManager;
	protected Activity activity;
	protected Context context;

	protected FinalBitmap bitmapUtils;

	protected String param1 = "";
	protected String param2 = "";

	protected void initData() {

	}

	@Override
	public void onFinish() {

	}

	protected void sendRequest(int requestCode, String url, String operate,
			String data) {
		requestManager.sendRequest(requestCode, url, operate, data, null);
	}

	@Override
	public void onSuccess(int requestCode, String result) {

	}

	@Override
	public void onFailure(int code, String message) {

	}

	/**
	 * A new RequestManager is made on every call, so after the view is recreated only the newest
	 * manager is used for later requests.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		activity = getActivity();
		requestManager = new RequestManager(activity);
		requestManager.setListener(this);
		bitmapUtils = FinalBitmap.create(context);

		// The base Fragment returns null here, so subclasses use this call only for its setup and
		// return their own view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
