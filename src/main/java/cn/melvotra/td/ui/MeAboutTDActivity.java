/*
 * Shows the about screen. onCreate inflates the layout, then loadData binds the shared title bar,
 * with the right text hidden and a fixed title, and initListeners binds the function-introduction
 * and check-version rows. Those two rows only log when tapped. The title's left area or icon calls
 * finish, which closes the screen with a slide-out transition.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.utils.log.DebugLog;

/**
 * @description：关于我们
 */
public class MeAboutTDActivity extends MyActivity implements View.OnClickListener {

	private TextView titleText, titleRightText;
	private RelativeLayout titleLayout, functionIntroLayout, checkVersionLayout;
	private ImageView titleIcon;
	
	/**
	 * 覆盖initListeners()方法，特殊化来写所需控件的初始化
	 */
	@Override
	protected void initListeners() {
		functionIntroLayout = (RelativeLayout) findViewById(R.id.me_about_td_rl_function_introduction);
		checkVersionLayout = (RelativeLayout) findViewById(R.id.me_about_td_rl_check_version);

		functionIntroLayout.setOnClickListener(this);
		checkVersionLayout.setOnClickListener(this);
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
		titleText.setText("关于天动");
	}

	/**
	 * 为了增加左侧到右侧的启动效果（对话框出现的左右滑入的效果）
	 */
	@Override
	public void finish() {
		DebugLog.print("finish个人资料页面");
		super.finish();
		// overridePendingTransition is called right after super.finish() so these animations
		// replace the default exit animation for this close.
		overridePendingTransition(R.drawable.in_form_left,
				R.drawable.in_form_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_about_td_rl_function_introduction:
			DebugLog.print("功能详情");
			break;
			
		case R.id.me_about_td_rl_check_version:
			DebugLog.print("版本更新");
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
		setContentView(R.layout.me_about_td_activity);
		// loadData runs before initListeners. Both need setContentView to have run first, because
		// every findViewById here looks in that layout and would return null before it.
		loadData();
		initListeners();
	}
}
