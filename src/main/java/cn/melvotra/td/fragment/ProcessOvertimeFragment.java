/*
 * Shows an overtime request form inside ProcessChatActivity. The name is pre-filled with the
 * current user, and both times with the moment the view was created; a saved 加班 draft for the
 * room, read from preferences, overrides these defaults. Tapping the start or end row opens a
 * DateTimePickerPopup over a dimmed window, and the popup writes the chosen time back into that
 * row's text view. Confirm checks the network, a positive time span, non-empty fields and an
 * approveState of "1" before submitOvertime posts an insertFlowTable request. On success,
 * onSuccess packs the form into a ';;'-separated label,value string, sends it to the application's
 * contact handler and toggles the activity's sliding menu.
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
import android.widget.PopupWindow.OnDismissListener;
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

public class ProcessOvertimeFragment extends BaseFragment implements OnClickListener,OnLayoutChangeListener
{
	private RelativeLayout backgroundLayout;
	private RelativeLayout headerLayout;//头部布局
	private RelativeLayout startTimeLayout; // 开始时间布局
	private RelativeLayout endTimeLayout; // 结束时间布局
	private RelativeLayout overtimeLayout; //加班时长区域
	private RelativeLayout workContentLayout; // 工作内容区域

	private TextView startTimeLabel; // 开始时间标签
	private TextView startTimeText; // 开始时间显示
	private TextView endTimeLabel; // 结束时间标签
	private TextView endTimeText; // 结束时间显示
	private TextView overtimeNameLabel; //加班人员姓名标签
	private EditText nameEdit; //加班人员姓名
	private TextView overtimeLabel; // 加班时长标签
	private EditText overtimeEdit; //加班时长
	private TextView workContentLabel; // 工作内容标签
	private EditText workContentEdit; // 填写工作内容

	Button confirmButton; // 确定按钮

	private View rootView;
	/**
	 * Rebuilt from scratch on every submit, so no keys carry over from an earlier request.
	 */
	private TypedJsonObject requestParams;

	private String roomId;
	private String flowId;

	/**
	 * Holds the time last parsed for a picker; onCreateView first sets it to the creation time, so
	 * it is never null when a picker formats it.
	 */
	private Date date = null;
	private DateFormat formatter = null;
	private DateTimePickerPopup popup = null;
	// 表单创建时间
	private String createTime = null;
	ScrollView scrollView;

	/**
	 * With a value of 0, any shrink of the background layout's bottom edge counts as the keyboard
	 * opening in onLayoutChange.
	 */
	private int keyboardThreshold = 0;
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard(EditText mEditText)
	{
		 // Any view in the window would do for the token; the keyboard is hidden only while the
		 // input method reports itself active.
		 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		 if(imm.isActive())
		 {
			 imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		 }
	}

	@Override
	public void onFinish()
	{
		super.onFinish();
	}

	@Override
	public void onSuccess(int statusCode, String response)
	{
		super.onSuccess(statusCode, response);

		// Only code 1 is handled, the same value submitOvertime passes first to sendRequest; other
		// codes fall through to the base class alone.
		switch (statusCode)
		{
			case 1:
				Message message = new Message();
				message.what = 26;
				StringBuffer temp = new StringBuffer();
				// Uses the same label,value records joined by ";;" that onCreateView parses when
				// it restores a draft. It reads the live field texts at success time, so edits
				// made while the request was in flight are included.
				temp.append("考勤类型,加班;;")
					.append("人员信息,"+BaseApplication.app.getUserDisplayName()+";;")
					.append("时间,"+createTime+";;")
					.append("姓名," + nameEdit.getText().toString()+";;")
					.append("开始时间,"+startTimeText.getText().toString()+";;")
					.append("结束时间,"+endTimeText.getText().toString()+";;")
					.append("加班时长,"+overtimeEdit.getText().toString()+";;")
					.append("原因,"+workContentEdit.getText().toString());
				message.obj = temp.toString();
				Bundle data = new Bundle();
				// The title is the form type plus the applicant name, for example 加班_ followed by
				// whatever the name field holds.
				data.putString("titleName", "加班_"+nameEdit.getText().toString());
				message.setData(data);
				BaseApplication.app.getContactHandler().sendMessage(message);
				ProcessChatActivity.slidingMenu.toggle();
				break;
		}
	}

	/**
	 * 发送申请表单请求
	 */
	protected void submitOvertime(String  mRoomId, String flowId, String formName, String userName, String applicant, String startTime, String endTime, String overtime, String overtimeReason)
	{
		// Called before the parameters are built, so the base class is ready before sendRequest
		// runs.
		super.prepareRequest();
		try
		{
			requestParams = new TypedJsonObject();
			// An empty or null mRoomId falls back to the hosting ProcessChatActivity's roomId, so
			// the fragment must be attached to that activity.
			requestParams.put("roomName", TextUtils.isEmpty(mRoomId)?((ProcessChatActivity)getActivity()).roomId:mRoomId);
			requestParams.put("flowId", flowId);
			requestParams.put("flowTableType", formName);
			requestParams.put("createUser", userName);
			requestParams.put("ChineseName", applicant);
			requestParams.put("StartTime", startTime);
			requestParams.put("EndTime", endTime);
			requestParams.put("Overtime", overtime);
			requestParams.put("WorkContent", overtimeReason);
			sendRequest(1, "/workflow.action?", "insertFlowTable", requestParams.toString());

		}
		catch (JSONException e)
		{
			// If any put throws, sendRequest is skipped and the user gets no message.
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, String response)
	{
		super.onFailure(statusCode, response);
	}
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.bt_confirm: // 点击确定按钮,发送申请表单请求
				hideKeyboard(workContentEdit);
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					// Both texts are in yyyy-MM-dd HH:mm form, so ":00" appends seconds before the
					// span is measured. Only a strictly positive result proceeds, which means the
					// default of equal start and end times is rejected.
					long temp = TimeFormatUtils.getMillisBetween(startTimeText.getText().toString() + ":00",
							endTimeText.getText().toString() + ":00");
					if(temp > 0)
					{
						// The check is for emptiness only; the overtime-length field is free text
						// and is not compared with the chosen span.
						if(!TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(startTimeText.getText().toString()) && !TextUtils.isEmpty(endTimeText.getText().toString()) && !TextUtils.isEmpty(workContentEdit.getText().toString()) && !TextUtils.isEmpty(overtimeEdit.getText().toString()))
						{
							// Submission is allowed only while the activity's approveState is "1";
							// any other value shows the in-progress toast and sends nothing.
							if(((ProcessChatActivity)getActivity()).approveState.equals("1")){
								submitOvertime(roomId, flowId, "加班", BaseApplication.app.getUserDisplayName(), nameEdit.getText().toString(), startTimeText.getText().toString(), endTimeText.getText().toString(), overtimeEdit.getText().toString(), workContentEdit.getText().toString());
							}else {
								ToastUtils.showShortToast("流程正在进行中，不能修改表单的内容!");
							}
						}
						else
						{
							ToastUtils.showShortToast("资料信息缺少，请补充完整!");
						}
					}
					else
					{
						ToastUtils.showToast("请输入有效的时间段！");
					}
				}else{
					ToastUtils.showShortToast("网络异常，请检查您的网络！");
				}
				break;

			case R.id.process_rl1:     // 开始时间
				hideKeyboard(workContentEdit);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
				try
				{
					// If the text does not parse, date keeps its previous value, so the picker
					// opens at the last parsed or creation time.
					date = sdf.parse(startTimeText.getText().toString());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				// Converts the displayed value to the 14-digit yyyyMMddHHmmss form the popup is
				// given; for example 09:30 becomes 093000 after the date digits.
				formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				popup = new DateTimePickerPopup(getActivity(),formatter.format(date),startTimeText);
				popup.setTouchable(true);
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setFocusable(true);
				
				getActivity().getWindow().getAttributes();
				/* ======= 改变透明度 ======== */
				getActivity().getWindow().getAttributes().alpha = 0.5f;
				// getAttributes returns the window's current params object, so the alpha written
				// above is already in it. setAttributes is called again after dimAmount changes so
				// the window picks up both values.
				WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
				getActivity().getWindow().setAttributes(attributes);
				attributes.dimAmount = 0.5f;                    // 设置窗口之外的区域的阴暗度--变暗
				getActivity().getWindow().setAttributes(attributes);   // 更新窗口的设置
				
				// view is the clicked row itself, so findViewById returns that row. With
				// Gravity.CENTER and zero offsets, the popup is centred in the window rather than
				// on the row.
				popup.showAtLocation((View) view.findViewById(R.id.process_rl1), Gravity.CENTER, 0, 0);
				// dimAmount only takes effect while FLAG_DIM_BEHIND is set.
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				// The listener gets this fragment and is attached after showing; the end-time
				// picker below uses a different listener class.
				popup.setOnDismissListener(new ProcessOvertimeDismissListener(this));

				break;

			case R.id.process_rl2: // 结束时间
				hideKeyboard(workContentEdit);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
				try
				{
					date = sdf1.parse(endTimeText.getText().toString());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				// Same flow as the start-time case, but the popup writes into endTimeText. This
				// branch does not add FLAG_DIM_BEHIND.
				popup = new DateTimePickerPopup(getActivity(),formatter.format(date),endTimeText);
				popup.setTouchable(true);
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setFocusable(true);
				/* ======= 改变透明度 ======== */
				getActivity().getWindow().getAttributes().alpha = 0.5f;
				WindowManager.LayoutParams attributes1 = getActivity().getWindow().getAttributes();
				getActivity().getWindow().setAttributes(attributes1);
				attributes1.dimAmount = 0.5f;                    // 设置窗口之外的区域的阴暗度--变暗
				getActivity().getWindow().setAttributes(attributes1);   // 更新窗口的设置
				popup.showAtLocation((View) view.findViewById(R.id.process_rl2), Gravity.CENTER, 0, 0);
				popup.setOnDismissListener(new ProcessOvertimeWindowDismissListener(this));
				break;
		}
	}

	/**
	 * 初始化ui
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the layout is not attached to container here.
		rootView = inflater.inflate(R.layout.process_overtime_fragment, null);
		date = new Date();
		// Fixed for the life of this view. It is the default for both time fields and the 时间
		// record sent on success.
		createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		Bundle arguments = getArguments();
		// getArguments() must be non-null. A missing roomId skips draft restore and makes submit
		// fall back to the activity's roomId.
		roomId = arguments.getString("roomId");
		flowId = arguments.getString("flowId");
		backgroundLayout = (RelativeLayout)rootView.findViewById(R.id.process_rl_bg);
		headerLayout = (RelativeLayout)rootView.findViewById(R.id.process_rl0);
		overtimeNameLabel = (TextView)rootView.findViewById(R.id.overtime_name);
		nameEdit = (EditText)rootView.findViewById(R.id.et_overtime_name);
		scrollView = (ScrollView)rootView.findViewById(R.id.process_sv);
		startTimeLayout = (RelativeLayout)rootView.findViewById(R.id.process_rl1);
		startTimeLabel = (TextView)rootView.findViewById(R.id.start_time);
		startTimeText = (TextView)rootView.findViewById(R.id.tv_start_time);
		endTimeLayout = (RelativeLayout)rootView.findViewById(R.id.process_rl2);
		endTimeLabel = (TextView)rootView.findViewById(R.id.end_time);
		endTimeText = (TextView)rootView.findViewById(R.id.tv_end_time);
		overtimeLayout = (RelativeLayout)rootView.findViewById(R.id.process_rl3);
		overtimeLabel = (TextView)rootView.findViewById(R.id.overtime);
		overtimeEdit = (EditText)rootView.findViewById(R.id.tv_overtime);
		workContentLabel = (TextView)rootView.findViewById(R.id.tv_work_content);
		workContentEdit = (EditText)rootView.findViewById(R.id.et_work_content);
		workContentLayout = (RelativeLayout)rootView.findViewById(R.id.process_rl6);
		confirmButton = (Button)rootView.findViewById(R.id.bt_confirm);
		// Lets onLayoutChange see the layout shrink when the soft keyboard opens.
		backgroundLayout.addOnLayoutChangeListener(this);
		confirmButton.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		workContentLayout.setOnClickListener(this);
		nameEdit.setText(BaseApplication.app.getUserDisplayName());
		startTimeLabel.setText("开始时间");
		startTimeText.setText(createTime);
		endTimeLabel.setText("结束时间");
		endTimeText.setText(createTime);
		overtimeLabel.setText("加班时长");
		workContentLabel.setText("工作内容");
		workContentEdit.setHint("请输入工作内容");
		overtimeLayout.setOnClickListener(this);
		if(!TextUtils.isEmpty(roomId)){
			DebugLog.print("roomId="+roomId);
			// Drafts are stored under the room id with "s" appended; an empty default means no
			// draft, and the defaults set above are kept.
			String data = PreferenceUtil.loadString(roomId+"s","");
			DebugLog.print("data="+data);
			if(!TextUtils.isEmpty(data)){
				String[] itemlists = data.split(";;");
				for (int i = 0; i < itemlists.length; i++) {
					// The first record's value must be 加班, otherwise parsing stops and nothing is
					// overwritten.
					if(i==0){
						if(!itemlists[i].split(",")[1].equals("加班")){
							break;
						}
					}else if (i>2) {
						String property = itemlists[i].split(",")[0];
						if (property.equals("姓名")) {
							// Splitting with a limit of 2 keeps commas inside the value, so
							// "原因,a,b" restores "a,b".
							nameEdit.setText(itemlists[i].split(",", 2)[1]);
						}else if (property.equals("开始时间")) {
							startTimeText.setText(itemlists[i].split(",", 2)[1]);
						}else if (property.equals("结束时间")) {
							endTimeText.setText(itemlists[i].split(",", 2)[1]);
						}else if (property.equals("加班时长")) {
							overtimeEdit.setText(itemlists[i].split(",", 2)[1]);
						}else if (property.equals("原因")) {
							workContentEdit.setText(itemlists[i].split(",", 2)[1]);
						}
					}
				}
			}
		}
		
		return rootView;
	}


	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// 布局高度变小（软键盘弹出）时，滚动到输入框
		if(oldBottom != 0 && bottom != 0 && (oldBottom - bottom )>keyboardThreshold){
			// 获得输入框焦点
			focusAndScroll(workContentEdit);
		}
	}

	/**
	 * 获得焦点并且滚动到调整位置
	 */
	private void focusAndScroll(EditText editText)
	{
		// 获得输入框焦点
		editText.setFocusable(true);
		// 延时执行滚动
		scrollView.postDelayed(new ProcessOvertimeScrollRunnable(this), 100);
	}

}
