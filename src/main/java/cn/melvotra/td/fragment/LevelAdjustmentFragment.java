/*
 * Shows a level-adjustment form inside ProcessChatActivity, prefilled with the current user's
 * name. When a summary is stored under roomId + "s", earlier answers are restored from it. On
 * confirm, onClick checks the network, that every field is filled and the activity's approveState,
 * then submitForm posts the fields as JSON with request code 1. When that request succeeds,
 * onSuccess writes the same fields as a ";;"-separated list of "label,value" entries, sends it to
 * the contact handler as message 26 and toggles the sliding menu. onCreateView parses that same
 * summary layout, so the writer and the reader must change together.
 */
package cn.melvotra.td.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.ProcessChatActivity;
import cn.melvotra.td.utils.NetworkUtils;
import cn.melvotra.td.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class LevelAdjustmentFragment extends BaseFragment implements
		View.OnClickListener,View.OnLayoutChangeListener   {
	private Date currentDate = null;
	private LinearLayout rootLayout;
	private ScrollView scrollView;
	private TextView personnelInfoLabel, oldLevelLabel, nowLevelLabel , adjustmentReasonLabel, salaryLabel;
	private EditText oldLevelInput, newLevelInput,personnelInput,reasonInput,salaryInput;
	private Button confirmButton;
	/**
	 * Creation time of the view at minute precision ("yyyy-MM-dd HH:mm"); it goes into the
	 * summary, not into the request.
	 */
	private String timeText;
	/**
	 * Both come from the fragment arguments; an empty roomId makes submitForm fall back to the
	 * activity's roomId.
	 */
	private String roomId;
	private String flowId;
	

	private void hideKeyboard(EditText editText) {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		// The hide request is made only while the input method manager reports itself active.
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
					0);
		}
	}

	@Override
	public void onSuccess(int reqCode, String result) {
		super.onSuccess(reqCode, result);

		// Only request code 1, the one submitForm uses, triggers the summary; other codes get just
		// the base class handling.
		switch (reqCode) {
		case 1:
			Message msg = new Message();
			msg.what = 26;
			StringBuffer res = new StringBuffer();
			// Entry order is part of the format: index 0 is the type, 1 the submitter, 2 the time,
			// and form fields start at 3. The user name label appears twice, and onCreateView
			// restores only the second one (index 3) because it skips indexes 1 and 2.
			res.append("类型,级别调整;;");
			res.append("人员信息," + BaseApplication.app.getUserDisplayName() + ";;");
			res.append("时间," + timeText+";;");
			res.append("人员信息," + personnelInput.getText().toString() + ";;");
			res.append("现有级别," + oldLevelInput.getText().toString() + ";;");
			res.append("调后级别," + newLevelInput.getText().toString() + ";;");
			res.append("调后薪资," + salaryInput.getText().toString() + ";;");
			res.append("原因," + reasonInput.getText().toString());
			msg.obj = res.toString();
			Bundle data = new Bundle();
			// The title combines the form type and the entered person, so each summary is labelled
			// by whom it concerns.
			data.putString("titleName", "级别调整_" + personnelInput.getText().toString());
			msg.setData(data);
			BaseApplication.app.getContactHandler().sendMessage(msg);
			ProcessChatActivity.slidingMenu.toggle();
			break;
		}
	}

	/**
	 * Builds the insertFlowTable request body from the given values; the parameter names differ
	 * from the JSON keys, so oldLevel is sent as "ExistLeve" and reason as "WorkContent".
	 */
	protected void submitForm(String roomName, String flowId,
			String flowTableType, String createUser, String ChineseName,
			String oldLevel, String newLevel, String reason, String salary) {
		super.prepareRequest();
		try {
			TypedJsonObject json = new TypedJsonObject();
			// An empty roomName, null included, is replaced by the hosting activity's roomId, so
			// this fragment must live in ProcessChatActivity.
			if (TextUtils.isEmpty(roomName)) {
				json.put("roomName", ((ProcessChatActivity)getActivity()).roomId);
			} else {
				json.put("roomName", roomName);
			}
			json.put("flowId", flowId);
			json.put("flowTableType", flowTableType);
			json.put("createUser", createUser);			
			json.put("ChineseName", ChineseName);
			json.put("ExistLeve", oldLevel);
			json.put("LevelAdjustment", newLevel);
			json.put("WorkContent", reason);
			json.put("Salary", salary);
			// Request code 1 ties the response back to case 1 in onSuccess.
			sendRequest(1, "/workflow.action?", "insertFlowTable",
					json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int reqCode, String error) {
		super.onFailure(reqCode, error);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_confirm:
			if(NetworkUtils.isNetworkAvailable(getActivity())){
			// Submission needs all five fields non-empty; a missing one shows a toast and sends
			// nothing.
			if(!TextUtils.isEmpty(personnelInput.getText().toString()) && !TextUtils.isEmpty(oldLevelInput.getText().toString()) 
					&& !TextUtils.isEmpty(newLevelInput.getText().toString()) && !TextUtils.isEmpty(reasonInput.getText().toString())
					&& !TextUtils.isEmpty(salaryInput.getText().toString())){
				// Only approveState "1" allows submitting; any other value means the flow is
				// already underway and the form stays unchanged.
				if(((ProcessChatActivity)getActivity()).approveState.equals("1")){
					submitForm(roomId, flowId, "级别调整", BaseApplication.app.getUserDisplayName(),personnelInput.getText().toString(), 
							oldLevelInput.getText().toString(),newLevelInput.getText().toString(),reasonInput.getText().toString(),salaryInput.getText().toString());			
				}else{
					ToastUtils.showShortToast("流程正在进行中，不能修改表单内容");
				}

			}else{
				ToastUtils.showShortToast("资料信息缺少，请补充完整!");
			}
		}else{
			 ToastUtils.showShortToast("网络异常，请检查您的网络！");
		 }
			// The keyboard is hidden after every confirm press, whichever branch ran.
			hideKeyboard(reasonInput);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View level = inflater.inflate(R.layout.level_adjustment_fragment, container,
				false);
		currentDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		timeText = format.format(currentDate);
		
		// getArguments is used without a null check, so the fragment must be created with a
		// "roomId"/"flowId" bundle.
		Bundle bundle = getArguments();
		roomId = bundle.getString("roomId");
		flowId = bundle.getString("flowId");

		rootLayout = (LinearLayout) level
				.findViewById(R.id.process_rl_bg);
		scrollView = (ScrollView) level.findViewById(R.id.process_sv);
		personnelInfoLabel = (TextView) level.findViewById(R.id.personnel_information);
		personnelInput = (EditText) level.findViewById(R.id.tv_personnel_information);
		oldLevelInput = (EditText) level.findViewById(R.id.et_oldLevel);
		oldLevelLabel = (TextView) level.findViewById(R.id.tv_oldLevel);
		newLevelInput = (EditText) level.findViewById(R.id.level_info_select);
		nowLevelLabel = (TextView)level.findViewById(R.id.tv_nowLevel);
		reasonInput = (EditText)level.findViewById(R.id.et_adjustment_reason);
		adjustmentReasonLabel = (TextView)level.findViewById(R.id.adjustment_reason);
		salaryLabel = (TextView)level.findViewById(R.id.salary);
		salaryInput = (EditText)level.findViewById(R.id.tv_salary);
		confirmButton = (Button) level.findViewById(R.id.bt_confirm);
		rootLayout.addOnLayoutChangeListener(this);
		confirmButton.setOnClickListener(this);

		// These defaults stand unless the restore loop below overwrites them.
		personnelInput.setText(BaseApplication.app.getUserDisplayName());
		oldLevelInput.setHint("未填写");
		newLevelInput.setHint("未填写");

		if (!TextUtils.isEmpty(roomId)) {
			String roomNodeInfo = PreferenceUtil.loadString(roomId + "s", "");
			if (!TextUtils.isEmpty(roomNodeInfo)) {
				String[] nodeInfo = roomNodeInfo.split(";;");
				for (int i = 0; i < nodeInfo.length; i++) {
					// Entry 0 must read "类型,级别调整"; any other type breaks out and leaves the
					// defaults, so a summary from another form is never applied here.
					if (i == 0) {
						if (!nodeInfo[i].split(",")[1].equals("级别调整")) {
							break;
						}
					} else if (i > 2) {
						String nodeInfoLable = nodeInfo[i].split(",")[0];
						if (nodeInfoLable.equals("人员信息")) {
							// The value is all the text after the first comma.
							personnelInput.setText(nodeInfo[i].split(",", 2)[1]);
							
						} else if (nodeInfoLable.equals("现有级别")) {
							oldLevelInput.setText(nodeInfo[i].split(",", 2)[1]);
							
						} else if (nodeInfoLable.equals("调后级别")) {
							newLevelInput.setText(nodeInfo[i].split(",", 2)[1]);
							
						}else if (nodeInfoLable.equals("调后薪资")) {
							salaryInput.setText(nodeInfo[i].split(",", 2)[1]);
							
						}else if (nodeInfoLable.equals("原因")) {
							reasonInput.setText(nodeInfo[i].split(",", 2)[1]);
							
						}
					}
				}
			}
		}
		

		return level;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	}

}
