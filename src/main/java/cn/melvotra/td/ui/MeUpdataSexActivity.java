/*
 * Edits the user's sex as a choice between two rows, tracked as the code "1" or "0" in
 * selectedSex. onResume restores the selection from the session label or the "sex" preference each
 * time the screen is shown. Saving parks the code on the current user, sends it with request code
 * 1 and closes at once. The session gets the label "男" or "女" immediately, while onSuccess turns
 * the parked code into a label for the preference. onCreate registers the reply handler via
 * setFileHandler before loadData and initListeners.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
 * 更改性别页面
 */
public class MeUpdataSexActivity extends MyActivity implements View.OnClickListener{

	private ImageView titleLeftIcon;//左上角页面关闭iconIMG
	private TextView titleText;//左上角页面关闭action描述文字
	private RelativeLayout titleLeftLayout;//左上角页面关闭iconRelaytiv
	private TextView titleRightText;//右上角保存按钮
	private RelativeLayout boyLayout;
	private RelativeLayout girlLayout;
	private ImageButton boyCheck;
	private ImageButton girlCheck;
	/**
	 * "1" stands for the first row and "0" for the second, matching the codes sent in the request.
	 * The field is null until onResume or a row click sets it.
	 */
	private String selectedSex;
	/**
	 * 获取结果后的回调
	 */
	private Handler requestHandler = new MeUpdataSexHandler(this);
	
	//存储用户修改的性别
	final void saveSex(String newSex){
		try{
			TypedJsonObject typJsonObject = new TypedJsonObject();
			typJsonObject.put("loginName", UserSessionApplication.appInstance.getLoginName());
			typJsonObject.put("sex", newSex);
			// The session stores labels, not codes. Any code other than "0" maps to "男": "1" gives
			// "男" and "0" gives "女".
			if (newSex.equals("1")) {
				UserSessionApplication.appInstance.setSex("男");
			} else if (newSex.equals("0")) {
				UserSessionApplication.appInstance.setSex("女");
			} else {
				UserSessionApplication.appInstance.setSex("男");
			}
			// The request is sent even when the chosen code matches what was stored, since no
			// comparison is made before saving.
			sendRequest(1, "/user.action?", "updateUserInfo", typJsonObject.toString());
			//返回上一层
			finish();
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public void onSuccess(int requestCode, String data){
        super.onSuccess(requestCode, data);
        try{
        	if (requestCode == 1) {
        		//获取当前用户性别保存到本地
        		// The preference is derived from getSex(). If that returns null, the exception is
        		// caught below and nothing is saved.
        		String sex = BaseApplication.getCurrentUser().getSex();
        		// Uses the same code-to-label mapping as saveSex, so the preference holds "男" or
        		// "女", which is what onResume reads back.
        		if (sex.equals("1")) {
        			PreferenceUtil.saveString("sex", "男");
				} else if (sex.equals("0")) {
					PreferenceUtil.saveString("sex", "女");
				} else {
					PreferenceUtil.saveString("sex", "男");
				}
        		//清空此属性
        		BaseApplication.getCurrentUser().setSex("");
        		DebugLog.print("成功更改性别");
        	}
        }catch(Exception e){
			e.printStackTrace();
        }
    }
	
	@Override
	protected void initListeners() {
		super.initListeners();
		boyLayout = (RelativeLayout)findViewById(R.id.me_updata_sex_rl_boy);
		girlLayout = (RelativeLayout)findViewById(R.id.me_updata_sex_rl_girl);
		boyCheck = (ImageButton)findViewById(R.id.me_updata_sex_ib_selecet_boy);
		girlCheck = (ImageButton)findViewById(R.id.me_updata_sex_ib_selecet_girl);
		// Title bar listeners are set in loadData; only the two rows are wired here.
		boyLayout.setOnClickListener(this);
		girlLayout.setOnClickListener(this);
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		//初始化组件
		titleLeftLayout = (RelativeLayout) findViewById(R.id.me_rl_left);
		titleLeftIcon = (ImageView) findViewById(R.id.me_iv_title_left);
		titleText = (TextView) findViewById(R.id.me_tv_title_left);
		titleRightText = (TextView)findViewById(R.id.me_tv_title_right);
		
		//给组件添加点击方法
		titleLeftLayout.setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		
		//编辑头栏部分标题
		titleText.setText("更改性别");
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
		//选择男
		case R.id.me_updata_sex_rl_boy:
			boyCheck.setVisibility(View.VISIBLE);
			girlCheck.setVisibility(View.GONE);
			selectedSex = "1";
			break;
		//选择女
		case R.id.me_updata_sex_rl_girl:
			boyCheck.setVisibility(View.GONE);
			girlCheck.setVisibility(View.VISIBLE);
			selectedSex = "0";
			break;
		//点击保存修改按钮
		case R.id.me_tv_title_right:
			// Once onResume has run, selectedSex is always "1" or "0", so from then on this branch
			// saves on every tap of the save button.
			if (selectedSex != null && !selectedSex.equals("")) {
				//记录当前用户选择的性别
				// The chosen code is parked on the current user before the request is built.
				BaseApplication.getCurrentUser().setSex(selectedSex);
				//保存修改状态
				saveSex(selectedSex);
			} else {
				//没有选择性别时直接返回
				finish();
			}
			break;
			//左上的按钮返回上层
		case R.id.me_rl_left:
			finish();
			break;
		case R.id.me_iv_title_left:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局
		setContentView(R.layout.me_updata_sex_activity);
		//将handler对象，存入主Application对象中
		BaseApplication.app.setFileHandler(requestHandler);
		//应用布局
		loadData();
		//应用监听器
		initListeners();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The session label takes priority over the preference. Each source is checked for "男",
		// then "女", and any other value selects the first row with code "1".
		if (!TextUtils.isEmpty(UserSessionApplication.appInstance.getSex())) {
			if (UserSessionApplication.appInstance.getSex().equals("男")) {
				boyCheck.setVisibility(View.VISIBLE);
				girlCheck.setVisibility(View.GONE);
				selectedSex = "1";
			} else if (UserSessionApplication.appInstance.getSex().equals("女")) {
				boyCheck.setVisibility(View.GONE);
				girlCheck.setVisibility(View.VISIBLE);
				selectedSex = "0";
			} else {
				boyCheck.setVisibility(View.VISIBLE);
				girlCheck.setVisibility(View.GONE);
				selectedSex = "1";
			}
		} else {
			//获取当前用户性别
			if (PreferenceUtil.loadString("sex","").equals("男")) {
				boyCheck.setVisibility(View.VISIBLE);
				girlCheck.setVisibility(View.GONE);
				selectedSex = "1";
			} else if (PreferenceUtil.loadString("sex","").equals("女")) {
				boyCheck.setVisibility(View.GONE);
				girlCheck.setVisibility(View.VISIBLE);
				selectedSex = "0";
			} else {
				boyCheck.setVisibility(View.VISIBLE);
				girlCheck.setVisibility(View.GONE);
				selectedSex = "1";
			}
		}
	}
}
