/*
 * Shows a resignation form with a person name, a leave time and a reason, built on a shared layout
 * whose rows it hides and shows. Defaults are the user's name and the creation time, overridden by
 * text saved under the room id when its type entry matches. The time row opens a date-time picker
 * over a dimmed window; confirm checks network, fields and approval state before submitLeave sends
 * request code 1. On success, onSuccess posts a ';;'-separated summary to the contact handler and
 * toggles the sliding menu, and a root layout listener scrolls the form when the root's bottom
 * edge rises.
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

public class TurnoverProcessFragment extends BaseFragment implements View.OnClickListener, View.OnLayoutChangeListener {
    
    private View rootView;
    private TextView personInfoLabel;
    private TextView leaveTimeLabel;
    private TextView workContentLabel;
    private TextView leaveTimeValue;
    private EditText personNameEdit;
    private EditText workContentEdit;
    /**
     * Package-private like confirmButton, so other classes in this package can use both.
     */
    ScrollView scrollView;
    Button confirmButton;
    private RelativeLayout dateRow;
    private RelativeLayout hiddenRow;
    private RelativeLayout thirdRow;
    private RelativeLayout rootLayout;

    /**
     * Taken from the arguments; keys the saved-form preference and, if non-empty, is sent as
     * roomName.
     */
    private String roomId;
    private String flowId;
    
    private String currentTime;
    /**
     * Starts at the creation time; each picker opening replaces it with the parsed leave time, or
     * keeps the last value if parsing fails.
     */
    private Date date = null;
	private DateFormat dateFormat = null;
	private DateTimePickerPopup datePopup= null;
	
    private WindowManager.LayoutParams layoutParams;
    /**
     * Zero means any upward shift of the root's bottom edge triggers scrolling.
     */
    private int keyboardThreshold = 0; 
	
	/**
     * 隐藏键盘
     */
    private void hideKeyboard(EditText signEdit) {
    	// Hides the keyboard for the window that holds the edit, skipped when no view is active
    	// for input.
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
    	editText.setFocusable(true); 
    	// Scrolling is deferred 100 ms through the scroll view's message queue, so it runs on the
    	// UI thread after this layout callback returns.
    	scrollView.postDelayed(new TurnoverScrollRunnable(this), 100);
    	
    }
	
	@Override
	public void onSuccess(int whatRequest, String result) {
		super.onSuccess(whatRequest, result);
		
		// Case 1 is the code submitLeave uses; all other codes are left to the superclass.
		switch (whatRequest) {
		case 1:
			Message message = new Message();
			message.what = 26;
			StringBuffer buffer = new StringBuffer();
			// Six 'label,value' entries joined by ';;': type, logged-in user, creation time,
			// person, leave time, reason; fields are read when the response arrives, so edits made
			// meanwhile are included.
			buffer.append("考勤类型,离职;;")
			.append("人员信息"+","+BaseApplication.app.getUserDisplayName()+";;")
			.append("时间"+","+currentTime+";;")
			.append("人员信息"+","+personNameEdit.getText().toString()+";;")
			.append("离职时间"+","+leaveTimeValue.getText().toString()+";;")
			.append("原因"+","+workContentEdit.getText().toString());
			message.obj = buffer.toString();
			//设置消息处理者及消息内容
			Bundle data = new Bundle();
			// The title is the resignation prefix plus the person name as typed now.
			data.putString("titleName", "离职_"+personNameEdit.getText().toString());
			message.setData(data);
			//发送消息
			BaseApplication.app.getContactHandler().sendMessage(message);
			
			ProcessChatActivity.slidingMenu.toggle();
			
			break;
		}
	}

	protected void submitLeave(String roomId, String flowId, String type, String creatuser,
	         String quitTime, String quitPerson, String workContent) {
		super.prepareRequest();
		
		try {
			
			TypedJsonObject param = new TypedJsonObject();
			// A null or empty roomId uses the hosting ProcessChatActivity's room id; this cast
			// requires that activity as host.
			if (android.text.TextUtils.isEmpty(roomId)) {
				param.put("roomName",
						((ProcessChatActivity) getActivity()).roomId);
			} else {
				param.put("roomName", roomId);
			}
			param.put("flowId", flowId);
			param.put("flowTableType", type);
			param.put("createUser", creatuser);
			param.put("leaveTime", quitTime);
			param.put("ChineseName", quitPerson);
			param.put("WorkContent", workContent);
			
			
	    	// Sent under request code 1; a JSONException skips the send and only prints the trace.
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
		
		case R.id.bt_confirm:
			// Network is checked before fields, fields before approval state; each failure shows a
			// toast, and the keyboard is hidden whichever branch runs.
			if (NetworkUtils.isNetworkAvailable(getActivity())){
				
				// Three fields must be non-empty; whitespace-only text counts as filled because
				// TextUtils.isEmpty checks only null and length.
				if (!TextUtils.isEmpty(leaveTimeValue.getText().toString())
						&& !TextUtils.isEmpty(personNameEdit.getText().toString())
						&& !TextUtils.isEmpty(workContentEdit.getText().toString())//原因
						) {
					
					// Any value other than "1" blocks the submission, and a toast says the flow is
					// in progress.
					if(((ProcessChatActivity) getActivity()).approveState.equals("1")){
						submitLeave(roomId, flowId, "离职", BaseApplication.app.getUserDisplayName(),
								leaveTimeValue.getText().toString(),
								personNameEdit.getText().toString(),
								workContentEdit.getText().toString() //原因
								);
						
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
		// Opens the picker for the leave time: the shown text is parsed as yyyy-MM-dd HH:mm and
		// handed over as yyyyMMddHHmmss, with seconds fixed at 00.
		case R.id.process_rl1:
			hideKeyboard(workContentEdit);
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
			try {
				date = formatter.parse(leaveTimeValue.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			datePopup = new DateTimePickerPopup(getActivity(),dateFormat.format(date),leaveTimeValue);
			datePopup.setTouchable(true);  
			datePopup.setBackgroundDrawable(new BitmapDrawable());  
			datePopup.setFocusable(true);
			// Dims the activity to alpha 0.5; the change needs setAttributes to reach the window.
			layoutParams = getActivity().getWindow().getAttributes();  
	         //设置窗口透明度  
			layoutParams.alpha = 0.5f;  
			getActivity().getWindow().setAttributes(layoutParams);
			// v already has id process_rl1, so findViewById returns v itself and the popup is
			// centered in its window.
			datePopup.showAtLocation((View) v.findViewById(R.id.process_rl1), Gravity.CENTER, 0, 0);  
			//设置popupwindow消失监听
			datePopup.setOnDismissListener(new TurnoverDismissListener(this));
			break;
		
		}
		
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Reuses a shared layout, so the code below hides the first row and shows the rows and
        // view this form needs.
        rootView = inflater.inflate(R.layout.process_clock_fragment, null);
        date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");   
        currentTime = formatter.format(date);
        Bundle bundle = getArguments();  
        roomId = bundle.getString("roomId");
        flowId = bundle.getString("flowId");
        rootView.findViewById(R.id.leave_view).setVisibility(View.VISIBLE);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.process_rl_bg);
        scrollView = (ScrollView) rootView.findViewById(R.id.process_sv);
        hiddenRow = (RelativeLayout) rootView.findViewById(R.id.process_rl0);
        hiddenRow.setVisibility(View.GONE);
        dateRow = (RelativeLayout) rootView.findViewById(R.id.process_rl1);
        thirdRow = (RelativeLayout) rootView.findViewById(R.id.process_rl2);
        dateRow.setVisibility(View.VISIBLE);
        thirdRow.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.leave_view).setVisibility(View.VISIBLE);
        // Views with start_time ids hold the leave time here; the label is set to the
        // resignation-time text below.
        leaveTimeLabel = (TextView) rootView.findViewById(R.id.start_time);
        leaveTimeValue = (TextView) rootView.findViewById(R.id.tv_start_time);
        personInfoLabel = (TextView) rootView.findViewById(R.id.person_info);
        personNameEdit = (EditText) rootView.findViewById(R.id.person_name_et);
        workContentLabel = (TextView) rootView.findViewById(R.id.tv_work_content);
        workContentEdit = (EditText) rootView.findViewById(R.id.et_work_content);
        confirmButton = (Button) rootView.findViewById(R.id.bt_confirm);
        
        // Only the time row and the confirm button get click listeners; thirdRow is shown but not
        // wired here.
        rootLayout.addOnLayoutChangeListener(this);
        dateRow.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        
        personInfoLabel.setText("人员信息");
        personNameEdit.setText(BaseApplication.app.getUserDisplayName());
        leaveTimeLabel.setText("离职时间");
        leaveTimeValue.setText(currentTime);
        workContentLabel.setText("离职原因");
        workContentEdit.setHint("请输入离职原因");

        // 恢复已保存的表单内容
        if (!TextUtils.isEmpty(roomId)) {
            // Reads the form saved under roomId plus 's'; empty text leaves the defaults.
            String str = PreferenceUtil.loadString(roomId+"s", "");
            if (!TextUtils.isEmpty(str)) {
                String[] contents = str.split(";;");
                
                for (int i = 0; i < contents.length; i++) {
                    // Entry 0's value must be the resignation type or the restore stops at once;
                    // entries 1 and 2 hold submitter and time and are never applied.
                    if (i==0) {
                        if (!contents[i].split(",")[1].equals("离职")) {
                            break;
                        }
                    } else if (i>2) {
                        // The label is the text before the first comma; values use limit 2, so
                        // 'X,a,b' restores 'a,b' with its comma.
                        String item = contents[i].split(",")[0];
                        // Entry 3 carries the person label too, so it sets the name while entry 1
                        // is skipped.
                        if (item.equals("人员信息")) {
                            personNameEdit.setText(contents[i].split(",", 2)[1]);
                        } else if (item.equals("离职时间")) {
                            leaveTimeValue.setText(contents[i].split(",", 2)[1]);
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
		// For example, a bottom falling from 1700 to 950 gives 750 > 0 and calls scrollToInput; a
		// zero old or new bottom is ignored.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold) ) {  
            scrollToInput(workContentEdit);
        }
		
	}

}
