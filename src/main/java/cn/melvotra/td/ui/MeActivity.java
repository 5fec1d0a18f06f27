/*
 * Drives the personal tab: it shows the user's avatar, name and sex, opens the profile, about,
 * feedback and settings screens, and handles logout. onCreate publishes this instance as
 * BaseApplication.meActivity, hands a MeLogoutHandler to the application through setInfoHandler,
 * then wires every clickable view. onResume refreshes the header each time the screen returns,
 * reading the live session first and the cached preferences when the session value is empty.
 * logout posts an exitLogin request as type 1, and onSuccess for type 1 closes the XMPP connection
 * if one is open.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.config.XmppManager;
import cn.melvotra.td.utils.log.DebugLog;

import org.json.JSONException;

public class MeActivity extends MyActivity implements View.OnClickListener {

	private LinearLayout infoLayout;
	private RelativeLayout aboutLayout, feedbackLayout, settingLayout;
	private ImageView headImage, sexImage;
	private TextView nameText;

	@Override
	public void onSuccess(int type, String response) {
		super.onSuccess(type, response);
		switch (type) {
		case 1:
			DebugLog.print("请求退出成功");

			if (XmppManager.connection != null && XmppManager.isConnected()) {
				XmppManager.disconnect();
				System.out.println("请求退出成功==");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(int type, String response) {
		super.onFailure(type, response);

	}
	
	private Button exitButton;
	

	@Override
	protected void initListeners() {
		infoLayout = (LinearLayout) findViewById(R.id.me_ll);
		headImage = (ImageView) findViewById(R.id.me_iv_head);
		nameText = (TextView) findViewById(R.id.me_tv_name);
		sexImage = (ImageView) findViewById(R.id.me_iv_sex);
		aboutLayout = (RelativeLayout) findViewById(R.id.me_rl_about_td);
		feedbackLayout = (RelativeLayout) findViewById(R.id.me_rl_feedback);
		settingLayout = (RelativeLayout) findViewById(R.id.me_rl_setting);
		exitButton = (Button) findViewById(R.id.me_bt_exit);

		infoLayout.setOnClickListener(this);
		headImage.setOnClickListener(this);
		nameText.setOnClickListener(this);
		sexImage.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
	}

	/**
	 * Resets the cached "num" to 0 and blanks the cached "sid", then sends the logout. sessionId
	 * is read from the session object before the preference is cleared. A JSONException from put
	 * is printed and no request is sent.
	 */
	protected void logout() {
		super.onRefresh();
			
			try{
				PreferenceUtil.saveInt("num", 0);
				TypedJsonObject data = new TypedJsonObject();
				//LoginName  用户登录的账号
				//sessionId   与账号对应的sessionId
				data.put("loginName", UserSessionApplication.appInstance.getLoginName());
				data.put("sessionId", UserSessionApplication.appInstance.getSid());
				PreferenceUtil.saveString("sid", "");
				sendRequest(1, "/user.action?", "exitLogin", data.toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	}

	/**
	 * The empty override swallows the back key, so pressing back on this screen does nothing.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// Every row except the exit button starts a screen and applies the slide transition on
		// getParent(), so this activity must run embedded in a parent activity; getParent()
		// returns null otherwise. The container, avatar, name and sex image all open
		// MeInfoActivity.
		switch (v.getId()) {
		case R.id.me_ll:
			intent = new Intent(this, MeInfoActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			break;
		case R.id.me_iv_head:
			intent = new Intent(this, MeInfoActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			break;
		case R.id.me_tv_name:
			intent = new Intent(this, MeInfoActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			break;
		case R.id.me_iv_sex:
			intent = new Intent(this, MeInfoActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			break;
		case R.id.me_rl_about_td:
			intent = new Intent(this, MeAboutTDActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			break;
		case R.id.me_rl_feedback:
			intent = new Intent(this, MeFeedbackActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			break;
		case R.id.me_rl_setting:
			intent = new Intent(this, MeSetActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			break;
		
			
		case R.id.me_bt_exit:
			// Exit only shows the logout dialog; this click handler sends no request itself.
			DialogUtils.showLogoutDialog(MeActivity.this);
			break;
		default:
			break;
		}

	}

	
	/**
	 * Created together with the activity, so it already exists when onCreate registers it with the
	 * application.
	 */
	private Handler handler = new MeLogoutHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_activity);
		BaseApplication.meActivity = this;
		BaseApplication.app.setInfoHandler(handler);
		initListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("context.getFilesDir().toString():"+context.getFilesDir().toString());
		// The avatar URL is serverUrl() + "/tdoaFile/" + the cached "picture". For picture "a.jpg"
		// it ends in "/tdoaFile/a.jpg", and with nothing cached it ends in "/tdoaFile/".
		requestManager.displayImage(headImage, RequestManager.serverUrl() + "/tdoaFile/"+PreferenceUtil.loadString("picture", ""));
		//修改显示用户名称
		if (!TextUtils.isEmpty(UserSessionApplication.appInstance.getUserDisplayName())) {
			nameText.setText(UserSessionApplication.appInstance.getUserDisplayName());
		}else{
			//程序被系统收回，没有正确的获得用户信息，读取保存缓存的信息
			nameText.setText(PreferenceUtil.loadString("username", ""));
		}
		//修改显示性别
		if(!TextUtils.isEmpty(UserSessionApplication.appInstance.getSex())){
			if(UserSessionApplication.appInstance.getSex().equals("男")){
				sexImage.setImageResource(R.drawable.sex_boy);
			}else if(UserSessionApplication.appInstance.getSex().equals("女")){
				sexImage.setImageResource(R.drawable.sex_girl);
			}else{
				sexImage.setImageResource(R.drawable.sex_boy);
			}
		}else{
			//程序被系统收回，没有正确的获得用户信息，读取保存缓存的信息
			if(PreferenceUtil.loadString("sex", "").equals("男")){
				sexImage.setImageResource(R.drawable.sex_boy);
			}else if(PreferenceUtil.loadString("sex", "").equals("女")){
				sexImage.setImageResource(R.drawable.sex_girl);
			}else{
				sexImage.setImageResource(R.drawable.sex_boy);
			}
		}
		//手机号的在InfoActivity里显示

	}
	
}
