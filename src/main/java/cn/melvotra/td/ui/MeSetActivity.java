/*
 * Builds the settings screen, where three switches reflect stored string flags and one row opens
 * the password-change screen. onCreate inflates the layout, then initListeners wires the switches
 * and loadData sets up the title bar. Both must run after setContentView so that their view
 * lookups find anything. Changes on each switch are handled by a separate listener object
 * constructed with this activity.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.ui.view.switchButton.SwitchButton;
import cn.melvotra.td.ui.view.switchButton.SwitchButtonConfig;
import cn.melvotra.td.utils.log.DebugLog;

/**
 * 个人设置页面
 * @功能：设置 
 */
public class MeSetActivity extends MyActivity implements View.OnClickListener{

	private RelativeLayout titleLeftLayout;
	private ImageView titleLeftIcon;
	private TextView titleText;
	private TextView titleRightText;
	private RelativeLayout changePasswordLayout;
	private SwitchButton newMsgSwitch;
	private SwitchButton soundSwitch;
	private SwitchButton guidanceSwitch;
	
	@Override
	protected void initListeners() {
		changePasswordLayout = (RelativeLayout) findViewById(R.id.me_info_rl_temp_change_password);
		changePasswordLayout.setOnClickListener(this);
		// 初始化switch
		newMsgSwitch = (SwitchButton) findViewById(R.id.me_set_new_msg);
		soundSwitch = (SwitchButton) findViewById(R.id.me_set_sound);
		guidanceSwitch = (SwitchButton) findViewById(R.id.me_set_guidance);
		
		// 设置switch控制
		SwitchButtonConfig config = SwitchButtonConfig.fromDensity(getResources().getDisplayMetrics().density);
		config.setStyle(1);
		config.setAnchor(0);
		config.setSize(32, 18);
		config.setTextSize(10.0F);
		config.setRadius(2.0F);
		
		// 把配置应用到switch
		newMsgSwitch.setConfiguration(config);
		soundSwitch.setConfiguration(config);
		guidanceSwitch.setConfiguration(config);
		
		// Flags are stored as strings. A missing "isCheck1" or "isCheck2" key falls back to
		// "true", so those two switches start checked on first use.
		String isCheck1 = PreferenceUtil.loadString("isCheck1", "true");
		String isCheck2 = PreferenceUtil.loadString("isCheck2", "true");
		String isFirstMainActivity = PreferenceUtil.loadString("isFirstMainActivity", "");
		String isFirstProcessChat = PreferenceUtil.loadString("isFirsProcessChat", "");
		
		// A switch is only ever turned on here, never off. Any other stored value leaves the
		// switch in its layout default.
		if (isCheck1.equals("true")) {
			newMsgSwitch.setChecked(true);
		}
		if (isCheck2.equals("true")) {
			soundSwitch.setChecked(true);
		}
		// The guidance switch needs both keys equal to "true". Their default is the empty string,
		// so if either key is missing it stays unchecked.
		if (isFirstMainActivity.equals("true") && isFirstProcessChat.equals("true")) {
			guidanceSwitch.setChecked(true);
		}
		// switch的监听事件
		soundSwitch.setOnCheckedChangeListener(new MeSetSoundListener(this));
		newMsgSwitch.setOnCheckedChangeListener(new MeSetNewMsgListener(this));
		guidanceSwitch.setOnCheckedChangeListener(new MeSetFirstFlagListener(this));
		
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
		
		titleRightText.setVisibility(View.GONE);
		titleText.setText("设置");
		
	}
	
	/**
	 * @功能：还原上一个Activtity的方法 
	 *
	 */
	@Override
	public void finish(){
		
		DebugLog.print("finish个人资料页面");
		super.finish();
		
        // The transition is overridden right after super.finish(), which makes this pair of
        // animations play instead of the default closing one.
        overridePendingTransition(R.drawable.in_form_left, R.drawable.in_form_right);
        
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// 点击修改密码
		case R.id.me_info_rl_temp_change_password:
			// Opens the password screen without finishing this one, so going back returns here.
			Intent intent = new Intent(MeSetActivity.this, ChangePasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.drawable.out_of_right, R.drawable.out_of_left);

			break;
		
		// 左上的按钮返回上层
		case R.id.me_rl_left:
		case R.id.me_iv_title_left:
			finish();
			break;
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_set_activity);
		initListeners();
		loadData();
		
	}
	
}
