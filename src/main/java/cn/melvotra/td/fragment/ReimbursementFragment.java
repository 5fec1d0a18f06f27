/*
 * Shows a reimbursement form, prefilled with the user's name and the creation time or with text
 * saved under the room id, and submits it to the workflow service. Tapping the date row opens a
 * date-time picker over a half-transparent window; the confirm button checks network, fields and
 * approval state before submitReimbursement sends request code 1. When that request succeeds,
 * onSuccess turns the fields into a ';;'-separated summary, sends it to the application's contact
 * handler and toggles the sliding menu. A layout listener on the root scrolls the form whenever
 * the root's bottom edge rises.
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
import cn.melvotra.td.utils.ToastUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class ReimbursementFragment extends BaseFragment implements View.OnClickListener, View.OnLayoutChangeListener {
    ScrollView scrollView;
    private View rootView;
    private TextView personInfoLabel;
    private TextView projectNameLabel;
    private TextView dateLabel;
    private TextView amountLabel;
    private TextView contentLabel;
    private EditText personNameEdit;
    private TextView projectNameValue;
    private TextView dateValue;
    private TextView amountValue;
    private EditText workContentEdit;
    Button confirmButton;
    private RelativeLayout rootLayout;
    private RelativeLayout dateRow;

    /**
     * Comes from the fragment arguments; it also prefixes the preference key of the saved form
     * and, when non-empty, becomes roomName in the request.
     */
    private String roomId;
    private String flowId;
    private String currentTime;
    
	/**
	 * Set to now on creation and overwritten by each successful parse when the picker opens; a
	 * failed parse leaves the earlier value, which is then formatted instead.
	 */
	private Date date = null;
	private DateFormat dateFormat = null;
	private DateTimePickerPopup datePopup= null;
    
    private WindowManager.LayoutParams layoutParams;
    /**
     * At 0, any rise of the root's bottom edge, even by one pixel, triggers the scroll in
     * onLayoutChange.
     */
    private int keyboardThreshold = 0; 
	/**
     * 隐藏键盘
     */
    private void hideKeyboard(EditText signEdit) {
    	// The edit only supplies a window token, so the keyboard of the whole window is hidden,
    	// and only when the input method manager reports an active view.
    	InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		
		if (isOpen) {
			imm.hideSoftInputFromWindow(signEdit.getWindowToken(), 0);
		}
    }
    
    /**
     * 滚动editText到可视区域
     */
    private void scrollToInput(EditText editText) {
    	// Marks the edit focusable, then posts the scroll runnable on the scroll view's queue so
    	// it runs on the UI thread about 100 ms later rather than inside the layout callback.
    	editText.setFocusable(true); 
    	scrollView.postDelayed(new ReimbursementScrollRunnable(this), 100);
    	
    }
    
	@Override
	public void onSuccess(int whatRequest, String result) {
		super.onSuccess(whatRequest, result);
		
		// Only request code 1, sent by submitReimbursement, is handled; other codes reach the
		// superclass alone.
		switch (whatRequest) {
		case 1:
			Message message = new Message();
			message.what = 26;
			StringBuffer buffer = new StringBuffer();
			// Builds 'label,value' entries joined by ';;': type, logged-in user, creation time,
			// then person, project, date, amount and reason, eight in all; the restore loop in
			// onCreateView expects this layout and skips entries 1 and 2.
			buffer.append("考勤类型,报销;;")
			.append("人员信息"+","+BaseApplication.app.getUserDisplayName()+";;")
			.append("时间"+","+currentTime+";;")
			.append("人员信息"+","+personNameEdit.getText().toString()+";;")
			.append("项目名称"+","+projectNameValue.getText().toString()+";;")
			.append("报销日期"+","+dateValue.getText().toString()+";;")
			.append("报销金额"+","+amountValue.getText().toString()+";;")
			.append("原因"+","+workContentEdit.getText().toString());
			message.obj = buffer.toString();
			//设置消息处理者及消息内容
			Bundle data = new Bundle();
			// The title pairs the reimbursement prefix with the person name as typed when the
			// response arrives, not when the form was submitted.
			data.putString("titleName", "报销_"+personNameEdit.getText().toString());
			message.setData(data);
			//发送消息
			BaseApplication.app.getContactHandler().sendMessage(message);
			
			ProcessChatActivity.slidingMenu.toggle();
			
			break;
		}
	}
	
	protected void submitReimbursement(String roomId, String flowId, String type, String creatuser,
	         String shenqingren, String xiangmumingcheng, String shenqingyuanyin, String baoxiaoshijian, String baoxiaojine) {
		super.prepareRequest();
		
		try {
			
			TypedJsonObject param = new TypedJsonObject();
			// A null or empty roomId falls back to the room id held by the hosting
			// ProcessChatActivity; the cast requires that activity as host.
			if (android.text.TextUtils.isEmpty(roomId)) {
				param.put("roomName",
						((ProcessChatActivity) getActivity()).roomId);
			} else {
				param.put("roomName", roomId);
			}
			param.put("flowId", flowId);
			param.put("flowTableType", type);
			param.put("createUser", creatuser);
			param.put("ChineseName", shenqingren);
			param.put("ProjectTitle", xiangmumingcheng);
			param.put("WorkContent", shenqingyuanyin);
			param.put("ReimbursementDate", baoxiaoshijian);
			param.put("ReimbursementAmount", baoxiaojine);
	    	// Request code 1 ties this call to the case handled in onSuccess; if a put throws
	    	// JSONException, no request is sent.
	    	sendRequest(1, "/workflow.action?", "insertFlowTable", param.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
    } 
	@Override
    public void onFailure(int whatRequest, String errorMsg) {
		super.onFailure(whatRequest, errorMsg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.process_rl6:
			hideKeyboard(workContentEdit);
			// The shown date text is parsed with the same pattern used for currentTime, then
			// re-formatted as yyyyMMddHHmmss for the picker; seconds always come out as 00 since
			// the source has none.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
			try {
				date = formatter.parse(dateValue.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			datePopup = new DateTimePickerPopup(getActivity(),dateFormat.format(date),dateValue);
			datePopup.setTouchable(true);  
			datePopup.setBackgroundDrawable(new BitmapDrawable());  
			datePopup.setFocusable(true);
			// Window attributes are read, set to alpha 0.5 and written back, because editing the
			// returned LayoutParams alone does not update the window.
			layoutParams = getActivity().getWindow().getAttributes();  
	         //设置窗口透明度  
			layoutParams.alpha = 0.5f;  
			getActivity().getWindow().setAttributes(layoutParams);
			// v is the date row itself, so findViewById returns v and the popup is centered in the
			// window that holds it.
			datePopup.showAtLocation((View) v.findViewById(R.id.process_rl6), Gravity.CENTER, 0, 0);  
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
			//设置popupwindow消失监听
			datePopup.setOnDismissListener(new ReimbursementDismissListener(this));
			break;
		case R.id.bt_confirm:
			// Checks run in order: network, then all five fields, then approval state; whichever
			// fails shows its toast, and the keyboard is hidden afterward in every branch.
			if (NetworkUtils.isNetworkAvailable(getActivity())){
				// TextUtils.isEmpty rejects only null or zero length, so a field holding just
				// spaces passes.
				if (!TextUtils.isEmpty(personNameEdit.getText().toString())
						&& !TextUtils.isEmpty(projectNameValue.getText().toString())
						&& !TextUtils.isEmpty(workContentEdit.getText()
								.toString())
						&& !TextUtils.isEmpty(dateValue.getText().toString())
						&& !TextUtils.isEmpty(amountValue.getText()
								.toString())) {

					// Only approveState "1" allows submission; any other value leaves the form
					// unsent with a toast.
					if(((ProcessChatActivity) getActivity()).approveState.equals("1")){
						submitReimbursement(roomId, flowId, "报销", BaseApplication.app.getUserDisplayName(),
								personNameEdit.getText().toString(),
								projectNameValue.getText().toString(),
								workContentEdit.getText().toString(),
								dateValue.getText().toString(),
								amountValue.getText().toString());
					}else{
						ToastUtils.showShortToast("流程正在进行中，不能修改表单的内容!");
					}
				}else {
					ToastUtils.showShortToast("资料信息缺少，请补充完整!");
				}

			} else {
				ToastUtils.showShortToast("网络异常，请检查您的网络！");
			}
			//隐藏键盘
			hideKeyboard(workContentEdit);
			break;
		}
		
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        rootView = inflater.inflate(R.layout.reimbursment_fragment, null);
        date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");   
        currentTime = formatter.format(date);
        Bundle bundle = getArguments();  
        roomId = bundle.getString("roomId");
        flowId = bundle.getString("flowId");
        
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.process_rl_bg);
        scrollView = (ScrollView) rootView.findViewById(R.id.process_sv);
        personInfoLabel = (TextView) rootView.findViewById(R.id.start_time);
        personNameEdit = (EditText) rootView.findViewById(R.id.tv_start_time);
        projectNameLabel = (TextView) rootView.findViewById(R.id.leave_time);
        projectNameValue = (TextView) rootView.findViewById(R.id.tv_leave_time);
        contentLabel = (TextView) rootView.findViewById(R.id.tv_work_content);
        workContentEdit = (EditText) rootView.findViewById(R.id.et_work_content);
        dateRow = (RelativeLayout) rootView.findViewById(R.id.process_rl6);
        dateLabel = (TextView) rootView.findViewById(R.id.date_time);
        dateValue = (TextView) rootView.findViewById(R.id.tv_date_time);
        amountLabel = (TextView) rootView.findViewById(R.id.refund_amount);
        amountValue = (TextView) rootView.findViewById(R.id.tv_refund_amount);
        confirmButton = (Button) rootView.findViewById(R.id.bt_confirm);
        
        rootLayout.addOnLayoutChangeListener(this);
        dateRow.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        
        personInfoLabel.setText("人员信息");
        personNameEdit.setText(BaseApplication.app.getUserDisplayName());
        projectNameLabel.setText("项目名称");
        dateLabel.setText("报销日期");
        dateValue.setText(currentTime);
        amountLabel.setText("报销金额");
        contentLabel.setText("报销内容");
        workContentEdit.setHint("请输入报销内容");
        // 恢复已保存的表单内容
        if (!TextUtils.isEmpty(roomId)) {
            // Saved text lives under the room id plus 's'; the empty default skips the restore.
            String str = PreferenceUtil.loadString(roomId+"s", "") + "";
            if (!TextUtils.isEmpty(str)) {
                String[] contents = str.split(";;");
                
                for (int i = 0; i < contents.length; i++) {
                    // Entry 0 must name this form's type as its value, otherwise the loop stops
                    // and the defaults stay; entries 1 and 2 (submitter and time) are never
                    // applied.
                    if (i==0) {
                        if (!contents[i].split(",")[1].equals("报销")) {
                            break;
                        }
                    } else if (i>2) {
                        // Labels are matched on the text before the first comma, while values use
                        // split with limit 2 to keep later commas: an entry 'X,a,b' gives label X
                        // and value 'a,b'.
                        String item = contents[i].split(",")[0];
                        // Entry 3 also carries the person-info label, so it, not entry 1, restores
                        // the person name.
                        if (item.equals("人员信息")) {
                            personNameEdit.setText(contents[i].split(",", 2)[1]);
                        } else if (item.equals("项目名称")) {
                            projectNameValue.setText(contents[i].split(",", 2)[1]);
                        } else if (item.equals("报销日期")) {
                            dateValue.setText(contents[i].split(",", 2)[1]);
                        } else if (item.equals("报销金额")) {
                            amountValue.setText(contents[i].split(",", 2)[1]);
                        } else if (item.equals("原因")) {
                            workContentEdit.setText(contents[i].split(",", 2)[1]);
                        }
                    }
                }
            }
        }
        return rootView;
    }

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A rise of the root's bottom, e.g. oldBottom 1800 to bottom 1000, gives 800 > 0 and
		// scrolls; a zero old or new bottom, as on the first layout, is ignored.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold) ) {  
            scrollToInput(workContentEdit);
        }
		
	}
}
