/*
 * Shows and edits the user's profile and uploads a new avatar. Tapping the avatar row calls
 * ImagePicker.pickImage with request code 1 and keeps the file it returns. onActivityResult sends
 * gallery (1) and camera (0) results to ImagePicker.cropImage; the crop result (3) is decoded into
 * selectedBitmap, written to imageFile and handed to uploadAvatar. uploadAvatar shows the loading
 * overlay, schedules a 30-second MeInfoRefreshTask and posts updateUserPicture as type 1.
 * onSuccess stores the returned path and redraws the avatar, while onFinish and onFailure hide the
 * overlay. The uploading flag is set true when an upload fails or cannot start, and false on
 * success or back.
 */
package cn.melvotra.td.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.ImagePicker;
import cn.melvotra.td.utils.ImageUtils;
import cn.melvotra.td.utils.NetworkUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * @description：个人资料界面
 */
public class MeInfoActivity extends MyActivity implements View.OnClickListener {

	private TextView titleText, titleRightText;
	private RelativeLayout titleLayout, avatarLayout, nameLayout, sexLayout,
			phoneLayout;
	private ImageView titleIcon, avatarImage;
	private TextView nameText, sexText, phoneText, tdIdText, loadingText, loadingHint;

	/**
	 * The cropped avatar is kept after onActivityResult so it can be uploaded later and drawn once
	 * the server accepts it.
	 */
	Bitmap selectedBitmap;
	View loadingView;// 黑色色调的view

	/**
	 * 覆盖initListeners()方法，特殊化来写所需控件的初始化
	 */
	@Override
	protected void initListeners() {
		// 为已创建控件设置资源ID
		avatarLayout = (RelativeLayout) findViewById(R.id.me_info_rl_avatar);
		nameLayout = (RelativeLayout) findViewById(R.id.me_info_rl_name);
		sexLayout = (RelativeLayout) findViewById(R.id.me_info_rl_sex);
		phoneLayout = (RelativeLayout) findViewById(R.id.me_info_rl_phone);
		avatarImage = (ImageView) findViewById(R.id.me_info_iv_avatar);
		nameText = (TextView) findViewById(R.id.me_info_tv_name);
		sexText = (TextView) findViewById(R.id.me_info_sex);
		phoneText = (TextView) findViewById(R.id.me_info_phone);
		tdIdText = (TextView) findViewById(R.id.me_info_tv_td_id);
		loadingView = findViewById(R.id.login_dialog_load);
		loadingText = (TextView) findViewById(R.id.public_tv1);
		loadingHint = (TextView) findViewById(R.id.public_tv2);
		loadingText.setText("上传图片中");
		loadingHint.setText("请稍后");

		// The overlay takes clicks itself, so taps while it is visible do not reach the rows
		// beneath it; onClick has no case for its id.
		this.loadingView.setOnClickListener(this);
//可修改的
		avatarLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);

//读取缓存的头像
		requestManager.displayImage(avatarImage, RequestManager.serverUrl() + "/tdoaFile/"+ PreferenceUtil.loadString("picture", ""));
		// 初始化网络状态监听
		networkReceiver = new MeInfoNetworkReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver stays registered until onDestroy, so connectivity changes are delivered
		// while the activity is in the background too.
		registerReceiver(networkReceiver, filter);
	}
	/**
	 * 加载标题
	 */
	@Override
	protected void loadData() {
		super.loadData();

		titleLayout = (RelativeLayout) findViewById(R.id.me_rl_left);
		titleIcon = (ImageView) findViewById(R.id.me_iv_title_left);
		titleText = (TextView) findViewById(R.id.me_tv_title_left);
		titleRightText = (TextView) findViewById(R.id.me_tv_title_right);

		titleLayout.setOnClickListener(this);
		titleIcon.setOnClickListener(this);

		titleRightText.setVisibility(View.GONE);
		titleText.setText("我的信息");
	}

	/**
	 * 为了增加左侧到右侧的启动效果（对话框出现的左右滑入的效果）
	 */
	@Override
	public void finish() {
		DebugLog.print("finish个人资料页面");
		super.finish();
		overridePendingTransition(R.drawable.in_form_left,
				R.drawable.in_form_right);
	}

	private String imagePath;
	private File imageFile = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.print("requestCode=" + requestCode);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				DebugLog.print("CONSULT_DOC_CAMERA");
				// Request code 1 carries the picked image's URI in data. Code 0 has no data to
				// read and crops the file that pickImage returned earlier.
				ImagePicker.cropImage(activity, data.getData());
			} else if (requestCode == 0) {
				DebugLog.print("拍照保存的回掉");
				DebugLog.print("path:" + imagePath);
				DebugLog.print("photo=" + imageFile.toString());
				ImagePicker.cropImage(activity, Uri.fromFile(imageFile));
			} else if (requestCode == 3) {
				DebugLog.print("requestCode == PHOTO_REQUEST_CUT");
				if (data != null) {
					try {
						// Request code 3 is the crop: its bytes are decoded for display and
						// upload, and the same raw bytes are written to imageFile.
						byte[] byteArray = data.getByteArrayExtra("data");
						selectedBitmap = BitmapFactory.decodeByteArray(
								byteArray, 0, byteArray.length);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Without a file from pickImage, the application's cache folder is used.
						// If that is also null, new FileOutputStream(null) throws, the catch below
						// prints it, and no upload starts.
						if (imageFile == null) {
							DebugLog.print("文件是空的");
							if (BaseApplication.app.getCacheFolder() != null) {
								DebugLog.print("BasetTemp不为空的");
								imageFile = BaseApplication.app.getCacheFolder();
							} else {
								DebugLog.print("BasetTemp为空的");
							}
						}
						FileOutputStream fos = new FileOutputStream(imageFile);
						fos.write(byteArray);
						fos.flush();
						fos.close();
						// Upload starts only with a network; otherwise the cropped bitmap stays in
						// selectedBitmap and MeInfoNetworkReceiver sends it when the network returns.
						if (NetworkUtils.isNetworkAvailable(this)) {
							uploadAvatar(selectedBitmap);
						} else {
							uploading = true;
							ToastUtils.showToast("网络不通，请检查网络");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			// Any result other than RESULT_OK discards imageFile, so the next pickImage call is
			// given null.
			imageFile = null;
		}
	}

	boolean uploading = false;
	Handler handler = new MeInfoHideHandler(this);
	
	private TimerTask uploadTimeoutTask;
	private Timer uploadTimer;
// 上传头像
	final void uploadAvatar(Bitmap avatarBitmap) {
		super.onRefresh();
		loadingView.setVisibility(View.VISIBLE);

		  uploadTimeoutTask = new MeInfoRefreshTask(this);
		  uploadTimer = new Timer();
		// MeInfoRefreshTask runs once, 30000 ms (30 s) after the upload starts, on the Timer's own
		// background thread rather than the UI thread.
		uploadTimer.schedule(uploadTimeoutTask, 30000);
		
		
		// The bitmap is encoded before the JSON is built and is sent as the "str" field, with type
		// "img" and format "jpg".
		String str =ImageUtils.encodeBitmap(avatarBitmap);
		try {
			TypedJsonObject data = new TypedJsonObject();
			data.put("loginName", BaseApplication.app.getLoginName());
			data.put("str", str);
			data.put("type", "img");
			data.put("format", "jpg");
			// compId falls back first to the cached "compId", then to the fixed default, when the
			// company id is empty.
			if(!TextUtils.isEmpty(BaseApplication.app.getCompId())){
				data.put("compId", BaseApplication.app.getCompId());
			}else{
				System.out.println("没有公司id，用默认值");
				data.put("compId", PreferenceUtil.loadString("compId","100002"));
			}
			sendRequest(1, "/user.action?", "updateUserPicture", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFinish() {
		// Marks the upload unfinished, tells the user the network failed and hides the overlay
		// before the base onFinish runs.
		uploading = true;
		ToastUtils.showToast("网络不通，上传失败！");
		loadingView.setVisibility(View.GONE);
		super.onFinish();
	}
	
	@Override
	public void onSuccess(int type, String response) {
		super.onSuccess(type, response);
		if (type == 1) {
			try {
				// 上传头像成功
				ToastUtils.showShortToast("上传成功！");
				uploading = false;
				// uploading is cleared and message 0 is sent to MeInfoHideHandler before the
				// response is parsed, so a JSONException below still leaves both done.
				handler.sendEmptyMessage(0);
				TypedJsonObject data = new TypedJsonObject(response);
				String userHeader = data.getString("path");
				// The server's "path" becomes the cached "picture" and the session picture, so
				// MeActivity and this screen build the same URL from it.
				PreferenceUtil.saveString("picture", userHeader);
				// 个人中心头像
				UserSessionApplication.appInstance.setPicture(userHeader);
				DebugLog.print("上传到服务器的头像是："+userHeader);
				
				// The local bitmap is shown at once. The memory and disk cache entries for the new
				// URL are then dropped, so displayImage loads the server copy instead of a stale
				// image stored under the same URL.
				avatarImage.setImageBitmap(selectedBitmap);
				//清理缓存
				bitmapUtils.clearMemoryCache(RequestManager.serverUrl() + "/tdoaFile/"+userHeader);
				bitmapUtils.clearDiskCache(RequestManager.serverUrl() + "/tdoaFile/"+userHeader);
				
				requestManager.displayImage(avatarImage, RequestManager.serverUrl() + "/tdoaFile/"+PreferenceUtil.loadString("picture", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(int type, String response) {
		// Any failed request, whatever its type, marks the upload unfinished and hides the
		// overlay.
		uploading = true;
		ToastUtils.showToast("上传失败，服务器开了小差！");
		loadingView.setVisibility(View.GONE);
		super.onFailure(type, response);
	}
	
	// 监听后退键实现，用变量标识上传是否结束
	@Override
	public void onBackPressed() {
		// Back hides the overlay and clears uploading before the default handling closes the
		// screen.
		loadingView.setVisibility(View.GONE);
		uploading = false;
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_info_rl_avatar:
			// The returned file is kept in imageFile so the camera result (request code 0) can
			// crop it.
			imageFile = ImagePicker.pickImage(activity,
					1, imageFile);
			break;
		case R.id.me_info_rl_name:
			startActivity(new Intent(this, MeUpdataNickActivity.class));
			overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			break;
		case R.id.me_info_rl_sex:
			startActivity(new Intent(this, MeUpdataSexActivity.class));
			overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			break;
		case R.id.me_info_rl_phone:
			startActivity(new Intent(this, MeUpdataPhoneActivity.class));
			overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			break;
		case R.id.me_rl_left:
			finish();
			break;
		case R.id.me_iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_info_activity);
		loadData();
		initListeners();
	}

	private BroadcastReceiver networkReceiver;

	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		DebugLog.print("销毁了MeInfoActivity");
		 // The null check covers a destroy before initListeners ran, when no receiver was
		 // registered.
		 if (networkReceiver != null) {
		    	unregisterReceiver(networkReceiver);
		    }
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each field prefers the live session value, then the cached preference. Name and phone
		// show "未设置" when both are empty, but sex may be left blank.
		if (!TextUtils.isEmpty(UserSessionApplication.appInstance.getUserDisplayName())) {
			nameText.setText(UserSessionApplication.appInstance.getUserDisplayName());
		}else{
			if(TextUtils.isEmpty(PreferenceUtil.loadString("username", ""))){
				nameText.setText("未设置");
			}else{
				//程序被系统收回，没有正确的获得用户信息，读取保存缓存的信息
				nameText.setText(PreferenceUtil.loadString("username", ""));
			}
		}
		
		if (!TextUtils.isEmpty(UserSessionApplication.appInstance.getSex())) {
			sexText.setText(UserSessionApplication.appInstance.getSex());
		}else{
			//程序被系统收回，没有正确的获得用户信息，读取保存缓存的信息
			sexText.setText(PreferenceUtil.loadString("sex", ""));
		}
		
		//获得手机号
		if (!TextUtils.isEmpty(UserSessionApplication.appInstance.getPhoneNum())) {
			phoneText.setText(UserSessionApplication.appInstance.getPhoneNum());
		}else if(TextUtils.isEmpty(PreferenceUtil.loadString("phoneNum", ""))){
			//缓存中手机号为空
			phoneText.setText("未设置");
		}else{
			//程序被系统收回，没有正确的获得信息，读取保存的缓存信息
			phoneText.setText(PreferenceUtil.loadString("phoneNum", ""));
		}
		tdIdText.setText(PreferenceUtil.loadString("loginName", ""));
	}
	
}
