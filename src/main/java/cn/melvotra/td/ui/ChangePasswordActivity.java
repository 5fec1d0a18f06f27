/*
 * Changes the logged-in user's password. onCreate sets the layout, loadData wires the title bar,
 * and initListeners binds the input fields. On confirm, validateInput gates updatePassword, which
 * sends request code 1. onSuccess and onFailure branch on that code: success clears the session,
 * disconnects XMPP, opens login and closes this page and the profile page.
 */
package cn.melvotra.td.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.PasswordEncoder;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.config.XmppManager;
import cn.melvotra.td.utils.log.DebugLog;

import org.json.JSONException;

/**
* @类名称：ChangePasswordActivity
* @类描述：修改密码页面
*/
public class ChangePasswordActivity extends MyActivity implements
View.OnClickListener {

    private LinearLayout rootLayout;
    private TextView     tdNumberText;
    private EditText     oldPassword;
    EditText             newPassword;
    private EditText     confirmPassword;
    private Button       confirmButton;

    /* 标题 */
    private RelativeLayout leftTitleLayout;
    private ImageView      backIcon;
    private TextView	titleText;
    private TextView   rightTitleText;


    /**
     * Every finish call, including the one after a successful change, plays the left/right
     * transition set just after super.finish().
     */
    @Override
    public void finish() {
        DebugLog.print("finish个人资料页面");
        super.finish();
        overridePendingTransition(R.drawable.in_form_left,
                R.drawable.in_form_right);
    }

    final void hideKeyboard(EditText v) {
        // isActive reports whether any view is taking input. The window token is shared by the
        // whole window, so passing newPassword hides the keyboard whichever field has focus.
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
	 * 
	 * @Title: updatePassword
	 * @Description: 更新密码
	 */
	private void updatePassword(String oldPass, String newPasswordString) {
		try {
			// The values are read straight from the old and confirm fields, so after validateInput
			// the confirm text equals the new text.
			TypedJsonObject json = new TypedJsonObject();
			json.put("loginName", BaseApplication.app.getLoginName());
			
			// 编码旧密码，从文本框中获取
			json.put("loginPwd",
					PasswordEncoder.encode(oldPassword.getText()
							.toString()));

			// 编码新密码，从文本框中获取
			json.put("newPwd",
					PasswordEncoder.encode(confirmPassword.getText()
							.toString()));
			// Request code 1 is the code that onSuccess and onFailure match for this call; the
			// JSON string goes as the request body parameter.
			sendRequest(1, "/user.action?", "updatePwd",
					json.toString());
		} catch (JSONException e) {
			// A JSONException only prints the trace, so no request is sent and the user sees no
			// message.
			e.printStackTrace();
		}		
	}

    /**
     * @Title: validateInput
     * @Description: 检验修改密码的输入
     * @return boolean 输入是否有效
     */
    private boolean validateInput() {
        boolean flag = false;

        /* 密码不能为空 */
        if (TextUtils.isEmpty(oldPassword.getText().toString())
                | (TextUtils.isEmpty(newPassword.getText().toString()))
                | TextUtils.isEmpty(confirmPassword.getText()
                        .toString())) {
            ToastUtils
                    .showToast(getResources().getString(
                            R.string.register_username_password_empty1));
        }else if (!TextUtils.equals(newPassword.getText().toString(),
                confirmPassword.getText().toString())) {
            /* 两次输入密码不一致 */
            ToastUtils
                    .showToast(getResources().getString(
                            R.string.register_password_uncompare));
        }else if (TextUtils.equals(oldPassword.getText().toString(), confirmPassword.getText()
                        .toString())) {
            /* 新密码与旧密码相同 */
            ToastUtils
                    .showToast(getResources().getString(
                            R.string.register_password_compare));
        }else {
        	// flag becomes true only when all three fields are filled, new matches confirm, and
        	// old differs from confirm.
        	flag = true;
        }

        return flag;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // This toast appears every time the base class calls onFinish, whatever request was in
        // progress.
        ToastUtils.showToast("网络异常，请检查网络!");
    }

    @Override
    public void onSuccess(int requestCode, String response) {
        super.onSuccess(requestCode, response);
        switch (requestCode) {
            case 1:	// 成功执行修改密码

                // The session is wiped so that the new password must be used: sid is emptied and
                // isLogin is set to "0".
                ToastUtils.showToast(R.string.success_change_password);
                /* 清空本次登陆信息 */
    			PreferenceUtil.saveString("sid", "");
    			/* 保存登陆状态为未登录 */
    			PreferenceUtil.saveString("isLogin", "0");
    			Intent intent = new Intent(ChangePasswordActivity.this,
    					LoginActivity.class);
    			startActivity(intent);
    			
    		
    			/* 如果仍在连接，就断开 */
    			if ( XmppManager.connection != null && XmppManager.isConnected()) {
    				XmppManager.disconnect();
    				System.out.println("请求退出成功==");

    			}
    			/* 结束自己 */
    			finish();
    			
    			/* 结束个人页面 */
    			BaseApplication.meActivity.finish();
    			break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String response) {
        super.onFailure(requestCode, response);
        switch (requestCode) {
        case 1:
        	// Any failure with code 1 is reported as a possibly wrong old password.
        	ToastUtils.showToast("请确认旧密码是否正确!");
            break;
        default:
            break;
    }

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        /* 初始化输入框 */
        tdNumberText = (TextView) findViewById(R.id.change_password_tv_td_number);
        oldPassword = (EditText) findViewById(R.id.change_password_et_old_password);
        newPassword = (EditText) findViewById(R.id.change_password_et_new_password);
        confirmPassword = (EditText) findViewById(R.id.change_password_tv_again_new_password);
        confirmButton = (Button) findViewById(R.id.change_password_bt_confirm);

        confirmButton.setOnClickListener(this);

        // The account name shown comes from the "loginName" preference, with an empty label if it
        // is missing.
        tdNumberText.setText(PreferenceUtil.loadString(
                "loginName", ""));

        // 初始化布局
        rootLayout = (LinearLayout) findViewById(R.id.layout);
        // The touch listener on the root layout gets this activity.
        rootLayout
                .setOnTouchListener((new ChangePasswordTouchListener(
                        this)));
    }

    @Override
    protected void loadData() {
        super.loadData();

        /* 设置标题 */
        leftTitleLayout = (RelativeLayout) findViewById(R.id.me_rl_left);
        backIcon = (ImageView) findViewById(R.id.me_iv_title_left);
        titleText = (TextView) findViewById(R.id.me_tv_title_left);
        rightTitleText = (TextView) findViewById(R.id.me_tv_title_right);

        leftTitleLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        // The right-hand title text is hidden because this page has no right action.
        rightTitleText.setVisibility(View.GONE);
        titleText.setText("修改密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.change_password_bt_confirm:
            /* 确定 */
            if (validateInput()) {
            	// The arguments are built from the old and confirm fields, which validation has
            	// just checked.
            	updatePassword(oldPassword.getText().toString(), confirmPassword.getText().toString());
            }
            break;

        // The title layout and its back icon share one branch, so tapping either one closes the
        // page.
        case R.id.me_rl_left:
        case R.id.me_iv_title_left:
            /* 退出 */
            hideKeyboard(newPassword);

            finish();
            break;

            default:
                break;
        }
    }



    /**
     * 
     * @Title: onCreate
     * @Description: 实现页面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);

        // loadData runs before initListeners. Both only look up views in the layout set just
        // above, so both need that layout first.
        loadData();
        initListeners();
    }

}
