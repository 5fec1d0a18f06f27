/*
 * Shows a leave request form with start and end times, leave days and a reason. It is pre-filled
 * with the user's display name and the current local time in both time fields, and restores a
 * saved draft stored under roomId + "s". Each time row opens a DateTimePickerPopup; the rows share
 * the selectedDate, timeFormat and timePopup fields and both dim the window. Confirm needs
 * network, a positive TimeFormatUtils.getMillisBetween result from start to end, all five fields
 * filled and approveState "1" before submitLeaveRequest sends tag 1. onSuccess for that tag posts
 * the form to the application's contact handler and toggles the activity's sliding menu. A layout
 * listener on the background layout scrolls the form when that layout's bottom edge moves up.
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
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.ProcessChatActivity;
import cn.melvotra.td.utils.DateTimePickerPopup;
import cn.melvotra.td.utils.NetworkUtils;
import cn.melvotra.td.utils.TimeFormatUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 * 功能：请假表单
 */
public class ProcessLeaveFragment extends BaseFragment implements View.OnClickListener, View.OnLayoutChangeListener {
	/**
	 * Attributes of the host activity's window, captured each time a picker opens so their alpha
	 * can be set to 0.5.
	 */
	private WindowManager.LayoutParams windowParams;
	private View rootView;
	private RelativeLayout backgroundLayout, headerLayout, startTimeLayout, endTimeLayout,
			overtimeLayout;
	private TextView nameLabel, startTimeLabel, startTimeText, endTimeLabel, endTimeText,
			leaveDayLabel, leaveDayText, workContentLabel;
	private EditText nameEdit, workContentEdit;
	/**
	 * Package-private, unlike the other fields, so same-package classes such as the listeners and
	 * runnable built from this fragment can reach them.
	 */
	ScrollView scrollView;
	Button confirmButton;
	private String roomId, flowId, currentTime;
	/**
	 * One Date is shared by both pickers. It is set to now at view creation and then replaced by
	 * each successful parse of whichever time field was tapped, so a failed parse seeds the popup
	 * with the previous field's value.
	 */
	private Date selectedDate = null;
	private DateFormat timeFormat = null;
	private DateTimePickerPopup timePopup = null;
	/**
	 * Smallest drop in the background layout's bottom, in pixels, that triggers a scroll; at 0,
	 * any upward move qualifies.
	 */
	private int minKeyboardGap = 0;

	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Marks the field focusable, then posts ProcessLeaveScrollRunnable, built from this fragment
	 * rather than from the field, to run after 100 ms on the scroll view's queue.
	 */
	private void scrollToField(EditText field) {
		field.setFocusable(true);
		scrollView.postDelayed(new ProcessLeaveScrollRunnable(this), 100);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms are ignored, as on a first layout. For example, a bottom that moves from
		// 1800 to 1000 drops by 800, which exceeds the gap of 0 and scrolls.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > minKeyboardGap)) {
			// 避免键盘遮挡
			scrollToField(workContentEdit);
		}
	}

	/**
	 * Tag 1 is the tag submitLeaveRequest passes to sendRequest, so this branch runs after a
	 * successful insert.
	 */
	@Override
	public void onSuccess(int tag, String result) {
		super.onSuccess(tag, result);
		switch (tag) {
		case 1:
			Message msg = new Message();
			msg.what = 26;
			// Entries are "key,value" pairs joined by ";;": type, user, creation time, then 姓名,
			// 开始时间, 结束时间, 请假天数 and 原因, the order onCreateView restores. 时间 is currentTime from
			// view creation, not either picked time.
			msg.obj = new StringBuffer().append("考勤类型,请假" + ";;").append("人员信息," + BaseApplication.app.getUserDisplayName() + ";;").append("时间," + currentTime + ";;")
					.append("姓名," + nameEdit.getText().toString() + ";;").append("开始时间," + startTimeText.getText().toString() + ";;").append("结束时间," + endTimeText.getText().toString() + ";;")
					.append("请假天数," + leaveDayText.getText().toString() + ";;").append("原因," + workContentEdit.getText().toString()).toString();
			Bundle bundle = new Bundle();
			// The title is 请假_ followed by the entered name.
			bundle.putString("titleName", "请假_" + nameEdit.getText().toString());
			msg.setData(bundle);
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
	protected void submitLeaveRequest(String roomName, String flowId, String flowTableType, String createUser, String chineseName, String startTime, String endTime, String leaveDay,
			String workContent) {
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
			json.put("StartTime", startTime);
			json.put("EndTime", endTime);
			json.put("LeaveDay", leaveDay);
			json.put("WorkContent", workContent);
			sendRequest(1, "/workflow.action?", "insertFlowTable", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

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
				selectedDate = sdf.parse(startTimeText.getText().toString());
				DebugLog.print("data==" + selectedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			timePopup = new DateTimePickerPopup(getActivity(), timeFormat.format(selectedDate), startTimeText);
			timePopup.setTouchable(true);
			timePopup.setBackgroundDrawable(new BitmapDrawable());
			timePopup.setFocusable(true);

			// The window is half-transparent and dimmed while the popup shows, and the dismiss
			// listener is attached after showing.
			windowParams = getActivity().getWindow().getAttributes();
			windowParams.alpha = 0.5f;
			getActivity().getWindow().setAttributes(windowParams);

			timePopup.showAtLocation((View) v.findViewById(R.id.process_rl1), Gravity.CENTER, 0, 0);

			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			timePopup.setOnDismissListener(new ProcessLeaveDismissListener(this));
			break;
		// Follows the same steps as the start row, but reads endTimeText, anchors on process_rl2
		// and attaches ProcessLeaveWindowDismissListener instead.
		case R.id.process_rl2:
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				selectedDate = sdf2.parse(endTimeText.getText().toString());
				DebugLog.print("data==" + selectedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			timePopup = new DateTimePickerPopup(getActivity(), timeFormat.format(selectedDate), endTimeText);
			timePopup.setTouchable(true);
			timePopup.setBackgroundDrawable(new BitmapDrawable());
			timePopup.setFocusable(true);

			windowParams = getActivity().getWindow().getAttributes();
			windowParams.alpha = 0.5f;
			getActivity().getWindow().setAttributes(windowParams);

			timePopup.showAtLocation((View) v.findViewById(R.id.process_rl2), Gravity.CENTER, 0, 0);

			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			timePopup.setOnDismissListener(new ProcessLeaveWindowDismissListener(this));
			break;
		case R.id.bt_confirm:
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// The time check runs before the empty-field check. Appending ":00" turns each
				// "yyyy-MM-dd HH:mm" value into one with seconds, e.g. "... 09:30" into "...
				// 09:30:00". Only a result above 0 passes, and both fields start out holding the
				// same currentTime.
				if (TimeFormatUtils.getMillisBetween(startTimeText.getText().toString() + ":00", endTimeText.getText().toString() + ":00") > 0) {
					if (TextUtils.isEmpty(nameEdit.getText().toString()) || TextUtils.isEmpty(startTimeText.getText().toString()) || TextUtils.isEmpty(endTimeText.getText().toString()) || TextUtils.isEmpty(leaveDayText.getText().toString()) || TextUtils.isEmpty(workContentEdit.getText().toString())) {
						ToastUtils.showShortToast("资料信息缺少，请补充完整!");
					} else {
						// approveState must equal "1"; any other value blocks the submit with a
						// toast.
						if (((ProcessChatActivity) getActivity()).approveState.equals("1")) {
							submitLeaveRequest(roomId, flowId, "请假", BaseApplication.app.getUserDisplayName(), nameEdit.getText().toString(), startTimeText.getText().toString(), endTimeText.getText().toString(), leaveDayText.getText().toString(), workContentEdit.getText().toString());
						} else {
							ToastUtils.showShortToast("流程正在进行中，不能修改表单内容！");
						}
					}
				} else {
					ToastUtils.showToast("请输入有效的时间段！");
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, so its fields persist, but
		// onCreateView still runs again and resets them from the arguments and defaults.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.process_overtime_fragment, null);
		// getArguments() must not be null, since roomId and flowId are read from it without a
		// check.
		Bundle bundle = getArguments();
		/** 显示本地当前时间 **/
		selectedDate = new Date();
		currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(selectedDate);
		roomId = bundle.getString("roomId");
		flowId = bundle.getString("flowId");
		backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.process_rl_bg);
		scrollView = (ScrollView) rootView.findViewById(R.id.process_sv);
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.process_rl0);
		nameLabel = (TextView) rootView.findViewById(R.id.overtime_name);
		nameEdit = (EditText) rootView.findViewById(R.id.et_overtime_name);
		startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.process_rl1);
		startTimeLabel = (TextView) rootView.findViewById(R.id.start_time);
		startTimeText = (TextView) rootView.findViewById(R.id.tv_start_time);
		endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.process_rl2);
		endTimeLabel = (TextView) rootView.findViewById(R.id.end_time);
		endTimeText = (TextView) rootView.findViewById(R.id.tv_end_time);
		leaveDayLabel = (TextView) rootView.findViewById(R.id.overtime);
		leaveDayText = (TextView) rootView.findViewById(R.id.tv_overtime);
		workContentLabel = (TextView) rootView.findViewById(R.id.tv_work_content);
		workContentEdit = (EditText) rootView.findViewById(R.id.et_work_content);
		overtimeLayout = (RelativeLayout) rootView.findViewById(R.id.process_rl6);
		confirmButton = (Button) rootView.findViewById(R.id.bt_confirm);

		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		overtimeLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Layout changes of the background layout drive the keyboard scroll in onLayoutChange.
		backgroundLayout.addOnLayoutChangeListener(this);

		// These defaults are overwritten below by any restored draft; leaveDayText gets no
		// default, so it stays empty unless a draft fills it.
		nameEdit.setText(BaseApplication.app.getUserDisplayName());
		startTimeLabel.setText("开始时间");
		startTimeText.setText(currentTime);
		endTimeLabel.setText("结束时间");
		endTimeText.setText(currentTime);
		leaveDayLabel.setText("请假天数");
		workContentLabel.setText("请假事由");
		workContentEdit.setHint("请输入请假事由");
		// The draft under roomId + "s" is restored only when entry 0's value is 请假. Entries 1 and
		// 2 are skipped, and each value is all the text after its entry's first comma, so every
		// entry needs one.
		if (!TextUtils.isEmpty(roomId)) {
			String content = PreferenceUtil.loadString(roomId + "s", "");
			if (!TextUtils.isEmpty(content)) {
				String[] strings = content.split(";;");
				for (int i = 0; i < strings.length; i++) {
					// Entry 0 holds the form type. The check takes only the second comma piece, so
					// a type value that contains a comma is compared by its first part alone.
					if (i == 0) {
						if (!strings[i].split(",")[1].equals("请假")) {
							break;
						}
					} else if (i > 2) {
						// Keys other than the five below are ignored, and a repeated key leaves
						// its last value shown.
						String left = strings[i].split(",")[0];
						if (left.equals("姓名")) {
							// With a limit of 2 the value keeps its own commas, e.g. "原因,A,B"
							// fills the field with "A,B".
							nameEdit.setText(strings[i].split(",", 2)[1]);
						} else if (left.equals("开始时间")) {
							startTimeText.setText(strings[i].split(",", 2)[1]);
						} else if (left.equals("结束时间")) {
							endTimeText.setText(strings[i].split(",", 2)[1]);
						} else if (left.equals("请假天数")) {
							leaveDayText.setText(strings[i].split(",", 2)[1]);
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
