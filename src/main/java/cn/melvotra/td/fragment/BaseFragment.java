/*
 * Base for the app's fragments. It wires each fragment to a RequestManager whose results come back
 * through the ResultCallback methods. Subclasses send requests with sendRequest and override
 * onSuccess, onFailure and onFinish, which do nothing here.
 */
package cn.melvotra.td.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.net.callback.ResultCallback;

public class BaseFragment extends Fragment implements ResultCallback {
	protected net.tsz.afinal.FinalBitmap bitmapUtils;
	protected Context context;
	protected Activity activity;
	protected RequestManager networkClient;

	protected String roomKey = "";
	protected String flowKey = "";

	public BaseFragment() {
	}

	/**
	 * 通过网络客户端发送请求
	 *
	 * @param requestCode
	 *            请求代码
	 * @param Url
	 *            请求地址
	 * @param apiMethodName
	 *            接口方法名
	 * @param params
	 *            请求参数
	 */
	protected void sendRequest(int requestCode, String Url,
			String apiMethodName, String params) {
		// Sends through the client created in onCreateView, so calling this before onCreateView
		// has run hits a null networkClient. The last argument is always null from here.
		networkClient.sendRequest(requestCode, Url, apiMethodName, params, null);
	}

	/**
	 * 发送请求前的准备工作，子类可重写
	 */
	protected void prepareRequest() {
	}

	/**
	 * Subclasses call this first, so that context, activity, the request client and the bitmap
	 * loader exist before they inflate their own layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		activity = getActivity();
		networkClient = new RequestManager(activity);
		networkClient.setListener(this);
		bitmapUtils = net.tsz.afinal.FinalBitmap.create(context);
		// The default Fragment implementation returns null. Subclasses ignore this value and
		// return their own inflated view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSuccess(int requestCode, String responseJson) {
		// 子类继承。
	}

	@Override
	public void onFinish() {
		// 子类继承。
	}

	@Override
	public void onFailure(int requestCode, String responseJson) {
		// 子类继承。
	}

}
