/*
 * Edits the user's display name. The box is prefilled from the session name or the "username"
 * preference, and saving sends an update request and closes the screen at once. The new name goes
 * into the session immediately and is parked on the current user, and onSuccess later moves it
 * into the preference. The reply can therefore be handled after this activity has finished.
 * onCreate registers the reply handler with the application before loadData and initListeners run.
 */
package cn.melvotra.td.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.log.DebugLog;

import org.json.JSONException;

/**
 * 更改名字页面
 */
public class MeUpdataNickActivity extends MyActivity implements View.OnClickListener{

	private RelativeLayout titleLeftLayout;
	private ImageView titleLeftIcon;
	private TextView titleText;
	private TextView titleRightText;
	EditText nickEdit;
	ImageButton clearButton;
	private LinearLayout nickContainer;
	TextView countText;
	CharSequence inputText;
	int cursorStart;
	int cursorEnd;
	
	/**
	 * 获取结果后的回调
	 */
	private Handler requestHandler = new MeUpdataNickHandler(this);
	
	/**
	 * 输入框监听
	 */
	TextWatcher nickWatcher = new MeUpdataNickTextWatcher(this);
	
	//隐藏键盘方法
	private void hideKeyboard(EditText nickEdit) {
		// Hiding the keyboard also hides the clear button, whether or not the input method is
		// active.
		clearButton.setVisibility(View.GONE);
		
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m.isActive()) {
			m.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);
		}
	}
	
	//存储用户修改的名字
	void saveNick(String nick){
		try{
			String nickName = nick;
			// The argument arrives trimmed, so an empty or all-space entry becomes the placeholder
			// "未设置", which initListeners later shows as an empty box.
			if (TextUtils.isEmpty(nickName)) {
				nickName = "未设置";
			}
			
			//获取当前用户
			// The new name is parked on the current user until onSuccess copies it to the
			// "username" preference and then clears it.
			BaseApplication.getCurrentUser().setAccountName(nickName);
			
			TypedJsonObject typJsonObject = new TypedJsonObject();
			typJsonObject.put("loginName", UserSessionApplication.appInstance.getLoginName());
			typJsonObject.put("userCnName", nickName);
			UserSessionApplication.appInstance.setUserDisplayName(nickName);
			// Request code 1 is what onSuccess matches on. The body carries the login name and the
			// new name.
			sendRequest(1, "/user.action?", "updateUserInfo", typJsonObject.toString());
			
			// 隐藏键盘
			hideKeyboard(nickEdit);
			//返回上一层
			finish();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSuccess(int requestCode, String data) {
		super.onSuccess(requestCode, data);
		// Only code 1 is handled, and only current-user and preference state is touched, none of
		// this activity's views.
		if (requestCode == 1) {
			try {
				//获取当前用户姓名保存到本地
				// The preference is written only on a successful reply. Until then the session
				// display name holds the edited value.
				PreferenceUtil.saveString("username", BaseApplication.getCurrentUser().getAccountName());
				BaseApplication.getCurrentUser().setAccountName("");
				DebugLog.print("成功更改姓名");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		nickContainer = (LinearLayout) findViewById(R.id.me_updata_nick_ll);
		nickEdit = (EditText) findViewById(R.id.me_updata_nick_et_nick);
		clearButton = (ImageButton) findViewById(R.id.me_updata_nick_ib_clear);
		countText = (TextView) findViewById(R.id.me_updata_nick_tv_num);
		//监听文字框
		nickEdit.addTextChangedListener(nickWatcher);
		//添加点击事件
		nickContainer.setOnClickListener(this);
		nickEdit.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		//获取当前用户姓名
		if (!TextUtils.isEmpty(UserSessionApplication.appInstance.getUserDisplayName())) {
			if (UserSessionApplication.appInstance.getUserDisplayName().equals("未设置")) {
				nickEdit.setText("");
			} else {
				nickEdit.setText(UserSessionApplication.appInstance.getUserDisplayName());
			}
			
		}else {
			if (PreferenceUtil.loadString("username","").equals("未设置")) {
				nickEdit.setText("");
			} else {
				nickEdit.setText(PreferenceUtil.loadString("username",""));
			}
			
		}
		
		//让文字出现在最后面
		nickEdit.setSelection(nickEdit.getText().toString().length());
		//设置可编辑
		nickEdit.setFocusable(true);   
		nickEdit.setFocusableInTouchMode(true);   
		nickEdit.requestFocus();   
		//打开虚拟键盘
		InputMethodManager inputManager = (InputMethodManager)nickEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.showSoftInput(nickEdit, 0);
		// Keeps the keyboard visible for this window, in addition to the explicit showSoftInput
		// request above.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//保持键盘显示
		//显示清除按钮想要监听点击
		nickEdit.setOnTouchListener(new MeUpdataNickTouchListener(this));
	
		//当输入的时候，如果有内容，才有清除按钮
		nickEdit.addTextChangedListener(new MeUpdataNickClearWatcher(this));
		
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		titleLeftLayout = (RelativeLayout) findViewById(R.id.me_rl_left);
		titleLeftIcon = (ImageView) findViewById(R.id.me_iv_title_left);
		titleText = (TextView) findViewById(R.id.me_tv_title_left);
		titleRightText = (TextView)findViewById(R.id.me_tv_title_right);

		titleLeftLayout.setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		
		titleText.setText("更改名字");
		titleRightText.setText("保存");
	}
	
	/**
	 * 关闭时，还原上一个Activtity的方法
	 */
	@Override
	public void finish(){
		
		DebugLog.print("finish个人资料页面");
		super.finish();
		
        overridePendingTransition(R.drawable.in_form_left, R.drawable.in_form_right);
        
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//点击保存时
		case R.id.me_tv_title_right:
			//当编辑框没有改变内容时，不做答复直接返回
			if (nickEdit.getText().toString().trim().equals(PreferenceUtil.loadString("username",""))) {
				//隐藏键盘
				hideKeyboard(nickEdit);
				//返回上层
				finish();
				break;
			}
			//保存修改状态
			saveNick(nickEdit.getText().toString().trim());	
			break;
		
			//点击空白处隐藏键盘
		case R.id.me_updata_nick_ll:
			hideKeyboard(nickEdit);
			break;
			//点击清除按钮，清空输入
		case R.id.me_updata_nick_ib_clear:
			// Clearing goes through setText, so both text watchers see it like any other edit.
			nickEdit.setText("");
			break;
			//左上的按钮返回上层
		case R.id.me_rl_left:
			//隐藏键盘
			hideKeyboard(nickEdit);
			//返回上层
			finish();
			break;
		case R.id.me_iv_title_left:
			//隐藏键盘
			hideKeyboard(nickEdit);
			//返回上层
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_updata_nick_activity);
		
		//将handler对象，存入主Application对象中
		BaseApplication.app.setSyncHandler(requestHandler);
		loadData();
		initListeners();
		
	}
	
}
