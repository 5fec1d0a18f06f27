/*
 * Shows the form for an entry ("入职") workflow: name, sex, level, position, entry time and
 * probation-end time. It first fills the form with defaults, then with values saved under roomId +
 * "s". Confirming checks the network, the time order, that no field is empty and that approveState
 * is "1", then sends insertFlowTable with request code 1. A success builds a ";;"-separated text
 * of the form, sends it as message 26 to the app's contact handler and closes the sliding menu.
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
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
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
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.NetworkUtils;
import cn.melvotra.td.utils.TimeFormatUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class EntryProcessFragment extends BaseFragment implements
		OnClickListener, OnLayoutChangeListener {

	private View rootView;
	ScrollView scrollView;
	private EditText nameEdit, levelEdit, positionEdit;
	private TextView nameView, positionLabel, entryTimeLabel, entryTimeValue,
			positiveTimeLabel, positiveTimeValue;
	TextView sexValue;
	private RelativeLayout entryTimeLayout, positiveTimeLayout, sexLayout;

	/**
	 * Holds the time being edited. It is reparsed from the tapped field on each time-field click
	 * and keeps its previous value if parsing fails.
	 */
	private Date selectDate = null;
	/**
	 * currentTime is fixed once in onCreateView. It is the default for both time fields and the
	 * "时间" entry of the success message.
	 */
	private String currentTime, roomId,flowId;
	private DateTimePickerPopup pop = null;
	private WindowManager.LayoutParams lp;
	private DateFormat format = null;
	
	/**
	 * Zero, so any shrink of the layout's bottom counts in onLayoutChange.
	 */
	private int layoutThreshold = 0;
	Button confirmButton;

	/**
	 * The 100 ms delay lets the layout settle, for example after the keyboard opens, before the
	 * runnable scrolls.
	 */
	private void scrollToButton(Button button) {
		button.setFocusable(true);
		scrollView.postDelayed(new EntryScrollRunnable(this), 100);
	}

	/**
	 * Given to the sex selection dialog to handle the choice the user taps.
	 */
	View.OnClickListener clickListener = new EntryTagClickListener(this);

	@Override
	public void onFailure(int requestCode, String responseJson) {
		super.onFailure(requestCode, responseJson);
	}

	/**
	 * 隐藏输入法
	 */
	private void hideKeyboard(EditText edittext) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only asks to hide the keyboard while the input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.entry_fragment, container, false);
		selectDate = new Date();
		SimpleDateFormat simpleFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		currentTime = simpleFormat.format(selectDate);
		// Requires arguments. A fragment created without a Bundle fails here on getString.
		Bundle b = getArguments();
		roomId = b.getString("roomId");
		flowId = b.getString("flowId");
		sexLayout = (RelativeLayout) rootView.findViewById(R.id.select_sex_layout);
		sexLayout.setOnClickListener(this);

		sexValue = (TextView) rootView.findViewById(R.id.sex_value);
		levelEdit = (EditText) rootView.findViewById(R.id.level_info_select);
		nameView = (TextView) rootView.findViewById(R.id.name);
		nameEdit = (EditText) rootView.findViewById(R.id.et_name);
		positionLabel = (TextView) rootView.findViewById(R.id.position);
		positionEdit = (EditText) rootView.findViewById(R.id.tv_position);
		entryTimeLayout = (RelativeLayout) rootView
				.findViewById(R.id.entrytime_layout);
		entryTimeLabel = (TextView) rootView.findViewById(R.id.entrytime);
		entryTimeValue = (TextView) rootView.findViewById(R.id.tv_entrytime);
		positiveTimeLayout = (RelativeLayout) rootView
				.findViewById(R.id.positivetime_layout);
		positiveTimeLabel = (TextView) rootView.findViewById(R.id.positivetime);
		positiveTimeValue = (TextView) rootView
				.findViewById(R.id.tv_positivetime);
		confirmButton = (Button) rootView.findViewById(R.id.bt_confirm);

		entryTimeLayout.setOnClickListener(this);
		positiveTimeLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		nameView.setText("姓名");
		nameEdit.setText(BaseApplication.app.getUserDisplayName());
		positionLabel.setText("职位");
		entryTimeLabel.setText("入职时间");
		entryTimeValue.setText(currentTime);
		positiveTimeLabel.setText("转正时间");
		positiveTimeValue.setText(currentTime);

		// 恢复之前保存的表单内容
		if (!TextUtils.isEmpty(roomId)) {
			String inputValues = PreferenceUtil
					.loadString(roomId + "s", "");
			if (!TextUtils.isEmpty(inputValues)) {
				String[] arrayValues = inputValues.split(";;");
				for (int i = 0; i < arrayValues.length; i++) {
					if (i == 0) {
						if (!arrayValues[i].split(",")[1].equals("入职")) {
							break;
						}
					} else {
						if (i > 2) {
							String key = arrayValues[i].split(",")[0];
							if (key.equals("姓名")) {
								// The limit of 2 keeps any commas inside a value, so "职位,a,b"
								// restores "a,b".
								nameEdit.setText(arrayValues[i].split(",", 2)[1]);
							} else if (key.equals("职位")) {
								positionEdit.setText(arrayValues[i].split(",", 2)[1]);
							} else if (key.equals("入职时间")) {
								entryTimeValue.setText(arrayValues[i]
										.split(",", 2)[1]);
							} else if (key.equals("转正时间")) {
								positiveTimeValue.setText(arrayValues[i]
										.split(",", 2)[1]);
							} else if (key.equals("级别")) {
								levelEdit.setText(arrayValues[i].split(",", 2)[1]);
							} else if (key.equals("性别")) {
								sexValue.setText(arrayValues[i].split(",", 2)[1]);
							}

						}
					}
				}
			}
		}

		return rootView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.entrytime_layout:
			hideKeyboard(positionEdit);
			// The field shows "yyyy-MM-dd HH:mm", but the picker takes "yyyyMMddHHmmss". The text
			// is therefore parsed and formatted again before the popup opens.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			try {
				selectDate = sdf.parse(entryTimeValue.getText()
						.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			format = new SimpleDateFormat("yyyyMMddHHmmss");
			pop = new DateTimePickerPopup(getActivity(),
					format.format(selectDate), entryTimeValue);
			pop.setTouchable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			// Halves the window's alpha and adds the dim flag while the popup is shown. Undoing
			// this is left to the dismiss listener.
			lp = getActivity().getWindow().getAttributes();
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);
			pop.showAtLocation((View) view.findViewById(R.id.entrytime_layout),
					Gravity.CENTER, 0, 0);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			pop.setOnDismissListener(new EntryDismissListener(this));

			break;
		case R.id.positivetime_layout:
			hideKeyboard(positionEdit);
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				selectDate = sdf.parse(positiveTimeValue.getText()
						.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			format = new SimpleDateFormat("yyyyMMddHHmmss");
			pop = new DateTimePickerPopup(getActivity(),
					format.format(selectDate), positiveTimeValue);
			pop.setTouchable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			lp = getActivity().getWindow().getAttributes();
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);
			pop.showAtLocation((View) view.findViewById(R.id.positivetime_layout),
					Gravity.CENTER, 0, 0);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// The probation-end picker uses its own dismiss listener class, unlike the entry-time
			// picker.
			pop.setOnDismissListener(new EntryPopupDismissListener(this));
			break;
		case R.id.bt_confirm:
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// The fields hold minutes only, so ":00" adds the seconds part. Only a positive
				// result passes, so equal times are rejected as well.
				long timeMillis = TimeFormatUtils.getMillisBetween(entryTimeValue.getText().toString() + ":00",
						positiveTimeValue.getText().toString() + ":00");
				if (timeMillis > 0) {
					if (!TextUtils.isEmpty(nameEdit.getText().toString())
							&& !TextUtils.isEmpty(sexValue.getText().toString())
							&& !TextUtils.isEmpty(levelEdit.getText()
									.toString())
							&& !TextUtils.isEmpty(positionEdit.getText()
									.toString())
							&& !TextUtils.isEmpty(entryTimeValue.getText()
									.toString())
							&& !TextUtils.isEmpty(positiveTimeValue.getText()
									.toString())) {
						
						DebugLog.print("================="+((ProcessChatActivity) getActivity()).approveState);
						// Only approveState "1" allows a submit. Any other value keeps the form
						// read-only and shows a toast. The activity must be a ProcessChatActivity,
						// or this cast fails.
						if(((ProcessChatActivity) getActivity()).approveState.equals("1")){
							// createUser is always the logged-in user's display name, while
							// ChineseName is whatever the name field holds.
							submitEntry(roomId,
									flowId,
									"入职",
									BaseApplication.app.getUserDisplayName(),
									nameEdit.getText().toString(),
									sexValue.getText().toString(),
									levelEdit.getText().toString(),
									positionEdit.getText().toString(),
									entryTimeValue.getText().toString(),
									positiveTimeValue
									.getText().toString());
						}else{
							ToastUtils.showShortToast("流程正在进行中，不能修改表单内容！");
						}
					} else {
						ToastUtils.showShortToast("资料信息缺少，请补充完整!");
					}
				} else {
					ToastUtils.showToast("请输入有效的时间段！");
				}
			} else {
				ToastUtils.showShortToast("网络异常，请检查您的网络！");
			}
			// Hides the keyboard on every confirm path, whether the submit went through or a toast
			// was shown.
			hideKeyboard(positionEdit);
			break;
		case R.id.select_sex_layout:
			DialogUtils.showSexSelectDialog(context, sexValue.getText().toString(), clickListener);
			break;
		}
	}

	/**
	 * Request code 1 here is matched by case 1 in onSuccess.
	 */
	protected void submitEntry(String roomName,
			String flowId,
			String flowTableType,
			String createUser,
			String ChineseName,
			String Sex,
			String ExistLeve,
			String Position,
			String EntryTime,
			String PositiveTime) {
		super.prepareRequest();
		try {
			TypedJsonObject entryParams = new TypedJsonObject();
			// An empty roomName falls back to the hosting activity's roomId.
			entryParams.put("roomName", TextUtils.isEmpty(roomName) ? ((ProcessChatActivity)
					getActivity()).roomId : roomName);
			entryParams.put("flowId", flowId);
			entryParams.put("flowTableType", flowTableType);
			entryParams.put("createUser", createUser);
			entryParams.put("ChineseName", ChineseName);
			entryParams.put("Sex", Sex);
			entryParams.put("ExistLeve", ExistLeve);
			entryParams.put("Position", Position);
			entryParams.put("EntryTime", EntryTime);
			entryParams.put("PositiveTime", PositiveTime);
			sendRequest(1, "/workflow.action?", "insertFlowTable", entryParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(int requestCode, String responseJson) {
		super.onSuccess(requestCode, responseJson);

		switch (requestCode) {
		case 1:
			// The text reads the form fields again at the time of the reply, not at submit. It
			// ends with an empty "原因" entry, for example "类型,入职;;人员信息,U;;…;;转正时间,T;;原因,". The
			// title is "入职_" plus the name.
			Message message = new Message();
			message.what = 26;
			StringBuffer sb = new StringBuffer();
			sb.append("类型,入职;;");
			sb.append("人员信息," + BaseApplication.app.getUserDisplayName() + ";;");
			sb.append("时间," + currentTime + ";;");
			sb.append("姓名," + nameEdit.getText().toString() + ";;");
			sb.append("职位," + positionEdit.getText().toString() + ";;");
			sb.append("性别," + sexValue.getText().toString() + ";;");
			sb.append("级别," + levelEdit.getText().toString() + ";;");
			sb.append("入职时间," + entryTimeValue.getText().toString()
					+ ";;");
			sb.append("转正时间," + positiveTimeValue.getText().toString()
					+ ";;");
			sb.append("原因,");
			message.obj = sb.toString();
			Bundle bundle = new Bundle();
			bundle.putString("titleName", "入职_"
					+ nameEdit.getText().toString());
			message.setData(bundle);
			BaseApplication.app.getContactHandler()
					.sendMessage(message);
			// Toggles the activity's static sliding menu, closing the form after a successful
			// submit.
			ProcessChatActivity.slidingMenu.toggle();
			break;
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
							   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero values are skipped, so a first layout with no earlier bounds is ignored. Example:
		// oldBottom 1800 and bottom 1000 give 800 > 0, so the view scrolls to the confirm button.
		// Growing back gives a negative difference and nothing happens.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > layoutThreshold) {
			scrollToButton(confirmButton);
		}
	}
}
