/*
 * Edits the user's phone number with the same flow as the name screen. The box is prefilled from
 * the session or the "phoneNum" preference, and saving sends an update with request code 1 and
 * closes at once. onSuccess later copies the value parked on the current user into the preference.
 * The session number is updated before the reply arrives, while the preference changes only on
 * success. onCreate registers the reply handler via setMainHandler, then runs loadData and
 * initListeners.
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
 * 更改手机号码页面
 */
public class MeUpdataPhoneActivity extends MyActivity implements View.OnClickListener{

	private ImageView titleLeftIcon;
	private TextView titleText;
	private RelativeLayout titleLeftLayout;
	private TextView titleRightText;
	EditText phoneEdit;
	ImageButton clearButton;
	private LinearLayout phoneContainer;
	TextView countText;
	CharSequence inputText;
	int cursorStart;
	int cursorEnd;
	
	/**
	 * 获取结果后的回调
	 */
	private Handler requestHandler = new MeUpdataPhoneHandler(this);
	
	/**
	 * 输入框监听
	 */
	TextWatcher phoneWatcher = new MeUpdataPhoneTextWatcher(this);
	
	//隐藏键盘方法
	private void hideKeyboard(EditText phoneEdit) {
		// The clear button is hidden on every call, even when the input method is not active.
		clearButton.setVisibility(View.GONE);
		
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m.isActive()) {
			m.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
		}
	}
	
	//存储用户修改的电话
	void savePhone(String phone){
		try{
			String phoneNum = phone;
			// The trimmed entry becomes the placeholder "未设置" when empty. That value goes into the
			// request and the session, and initListeners shows it as an empty box.
			if (TextUtils.isEmpty(phoneNum)) {
				phoneNum = "未设置";
			}
			
			//获取当前用户
			// The current user gets the edit box's raw text, not the trimmed or placeholder value
			// passed in.
			BaseApplication.getCurrentUser().setContactPhone(phoneEdit.getText().toString());
			
			TypedJsonObject typJsonObject = new TypedJsonObject();
			typJsonObject.put("loginName", UserSessionApplication.appInstance.getLoginName());
			typJsonObject.put("phoneNum", phoneNum);
			UserSessionApplication.appInstance.setPhoneNum(phoneNum);
			// The session number is set before the request is sent, and no code here reverts it.
			sendRequest(1, "/user.action?", "updateUserInfo", typJsonObject.toString());
			
			// 隐藏键盘
			hideKeyboard(phoneEdit);
			//返回上一层
			finish();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSuccess(int requestCode, String data) {
		super.onSuccess(requestCode, data);
		// Only request code 1, as sent by savePhone, updates the preference.
		if (requestCode == 1) {
			try {
				//获取当前用户电话保存到本地
				// On success the number parked on the current user is copied to the "phoneNum"
				// preference, then cleared.
				PreferenceUtil.saveString("phoneNum", 
						BaseApplication.getCurrentUser().getContactPhone());
				// Clearing the parked number leaves the current user's contact phone empty until
				// the next save.
				BaseApplication.getCurrentUser().setContactPhone("");
				DebugLog.print("成功更改手机号码");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		phoneContainer = (LinearLayout) findViewById(R.id.me_updata_phone_ll);
		phoneEdit = (EditText) findViewById(R.id.me_updata_phone_et_phonenum);
		clearButton = (ImageButton) findViewById(R.id.me_updata_phone_ib_clear);
		countText = (TextView) findViewById(R.id.me_updata_phone_tv_num);
		//监听文字框
		phoneEdit.addTextChangedListener(phoneWatcher);
		//添加点击事件
		phoneContainer.setOnClickListener(this);
		phoneEdit.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		//获取当前用户电话
		if(!TextUtils.isEmpty(UserSessionApplication.appInstance.getPhoneNum())){

			if (UserSessionApplication.appInstance.getPhoneNum().equals("未设置")) {
				phoneEdit.setText("");
			} else {
				phoneEdit.setText(UserSessionApplication.appInstance.getPhoneNum());
			}
			
		}else{
			if (PreferenceUtil.loadString("phoneNum","").equals("未设置")) {
				phoneEdit.setText("");
			} else {
				phoneEdit.setText(PreferenceUtil.loadString("phoneNum",""));
			}
			
		}
		
		//让文字出现在最后面
		phoneEdit.setSelection(phoneEdit.getText().toString().length());
		//设置可编辑
		phoneEdit.setFocusable(true);   
		phoneEdit.setFocusableInTouchMode(true);   
		phoneEdit.requestFocus();   
		//打开虚拟键盘
		InputMethodManager inputManager = (InputMethodManager)phoneEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.showSoftInput(phoneEdit, 0);
		// Keeps the keyboard shown for this window, on top of the showSoftInput call.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//保持键盘显示
		
		//显示清除按钮想要监听点击
				phoneEdit.setOnTouchListener(new MeUpdataPhoneTouchListener(this));
			
				//当输入的时候，如果有内容，才有清除按钮
				phoneEdit.addTextChangedListener(new MeUpdataPhoneClearWatcher(this));
		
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
		
		titleText.setText("更改手机");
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
			if (phoneEdit.getText().toString().trim().equals(
					PreferenceUtil.loadString("phoneNum",""))) {
				//隐藏键盘
				hideKeyboard(phoneEdit);
				//返回上层
				finish();
				break;
			}
			//保存修改状态
			savePhone(phoneEdit.getText().toString().trim());	
			break;
		
			//点击空白处隐藏键盘
		case R.id.me_updata_phone_ll:
			hideKeyboard(phoneEdit);
			break;
			//点击清除按钮，清空输入
		case R.id.me_updata_phone_ib_clear:
			// Clearing goes through setText, so both text watchers see the change.
			phoneEdit.setText("");
			break;
			//左上的按钮返回上层
		case R.id.me_rl_left:
			//隐藏键盘
			hideKeyboard(phoneEdit);
			//返回上层
			finish();
			break;
		case R.id.me_iv_title_left:
			//隐藏键盘
			hideKeyboard(phoneEdit);
			//返回上层
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_updata_phone_activity);
		
		//将handler对象，存入主Application对象中
		BaseApplication.app.setMainHandler(requestHandler);
		loadData();
		initListeners();
		
	}
	
}
