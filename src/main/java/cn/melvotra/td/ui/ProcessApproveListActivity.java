/*
 * Hosts the approver selection screen: a title bar with back and submit, and a ViewPager with two
 * tabs. The first tab is ProcessApproveSelectFragment, which gets the "selectUsers" intent extra
 * as "selectJson"; the second is ProcessLatelyApproveFragment. A tab tap or a page change moves
 * the pager and recolours the tab labels through highlightTab. Submit checks the application-wide
 * selected users and, if there are any, shows a confirm dialog wired to submitListener. onCreate
 * must read the extra before initViewPager builds the fragment's arguments.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.MyViewPagerAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批结点选择活动
 * 
 * 绘制头部标题
 * 
 * @see ProcessApproveSelectFragment
 */
public class ProcessApproveListActivity extends FragmentActivity implements View.OnClickListener {
	private RelativeLayout backLayout; // 返回键 
	private ImageView backIcon;
	private TextView submitText,titleText;
	private ViewPager viewPager;
	private LinearLayout architeProcessLayout, customProcessLayout; // 2个标签
	private TextView architeProcessText, customProcessText; // 2个标签文字 
	/**
	 * Index 0 is the select fragment and index 1 the recent fragment, the same positions that
	 * highlightTab and setCurrentItem use.
	 */
	private List fragments=new ArrayList<Fragment>(); // fragment的集合
	private ProcessApproveSelectFragment selectFragment; // 选择器Fragment
	/**
	 * onCreate replaces this with the intent extra, which is null when the extra is absent.
	 */
	private String selectedUsers = "";
	
	/**
	 * 切换标签文字颜色
	 */
	public void highlightTab(int position) {
		// Any position other than 0 or 1 leaves both label colours unchanged.
		switch (position) {
		case 0: // 架构流程标签
			architeProcessText.setTextColor(getResources().getColor(R.color.contacts_text_choose));
			customProcessText.setTextColor(getResources().getColor(R.color.contacts_text_nochoose));
			break;
		case 1: // 自定义流程标签
			customProcessText.setTextColor(getResources().getColor(R.color.contacts_text_choose));
			architeProcessText.setTextColor(getResources().getColor(R.color.contacts_text_nochoose));
			break;
		}
	}
	
	protected void initTitleBar() {
		backLayout = (RelativeLayout) findViewById(R.id.me_other_rl_left);
		backIcon = (ImageView) findViewById(R.id.me_other_iv_title_left);
		titleText = (TextView) findViewById(R.id.me_other_tv_title_left);
		submitText = (TextView) findViewById(R.id.me_other_tv_title_right);
		submitText.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		submitText.setOnClickListener(this);
		submitText.setText("提交");
		titleText.setText("选择审批人");
	}
	
	protected void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.process_list_viewpager);
		architeProcessLayout = (LinearLayout) findViewById(R.id.process_list_ll_archite_process);
		customProcessLayout = (LinearLayout) findViewById(R.id.process_list_ll_custom_process);
		architeProcessText = (TextView) findViewById(R.id.process_list_tv_archite_process);
		customProcessText = (TextView) findViewById(R.id.process_list_tv_custom_process);
		architeProcessLayout.setOnClickListener(this);
		customProcessLayout.setOnClickListener(this);
		
		selectFragment = new ProcessApproveSelectFragment();
		Bundle bundle = new Bundle();
		// Passes the string read in onCreate, so initViewPager must run after it is set.
		bundle.putString("selectJson", selectedUsers);
		selectFragment.setArguments(bundle);
		fragments.add(selectFragment);
		fragments.add(new ProcessLatelyApproveFragment());
		viewPager.setAdapter(new MyViewPagerAdapter(fragments, getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ApproveListPageChangeListener(this));
		highlightTab(0);
	}
	
	/**
	 * 提交按钮
	 */
	View.OnClickListener submitListener = new ApproveListSubmitListener(this);
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.me_other_tv_title_right:      //提交按钮
			DebugLog.print("提交按钮");
			// The check reads the selected users held by BaseApplication, not the selectedUsers
			// string. A null or empty list shows a toast and no dialog.
			if (BaseApplication.app.getSelectedUsers() != null 
				&& BaseApplication.app.getSelectedUsers().size() > 0) {
				DialogUtils.showExitSignDialog(this, 
						     "确定提交流程?", 
						     "", 
						     "取消", 
						     "确定",
						     true, 
						     submitListener,
						     null);
			} else {
				ToastUtils.showToast("请选择审批人");
			}
			break;
		case R.id.me_other_rl_left:       //返回键
			finish();
			break;
		case R.id.process_list_ll_archite_process:   //架构流程项
			DebugLog.print("审批选择人员页面");
			viewPager.setCurrentItem(0);
			highlightTab(0);
			break;
		case R.id.process_list_ll_custom_process:    //自定义流程项
			DebugLog.print("最近审批人员页面");
			viewPager.setCurrentItem(1);
			highlightTab(1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_approve_select_list_activity);
		DebugLog.print("当前activity:" +this.getClass().getSimpleName());
		
		//参数接收
		selectedUsers = getIntent().getStringExtra("selectUsers");
		
		initTitleBar();
		initViewPager();
	}
}
