/*
 * Collects feedback text and submits it, keeping unsent text as a draft in the "feedback"
 * preference. initListeners restores the draft into the edit box after attaching
 * MeFeedbackTextWatcher, so the restored text passes through the watcher, then puts the cursor at
 * its end. Tapping the right title text sends an addFeedBack request as type 1. Success clears the
 * draft and closes the screen, while leaving through finish saves any remaining text as the next
 * draft.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotra.td.R;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.Date;

import org.json.JSONException;

/**
 * @description：意见反馈
 */
public class MeFeedbackActivity extends MyActivity implements
		View.OnClickListener {
	private TextView titleText, titleRightText;
	private RelativeLayout titleLayout, feedbackLayout;
	private ImageView titleIcon;
	EditText feedbackEdit;
	TextView numberText;
	CharSequence inputText;
	int selectionStart; // 记录光标的位置
	int inputLength;
	
	TextWatcher textWatcher = new MeFeedbackTextWatcher(this);

	@Override
	protected void initListeners() {
		super.initListeners();
		feedbackLayout = (RelativeLayout) findViewById(R.id.me_help_feedback_rl);
		feedbackLayout.setOnClickListener(this);
		feedbackEdit = (EditText) findViewById(R.id.me_help_feedback_et_opinion);
		numberText = (TextView) findViewById(R.id.me_help_feedback_tv_number);
		feedbackEdit.addTextChangedListener(textWatcher);
		feedbackEdit.setText(PreferenceUtil.loadString("feedback", ""));
		feedbackEdit.setSelection(feedbackEdit.getText().toString().length());
	}
	
	@Override
	protected void loadData() {
		super.loadData();

		titleLayout = (RelativeLayout) findViewById(R.id.me_rl_left);
		titleIcon = (ImageView) findViewById(R.id.me_iv_title_left);
		titleText = (TextView) findViewById(R.id.me_tv_title_left);
		titleRightText = (TextView) findViewById(R.id.me_tv_title_right);

		titleLayout.setOnClickListener(this);
		titleRightText.setOnClickListener(this);

		titleText.setText("意见反馈");
		titleRightText.setText("提交");
	}

	@Override
	public void finish() {
		DebugLog.print("finish个人资料页面");
		super.finish();
		// The test is on the untrimmed text. "  " is refused on submit as empty, but it is still
		// saved here as a draft with the toast.
		if (!TextUtils.isEmpty(feedbackEdit.getText().toString())) {
			// 保存当前的草稿
			PreferenceUtil.saveString("feedback", feedbackEdit.getText().toString());
			ToastUtils.showShortToast("意见反馈未提交，将为您保存到草稿中。");
		} else {
			PreferenceUtil.saveString("feedback","");
		}
		overridePendingTransition(R.drawable.in_form_left,
				R.drawable.in_form_right);
	}
	
	private void hideKeyboard(EditText editText) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard only when the input method reports active, using flags 0.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onFinish() {
		// Shows the network-failure toast every time the base class calls onFinish, then defers to
		// it.
		Toast.makeText(this, "网络不通，提交失败", Toast.LENGTH_SHORT).show();
		super.onFinish();
	}

	@Override
	public void onSuccess(int type, String response) {
		super.onSuccess(type, response);
		switch (type) {
		case 1:
			try {
				// 清空草稿
				PreferenceUtil.saveString("feedback", "");
				DebugLog.print("成功提交数据");
				// 提交成功后，退出界面
				feedbackEdit.setText("");
				Toast.makeText(this, "意见反馈提交成功", Toast.LENGTH_SHORT).show();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(int type, String response) {
		super.onFailure(type, response);
		switch (type) {
		case 1:
			Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	private void submitFeedback(String feedback) {
		try {
			
			TypedJsonObject data = new TypedJsonObject();
			data.put("loginName", UserSessionApplication.appInstance.getLoginName());
			// feedBack carries the edit box text as typed, with any surrounding spaces. clientTime
			// is the current time in milliseconds, written as a decimal string.
			data.put("feedBack", feedbackEdit.getText().toString());
			data.put("clientTime",new Date().getTime()+"");
			sendRequest(1, "/user.action?", "addFeedBack", data.toString());

			// The keyboard is hidden once sendRequest returns.
			hideKeyboard(feedbackEdit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_tv_title_right:
			// Whitespace-only input counts as empty and gets the prompt toast instead of a
			// request.
			if (feedbackEdit.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				submitFeedback(feedbackEdit.getText().toString().trim());
			}
			break;
		case R.id.me_help_feedback_rl:
			hideKeyboard(feedbackEdit);
			break;
		case R.id.me_rl_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_feedback_activity);
		loadData();
		initListeners();
		
	}
}
