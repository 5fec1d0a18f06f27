/*
 * Shows a form for reporting a missed clock-in, pre-filled with the user's display name and the
 * current local time, and restores a saved draft for the room when one is stored under roomId +
 * "s". Tapping the time row opens a DateTimePickerPopup seeded from the displayed time and
 * half-dims the window. Tapping confirm checks the network, the required fields and the activity's
 * approveState before submitClockRequest sends request tag 1. onSuccess for that tag posts the
 * form as ";;"-joined text to the application's contact handler and toggles the activity's sliding
 * menu.
 */
package cn.melvotra.td.fragment;

import android.content.Context;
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

/**
 * 功能：打卡表单
 */
public class ProcessClockFragment extends BaseFragment implements View.OnClickListener, View.OnLayoutChangeListener {
	/**
	 * Attributes of the host activity's window, captured each time the picker opens so their alpha
	 * can be set to 0.5.
	 */
	private android.view.WindowManager.LayoutParams windowParams;
	private View rootView;
	private RelativeLayout headerLayout, startTimeLayout;
	private TextView startTimeText, overtimeNameView, workContentLabel, startTimeLabel;
	private EditText nameEdit, workContentEdit;
	private Button confirmButton;
	private View leaveLayout;
	/**
	 * roomId and flowId come from the fragment arguments in onCreateView; currentTime is the
	 * view-creation time as "yyyy-MM-dd HH:mm" and is reported as the 时间 entry on success, not the
	 * picked time.
	 */
	private String roomId, flowId, currentTime;
	/**
	 * Seeds the picker: set to now at view creation and replaced by each successful parse of the
	 * displayed time, so a failed parse reuses the last good value.
	 */
	private Date currentDate = null;
	private DateFormat timeFormat = null;
	private DateTimePickerPopup timePopup = null;

	/**
	 * Uses the given field's window token; nothing is done when the input method manager reports
	 * itself inactive.
	 */
	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Required by View.OnLayoutChangeListener; this fragment registers no view for it and the body
	 * is empty.
	 */
	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

	}

	/**
	 * Tag 1 is the tag submitClockRequest passes to sendRequest, so this branch runs after a
	 * successful insert; other tags only reach the superclass.
	 */
	@Override
	public void onSuccess(int tag, String result) {
		super.onSuccess(tag, result);
		switch (tag) {
		case 1:
			Message msg = new Message();
			msg.what = 26;
			// Entries are "key,value" pairs joined by ";;" in the order onCreateView reads back:
			// type, user, creation time, then 姓名, 未打卡时间卡 and 原因. A stored copy of this text
			// therefore restores the form. The last entry has no trailing separator.
			msg.obj = new StringBuffer().append("考勤类型,打卡异常" + ";;").append("人员信息," + BaseApplication.app.getUserDisplayName() + ";;").append("时间," + currentTime + ";;").append("姓名," + nameEdit.getText().toString() + ";;")
					.append("未打卡时间卡," + startTimeText.getText().toString() + ";;").append("原因," + workContentEdit.getText().toString()).toString();
			Bundle bundle = new Bundle();
			// The title is 打卡异常_ followed by the entered name.
			bundle.putString("titleName", "打卡异常_" + nameEdit.getText().toString());
			msg.setData(bundle);
			// Message code 26 carries the form text in obj and the title in its data bundle.
			BaseApplication.app.getContactHandler().sendMessage(msg);
			ProcessChatActivity.slidingMenu.toggle();
			break;
		}
	}

	/**
	 * An empty roomName falls back to the host activity's roomId, so the activity must be a
	 * ProcessChatActivity. If any put throws JSONException, the trace is printed and no request is
	 * sent.
	 */
	protected void submitClockRequest(String roomName, String flowId, String flowTableType, String createUser, String chineseName, String noClockTime, String workContent) {
		super.prepareRequest();
		TypedJsonObject json = null;
		try {
			json = new TypedJsonObject();
			if (TextUtils.isEmpty(roomName)) {
				json.put("roomName", ((ProcessChatActivity) getActivity()).roomId);
			} else {
				json.put("roomName", roomName);
			}
			json.put("flowId", flowId);
			json.put("flowTableType", flowTableType);
			json.put("createUser", createUser);
			json.put("ChineseName", chineseName);
			json.put("NoClockTime", noClockTime);
			json.put("WorkContent", workContent);
			sendRequest(1, "/workflow.action?", "insertFlowTable", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failures are left entirely to the superclass; the form stays as it is.
	 */
	@Override
	public void onFailure(int tag, String result) {
		super.onFailure(tag, result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.process_rl1:
			// Parses with the same pattern that fills the field, then reformats to
			// "yyyyMMddHHmmss" for the popup, so a shown time of 09:05 ends its seed string as
			// 090500.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				currentDate = sdf.parse(startTimeText.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			timePopup = new DateTimePickerPopup(getActivity(), timeFormat.format(currentDate), startTimeText);
			timePopup.setTouchable(true);
			timePopup.setBackgroundDrawable(new BitmapDrawable());
			timePopup.setFocusable(true);

			// The window is half-transparent and dimmed while the popup shows, and the dismiss
			// listener is attached after showing, with this fragment passed to it.
			windowParams = getActivity().getWindow().getAttributes();
			windowParams.alpha = 0.5f;
			getActivity().getWindow().setAttributes(windowParams);

			timePopup.showAtLocation((View) v.findViewById(R.id.process_rl1), Gravity.CENTER, 0, 0);

			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			timePopup.setOnDismissListener(new ProcessClockDismissListener(this));
			break;
		case R.id.bt_confirm:
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// Checks run in order: network first, then the three required fields, then
				// approveState must equal "1". Each failure shows its own toast and sends nothing.
				if (TextUtils.isEmpty(nameEdit.getText().toString()) || TextUtils.isEmpty(startTimeText.getText().toString()) || TextUtils.isEmpty(workContentEdit.getText().toString())) {
					ToastUtils.showShortToast("资料信息缺少，请补充完整!");
				} else {
					if (((ProcessChatActivity) getActivity()).approveState.equals("1")) {
						submitClockRequest(roomId, flowId, "打卡异常", BaseApplication.app.getUserDisplayName(), nameEdit.getText().toString(), startTimeText.getText().toString(),
								workContentEdit.getText().toString());
					} else {
						ToastUtils.showShortToast("流程正在进行中，不能修改表单内容！");
					}
				}
			} else {
				ToastUtils.showShortToast("网络异常，请检查您的网络！");
			}
			// Runs on every confirm path, including the ones whose checks failed.
			hideKeyboard(workContentEdit);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.process_clock_fragment, null);
		/** 显示本地当前时间 **/
		currentDate = new Date();
		// 设置日期输入框显示的值
		currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(currentDate);
		// getArguments() must not be null, since roomId and flowId are read from it without a
		// check.
		Bundle bundle = getArguments();
		roomId = bundle.getString("roomId");
		flowId = bundle.getString("flowId");
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.process_rl0);
		overtimeNameView = (TextView) rootView.findViewById(R.id.overtime_name);
		nameEdit = (EditText) rootView.findViewById(R.id.et_overtime_name);
		leaveLayout = rootView.findViewById(R.id.leave_view0);
		leaveLayout.setVisibility(View.VISIBLE);
		startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.process_rl1);
		startTimeLabel = (TextView) rootView.findViewById(R.id.start_time);
		startTimeText = (TextView) rootView.findViewById(R.id.tv_start_time);
		workContentLabel = (TextView) rootView.findViewById(R.id.tv_work_content);
		workContentEdit = (EditText) rootView.findViewById(R.id.et_work_content);
		confirmButton = (Button) rootView.findViewById(R.id.bt_confirm);

		// Only the time row and the confirm button get click handling.
		startTimeLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// These defaults are overwritten below by any restored draft.
		nameEdit.setText(BaseApplication.app.getUserDisplayName());
		startTimeLabel.setText("未打卡时间段");
		startTimeText.setText(currentTime);
		workContentLabel.setText("未打卡原因");
		workContentEdit.setHint("请输入未打卡原因");
		// Stored text under roomId + "s" is split into key,value entries by ";;". If entry 0's
		// value is not 打卡异常, restoring stops. Each value is all the text after its entry's first
		// comma, and every entry needs a comma.
		if (!TextUtils.isEmpty(roomId)) {
			String content = PreferenceUtil.loadString(roomId + "s", "");
			if (!TextUtils.isEmpty(content)) {
				String[] strings = content.split(";;");
				for (int i = 0; i < strings.length; i++) {
					// Entry 0 holds the form type. The check takes only the second comma piece, so
					// a type value that contains a comma is compared by its first part alone.
					if (i == 0) {
						if (!strings[i].split(",")[1].equals("打卡异常")) {
							break;
						}
					} else if (i > 2) {
						String left = strings[i].split(",")[0];
						if (left.equals("姓名")) {
							// With a limit of 2 the value keeps its own commas, e.g. "原因,A,B"
							// fills the field with "A,B".
							nameEdit.setText(strings[i].split(",", 2)[1]);
						} else if (left.equals("未打卡时间卡")) {
							startTimeText.setText(strings[i].split(",", 2)[1]);
						} else if (left.equals("原因")) {
							workContentEdit.setText(strings[i].split(",", 2)[1]);
						}
					}
				}
			}
		}
		return rootView;
	}
}
