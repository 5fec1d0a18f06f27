/*
 * Runs the full-screen launch screen. onCreate records the screen size and font scale and stores
 * any shared EXTRA_STREAM Uri on the application. It then sends the version check as request 22
 * and posts a WelcomeNavigator on a WelcomeHandler after one second. When request 22 succeeds with
 * a higher server version code, an UpdateInfo is stored in the application session.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.model.UpdateInfo;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonArray;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import org.json.JSONException;

public class WelcomeActivity extends MyActivity {
	Uri shareUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome_activity);
		Bundle bundle = getIntent().getExtras();

		// initData runs both before and after the extras are read; both runs measure the same
		// display.
		initData();

		// A Uri shared in as EXTRA_STREAM becomes the application's avatar Uri; the cast throws
		// ClassCastException if the extra holds another type.
		if (bundle != null) {
			DebugLog.print("bundle != null");
			// 1、内部分享
			shareUri = (Uri) bundle.get(Intent.EXTRA_STREAM);
			DebugLog.print("======================+++++++++++++++++++++++++=====" + shareUri);
			BaseApplication.app.setAvatarUri(shareUri);
		} else {
			DebugLog.print("bundle==null");
		}
		initData();
		checkAppVersion();
		// The navigator runs one second later on this handler's thread and is given the same
		// handler.
		Handler gloablHandler = new WelcomeHandler(this);
		// 开启自动加载线程
		gloablHandler.postDelayed(new WelcomeNavigator(this, gloablHandler), 1000);
	}

	/**
	 * Forwards a shared Uri as a string to RelayMsgActivity with pic 0 and share "share", then
	 * closes this screen; uri must be non-null.
	 */
	final void startRelayActivity(Uri uri) {
		Intent relayIntent = new Intent(context, RelayMsgActivity.class);
		relayIntent.putExtra("content", uri.toString());
		relayIntent.putExtra("pic", 0);
		relayIntent.putExtra("share", "share");
		startActivity(relayIntent);
		finish();
	}

	/**
	 * Stored as a string. parseBoolean gives true only for "true" in any case, so a missing key
	 * counts as a first install and "false" or "1" do not.
	 */
	final boolean isFirstInstall() {
		return Boolean.parseBoolean(PreferenceUtil.loadString("isFirstInstall", "true"));
	}

	@Override
	public void onFinish() {
		super.onFinish();
	}

	@Override
	public void onSuccess(int requestCode, String json) {
		switch (requestCode) {
		case 22:
			// 判断内部版本号
			DebugLog.print(json);

			try {
				PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				TypedJsonArray array = new TypedJsonArray(json);
				TypedJsonObject object = array.getTypedJsonObject(0);
				// Only the first array object is read. For example, installed versionCode 11 and
				// APP_VERSION "12" store an update, while "11" or lower store none. A non-numeric
				// APP_VERSION throws NumberFormatException, which neither catch takes.
				if (packageInfo != null) {
					// 当前app版本号
					int verCode = packageInfo.versionCode;
					// 最新app版本号
					int newVerCode = Integer.parseInt(object.getString("APP_VERSION"));
					// 外部版本号
					String appOutVerCode = object.getString("APP_OUTVERSION");
					// 更新说明
					String appExplain = object.getString("EXPLAIN");
					// 应用路径
					String PATH = object.getString("PATH");
					// 判断是否需要更新
					if (newVerCode > verCode) { // 更新
						DebugLog.print("有新版本需要更新");
						UpdateInfo updateInfo = new UpdateInfo();
						updateInfo.setVersionCode(newVerCode + "");
						updateInfo.setOuterVersion(appOutVerCode);
						updateInfo.setExplain(appExplain);
						updateInfo.setPath(PATH);
						// The UpdateInfo keeps the version code as a string, along with the outer
						// version, explanation and path.
						BaseApplication.setSession(updateInfo);
					} else {
						DebugLog.print("没有新版本");
					}
				} else {
					ToastUtils.showToast("check version get package info error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
		// Base handling runs after the switch for every request code.
		super.onSuccess(requestCode, json);
	}

	// 初始化数据
	@Override
	protected void initData() {
		// 1、获取屏幕尺寸
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		BaseApplication.screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		BaseApplication.screenHeight = metric.heightPixels; // 屏幕高度（像素）
		// Scale against a 720-pixel-wide design: a width of 1080 gives 1.5, and 480 gives about
		// 0.667.
		float scale = (float) BaseApplication.screenWidth / (float) 720;
		BaseApplication.app.setFontScale(scale);
	}

	@Override
	public void onFailure(int requestCode, String error) {
		switch (requestCode) {
		default:
			// Every failure, request 22 included, goes to the base handling, and no update info is
			// stored.
			super.onFailure(requestCode, error);
			break;
		}
	}

	protected void checkAppVersion() {
		// super.onRefresh runs before the request is built.
		super.onRefresh();

		try {
			TypedJsonObject object = new TypedJsonObject();
			// The body {"app_Phone": "Android"} goes to /tdVersion.action? as getNewVersion with
			// code 22, which onSuccess matches.
			object.put("app_Phone", "Android");
			sendRequest(22, "/tdVersion.action?", "getNewVersion", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
