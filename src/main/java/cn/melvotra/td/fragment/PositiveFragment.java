/*
 * Shows a probation-confirmation form inside ProcessChatActivity, reusing the clock layout with
 * relabelled fields: a name, an entry date picked through a popup and a summary text. It is
 * prefilled with the user's name and the current time, then overwritten by any stored summary
 * under roomId + "s" whose type entry matches. Confirm runs the network, filled-field and
 * approveState checks before submitForm posts with request code 1. On success, onSuccess sends the
 * ";;"-separated summary as message 26 to the contact handler and toggles the sliding menu.
 * onCreateView parses the same summary layout that onSuccess writes.
 */
package cn.melvotra.td.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.ProcessChatActivity;
import cn.melvotra.td.utils.DateTimePickerPopup;
import cn.melvotra.td.utils.NetworkUtils;
import cn.melvotra.td.utils.ToastUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class PositiveFragment extends BaseFragment implements View.OnClickListener {
	
	// 开始时间选择框
	private DateTimePickerPopup datePopup = null;
	/**
	 * Seeds the picker: set to "now" in onCreateView, then replaced by the parsed date shown in
	 * startTimeValue when the date row is tapped.
	 */
	private Date currentDate = null;
	private DateFormat dateFormat = null;
	private WindowManager.LayoutParams windowParams;
	private TextView overtimeNameLabel, startTimeLabel, startTimeValue,
			workContentLabel;
	private EditText overtimeNameInput, workContentInput;
	private Button confirmButton;
	private RelativeLayout process0Layout, process1Layout;
	private View formView;
	/**
	 * timeText is fixed when the view is created and also serves as the initial entry date.
	 */
	private String timeText,roomId,flowId;
	private View leaveView;
	private void hideKeyboard(EditText editText) {

		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
					0);
		}
	}

	@Override
	public void onSuccess(int reqCode, String result) {
		super.onSuccess(reqCode, result);

		switch (reqCode) {
		case 1:
			Message msg = new Message();
			msg.what = 26;
			StringBuffer res = new StringBuffer();
			// Index 0 is the type, 1 the submitter, 2 the time; the name, entry date and summary
			// follow at 3–5, the only indexes onCreateView restores.
			res.append("类型,转正;;");
			res.append("人员信息," + BaseApplication.app.getUserDisplayName() + ";;");
			res.append("时间," + timeText+";;");
			res.append("姓名," + overtimeNameInput.getText().toString() + ";;");
			res.append("入职日期," + startTimeValue.getText().toString() + ";;");
			res.append("原因," + workContentInput.getText().toString());
			msg.obj = res.toString();
			Bundle data = new Bundle();
			data.putString("titleName", "转正_" + overtimeNameInput.getText().toString());
			msg.setData(data);
			BaseApplication.app.getContactHandler().sendMessage(msg);
			ProcessChatActivity.slidingMenu.toggle();
			break;
		}
	}

	protected void submitForm(String roomName, String flowId,
			String flowTableType, String createUser, String ChineseName,
			String EntryDate, String WorkContent) {
		super.prepareRequest();
		try {
			TypedJsonObject json = new TypedJsonObject();
			// An empty roomName falls back to the hosting activity's roomId, so the fragment must
			// live in ProcessChatActivity.
			if (TextUtils.isEmpty(roomName)) {
				json.put("roomName", ((ProcessChatActivity)getActivity()).roomId);
			} else {
				json.put("roomName", roomName);
			}
			json.put("flowId", flowId);
			json.put("flowTableType", flowTableType);
			json.put("createUser", createUser);
			json.put("ChineseName", ChineseName);
			json.put("EntryDate", EntryDate);
			json.put("WorkContent", WorkContent);
			// Request code 1 is what onSuccess switches on.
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
		SimpleDateFormat format;
		
		switch (view.getId()) {
		case R.id.bt_confirm:
			if(NetworkUtils.isNetworkAvailable(getActivity())){
			// startTimeValue starts as timeText, so in practice only the name and summary can be
			// left empty.
			if(!TextUtils.isEmpty(overtimeNameInput.getText().toString()) && !TextUtils.isEmpty(startTimeValue.getText().toString()) 
					&& !TextUtils.isEmpty(workContentInput.getText().toString())){
				// Only approveState "1" permits submission; other states show a toast instead.
				if(((ProcessChatActivity)getActivity()).approveState.equals("1")){
					submitForm(roomId, flowId, "转正", BaseApplication.app.getUserDisplayName(),overtimeNameInput.getText().toString(), 
							startTimeValue.getText().toString(),workContentInput.getText().toString());
				}else{
					ToastUtils.showShortToast("流程正在进行中，不能修改表单内容！");
				}
			}else{
				 ToastUtils.showShortToast("资料信息缺少，请补充完整!");
			}
			}else{
				 ToastUtils.showShortToast("网络异常，请检查您的网络！");
			 }
			// The keyboard is hidden after every confirm press, whatever the outcome.
			hideKeyboard(workContentInput);
			break;
		case R.id.process_rl1:
			hideKeyboard(workContentInput);
			// Parses the shown date in the same pattern that timeText uses; if parsing fails,
			// currentDate keeps its previous value, so the picker opens on the last good date.
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				currentDate = format.parse(startTimeValue.getText().toString());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// The popup takes the date as "yyyyMMddHHmmss"; for example, a shown "… 09:30" becomes
			// a value ending in "093000".
			dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// 居中弹出日期时间选择框
			datePopup = new DateTimePickerPopup(getActivity(),
					dateFormat.format(currentDate), startTimeValue);
			datePopup.setTouchable(true);
			// A background drawable is set along with touchable and focusable so the popup can be
			// dismissed by touching outside it.
			datePopup.setBackgroundDrawable(new BitmapDrawable());
			datePopup.setFocusable(true);
			windowParams = getActivity().getWindow().getAttributes();
			// Halves the window alpha and adds FLAG_DIM_BEHIND while the popup is open; the
			// dismiss listener receives this fragment.
			windowParams.alpha = 0.5f;
			getActivity().getWindow().setAttributes(windowParams);
			datePopup.showAtLocation((View) view.findViewById(R.id.process_rl1),
					Gravity.CENTER, 0, 0);
			getActivity()
					.getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			datePopup.setOnDismissListener(new PositiveDismissListener(this));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the layout's root parameters are not applied to the
		// returned view.
		formView = inflater.inflate(R.layout.process_clock_fragment, null);
		
		currentDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		timeText = format.format(currentDate);
		
		// The arguments must carry "roomId" and "flowId"; there is no null check.
		Bundle bundle = getArguments();
		roomId = bundle.getString("roomId");
		flowId = bundle.getString("flowId");

		process0Layout = (RelativeLayout) formView
				.findViewById(R.id.process_rl0);
		overtimeNameLabel = (TextView) formView
				.findViewById(R.id.overtime_name);
		overtimeNameInput = (EditText) formView
				.findViewById(R.id.et_overtime_name);
		leaveView = formView.findViewById(R.id.leave_view0);
		// Reveals the separator view under the name row, which the shared layout does not show by
		// default.
		leaveView.setVisibility(View.VISIBLE);
		
		process1Layout = (RelativeLayout) formView
				.findViewById(R.id.process_rl1);
		startTimeLabel = (TextView) formView.findViewById(R.id.start_time);
		startTimeValue = (TextView) formView
				.findViewById(R.id.tv_start_time);
		workContentLabel = (TextView) formView
				.findViewById(R.id.tv_work_content);
		workContentInput = (EditText) formView
				.findViewById(R.id.et_work_content);
		
		confirmButton = (Button) formView.findViewById(R.id.bt_confirm);
		process1Layout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		
		overtimeNameInput.setText(BaseApplication.app.getUserDisplayName());
		// The shared clock layout's start-time row becomes the entry date and its work-content row
		// the probation summary.
		startTimeLabel.setText("入职日期");
		startTimeValue.setText(timeText);
		workContentLabel.setText("试用总结");
		workContentInput.setHint("请输入总结内容");
		

		if (!TextUtils.isEmpty(roomId)) {
			String roomNodeInfo = PreferenceUtil.loadString(roomId + "s", "");
			if (!TextUtils.isEmpty(roomNodeInfo)) {
				String[] nodeInfo = roomNodeInfo.split(";;");
				for (int i = 0; i < nodeInfo.length; i++) {
					if (i == 0) {
						// Entry 0 must name the "转正" type; otherwise the loop stops and the
						// defaults remain.
						if (!nodeInfo[i].split(",")[1].equals("转正")) {
							break;
						}
					} else if (i > 2) {
						String nodeInfoLable = nodeInfo[i].split(",")[0];
						if (nodeInfoLable.equals("姓名")) {
							// The value is all the text after the first comma.
							overtimeNameInput.setText(nodeInfo[i].split(",", 2)[1]);
							
						}else if (nodeInfoLable.equals("入职日期")) {
							startTimeValue.setText(nodeInfo[i].split(",", 2)[1]);
							
						} else if (nodeInfoLable.equals("原因")) {
							workContentInput.setText(nodeInfo[i].split(",", 2)[1]);
							
						}  
					}
				}
			}
		}
		return formView;
	}
}
