/*
 * Builds POST requests to the server and hands results back through a ResultCallback, and loads
 * images into ImageViews. sendRequest sets the full URL and the form fields operate, data,
 * appVersion and timeTemp, then postRequest adds the stored "sid" cookie and posts with a new
 * RequestCallback. That callback sends a message to handler, which calls listener on the thread
 * that built this manager. One static FinalHttp client, and the appVersion read when it was
 * created, are shared by every instance.
 */
package cn.melvotra.td.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.utils.AppVersionUtils;
import cn.melvotra.td.utils.log.DebugLog;
import cn.melvotra.td.net.callback.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RequestManager {

	public static boolean debugMode = false;
	protected String baseUrl = "";
	protected String token = "";
	protected String tag = "";
	protected Context context;

	protected FinalBitmap bitmapUtils;
	/**
	 * Static, so a header added in postRequest applies to the client that every RequestManager
	 * uses.
	 */
	private static FinalHttp httpClient;

	protected static String appVersion = "";

	ResultCallback listener;
	public AjaxCallBack<Object> callback;

	/**
	 * A Handler built with no Looper argument binds to the constructing thread's Looper, so the
	 * manager must be created on a thread that has one, normally the main thread.
	 */
	Handler handler = new RequestHandler(this);

	public RequestManager(Context context) {

		this.context = context;
		// Created only on first use; later managers reuse the same client and appVersion.
		httpClient = getHttpClient();
		bitmapUtils = FinalBitmap.create(context);
		bitmapUtils.configDiskCachePath(context.getFilesDir().toString());
		bitmapUtils.configDiskCacheSize(1024 * 10);
		System.out.println("context.getFilesDir().toString():"
				+ context.getFilesDir().toString());
	}

	/** The server's address: the one host setting, R.string.server_host. */
	public static String serverUrl() {
		return "http://" + BaseApplication.app.getString(R.string.server_host) + ":8070";
	}

	public static FinalHttp getHttpClient() {
		if (httpClient == null) {
			httpClient = new FinalHttp();
			httpClient.configTimeout(30000);
			appVersion = AppVersionUtils.getVersionName();
		}
		return httpClient;
	}

	public void sendRequest(int requestCode, String url, String operate,
			String data, File file) {

		try {
			// url must begin with a slash; for example "/a.do" becomes serverUrl() + "/tdoa/a.do".
			url = serverUrl() + "/tdoa" + url;
			AjaxParams params = new AjaxParams();
			params.put("operate", operate);
			params.put("data", data);
			params.put("appVersion",appVersion);
			// Current time in milliseconds, so every request carries a different value.
			params.put("timeTemp", new Date().getTime() + "");
			// Putting a File can throw FileNotFoundException; then the catch below ends the call
			// and nothing is sent.
			if (file != null) {
				params.put("file", file);
			}
			// data must not be null here, since toString is called on it.
			String testurl = url + "operate=" + operate + "&data="
					+ data.toString() + "&version=" + appVersion;
			System.out.println("testurl=" + testurl);

			postRequest(requestCode, url, params);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void postRequest(int requestCode, String url,
			AjaxParams params) {
		// Send the stored session id as cookie when there is one.
		if (!TextUtils.isEmpty(PreferenceUtil.loadString("sid", ""))) {
			httpClient.addHeader("COOKIE", PreferenceUtil.loadString("sid", ""));
		}
		// The callback field is overwritten on each call, but every RequestCallback keeps its own
		// request code.
		callback = new RequestCallback(this, requestCode);
		httpClient.post(url, params, callback);
	}

	public void displayImage(ImageView imageView, String url) {
		// The loading and fail images are set again before each display, because the other display
		// method changes them on the same FinalBitmap.
		bitmapUtils.configLoadingImage(R.drawable.colleague_face_default).configLoadfailImage(
				R.drawable.colleague_face_default);
		bitmapUtils.display(imageView, url);
	}

	public void displayImageWithFallback(ImageView imageView, String url,
			String urlBackUp, boolean isBigImg) {
		DebugLog.print("===========================url" + url);
		// A non-null urlBackUp takes priority, and url is then only logged; the size is 150 times
		// the font scale, for example 180 pixels at scale 1.2.
		if (urlBackUp != null) {
			bitmapUtils.configLoadingImage(null).configLoadfailImage(R.drawable.pic_fail);

			bitmapUtils.display(imageView, urlBackUp,
					(int) (150 * BaseApplication.app.getFontScale()),
					(int) (150 * BaseApplication.app.getFontScale()));
		} else {
			// Large images load at full size and use their own fail image.
			if (isBigImg) {
				bitmapUtils.configLoadingImage(null).configLoadfailImage(R.drawable.big_img_error);
				bitmapUtils.display(imageView, url );
			} else {
				bitmapUtils.configLoadingImage(null).configLoadfailImage(R.drawable.pic_fail);

				bitmapUtils.display(imageView, url,
						(int) (150 * BaseApplication.app.getFontScale()),
						(int) (150 * BaseApplication.app.getFontScale()));
			}

		}

	}

	/**
	 * Must be called before any response comes back, since RequestHandler calls listener with no
	 * null check.
	 */
	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

}
