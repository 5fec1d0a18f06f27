/*
 * Shows a material-purchase request form inside ProcessChatActivity. The name is pre-filled with
 * the current user and the delivery time with the moment the view was created; a saved 物资采购 draft
 * for the room, read from preferences, overrides these. Tapping the delivery row opens a
 * DateTimePickerPopup over a half-transparent window, and the popup writes the chosen time into
 * deliveryText. Confirm requires network, non-empty fields and an approveState of "1" before
 * submitPurchase posts an insertFlowTable request. On success, the form is packed into a
 * ';;'-separated label,value string for the application's contact handler, and the activity's
 * sliding menu is toggled.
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
import cn.melvotra.td.utils.ToastUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class PurchasingFragment extends BaseFragment implements OnClickListener,OnLayoutChangeListener {
	private RelativeLayout backgroundLayout;
	private RelativeLayout headerLayout;//头部布局
	private RelativeLayout deliveryLayout; // 交付时间布局
	private RelativeLayout priceLayout;
	private TextView materialLabel; // 物资名称: 标签
	private TextView materialText; // 物资名称: 显示
	private TextView quantityLabel; // 数量: 标签
	private TextView quantityText; // 数量: 显示
	private TextView priceLabel; // 价格: 标签
	private TextView priceText; // 价格: 显示
	private TextView deliveryLabel; // 交付时间: 标签
	private TextView deliveryText; // 交付时间: 显示
	private TextView remarkLabel; // 备注: 标签
	private EditText remarkEdit; // 备注: 内容填写

	private Button confirmButton; // 确定按钮

	private View rootView;

	private String roomId;
	private String flowId;

	private ScrollView scrollView;
	private Date date = null;
	private DateFormat formatter = null;
	private DateTimePickerPopup popup = null;
	/**
	 * Keeps the window params from the last time the picker was opened.
	 */
	private WindowManager.LayoutParams attributes;
	private String createTime = null;
	private TextView nameLabel;
	private EditText nameEdit;
	private int keyboardThreshold = 0;
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard(EditText mEditText) {
		// The keyboard is hidden only while the input method reports itself active; the remark
		// field's token identifies the window.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive())
		{
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	@Override
	public void onSuccess(int statusCode, String response) {
		super.onSuccess(statusCode, response);
		// Only code 1 is handled, matching the first argument submitPurchase gives sendRequest.
		switch (statusCode) {
			case 1:
				Message message = new Message();
				message.what = 26;
				StringBuffer temp = new StringBuffer();
				// The delivery record uses the label 交付时间, the same label onCreateView looks for,
				// not the 交付日期 shown on screen.
				temp.append("考勤类型,物资采购;;")
						.append("人员信息,"+BaseApplication.app.getUserDisplayName()+";;")
						.append("时间,"+ createTime +";;")
						.append("姓名,"+nameEdit.getText().toString()+";;")
						.append("物资名称,"+materialText.getText().toString()+";;")
						.append("数量,"+quantityText.getText().toString()+";;")
						.append("价格,"+priceText.getText().toString()+";;")
						.append("交付时间,"+deliveryText.getText().toString()+";;")
						.append("原因," + remarkEdit.getText().toString());
				message.obj = temp.toString();
				Bundle data = new Bundle();
				data.putString("titleName", "物资采购_"+nameEdit.getText().toString());
				message.setData(data);
				BaseApplication.app.getContactHandler().sendMessage(message);
				// Toggles the static sliding menu on ProcessChatActivity, so that activity must
				// have set it.
				ProcessChatActivity.slidingMenu.toggle();
				break;
		}
	}
	/**
	 * 发送申请表单请求
	 */
	protected void submitPurchase(String mRoomId, String flowId, String formName, String userName, String chineseName, String material, String materialNum, String materialPrice, String deliveryDate, String remark)
	{
		// Prepares the base request state before the JSON body is built.
		super.prepareRequest();
		try
		{
			TypedJsonObject requestParams = new TypedJsonObject();
			// An empty or null mRoomId falls back to the hosting activity's roomId. The remark is
			// sent under the WorkContent key.
			requestParams.put("roomName", TextUtils.isEmpty(mRoomId)?((ProcessChatActivity)getActivity()).roomId:mRoomId);
			requestParams.put("flowId", flowId);
			requestParams.put("flowTableType", formName);
			requestParams.put("createUser", userName);
			requestParams.put("ChineseName", chineseName);
			requestParams.put("Material", material);
			requestParams.put("MaterialNum", materialNum);
			requestParams.put("MaterialPrice", materialPrice);
			requestParams.put("DeliveryDate", deliveryDate);
			requestParams.put("WorkContent", remark);
			sendRequest(1, "/workflow.action?", "insertFlowTable", requestParams.toString());
		}
		catch (JSONException e)
		{
			// A failing put skips sendRequest and shows nothing to the user.
			e.printStackTrace();
		}
	}
	@Override
	public void onFailure(int statusCode, String response) {
		super.onFailure(statusCode, response);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_confirm: // 点击确定按钮,发送申请表单请求
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					// All six fields are checked for emptiness only. Quantity and price are not
					// parsed as numbers, and the delivery time is not compared with anything.
					if(!TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(materialText.getText().toString()) && !TextUtils.isEmpty(quantityText.getText().toString()) && !TextUtils.isEmpty(priceText.getText().toString()) && !TextUtils.isEmpty(deliveryText.getText().toString()) && !TextUtils.isEmpty(remarkEdit.getText().toString())){
						// Only approveState "1" allows sending; otherwise a toast says the flow is
						// in progress.
						if(((ProcessChatActivity)getActivity()).approveState.equals("1")){
							submitPurchase(roomId, flowId, "物资采购", BaseApplication.app.getUserDisplayName(), nameEdit.getText().toString(), materialText.getText().toString(), quantityText.getText().toString(), priceText.getText().toString(), deliveryText.getText().toString(), remarkEdit.getText().toString());
						}else {
							ToastUtils.showShortToast("流程正在进行中，不能修改表单的内容!");
						}
					}else{
						ToastUtils.showShortToast("资料信息缺少，请补充完整!");
					}
				}else{
					ToastUtils.showShortToast("网络异常，请检查您的网络！");
				}
				// Runs after every outcome of the confirm branch, including the error toasts, not
				// before the checks.
				hideKeyboard(remarkEdit);
				break;

			// process_rl4 is the row held in deliveryLayout, and it opens the delivery-time picker.
			case R.id.process_rl4: // 交付时间
				hideKeyboard(remarkEdit);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try
				{
					// On a parse failure, date keeps its previous value, first set to the creation
					// time in onCreateView.
					date = sdf.parse(deliveryText.getText().toString());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				// The popup receives the time as yyyyMMddHHmmss, and deliveryText as the view it
				// writes into.
				popup = new DateTimePickerPopup(getActivity(),formatter.format(date),deliveryText);
				popup.setTouchable(true);
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setFocusable(true);
				// The same params object is stored in the field, given alpha 0.5 and pushed back
				// with setAttributes; no dimAmount is set in this branch.
				attributes = getActivity().getWindow().getAttributes();
				/* ======= 改变透明度 ======== */
				attributes.alpha = 0.5f;
				getActivity().getWindow().setAttributes(attributes);
				// view is the clicked row, so the anchor is that row; the popup is still centred
				// in the window.
				popup.showAtLocation((View) view.findViewById(R.id.process_rl4), Gravity.CENTER, 0, 0);
				// FLAG_DIM_BEHIND is set after showing the popup.
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				// The listener is given this fragment and attached after the popup is already
				// showing.
				popup.setOnDismissListener(new PurchasingDismissListener(this));
				break;
		}
	}

	/**
	 * 初始化ui
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.purchasing_fragment, null);
		date = new Date();
		// Fixed when the view is created. It is the default delivery time and the 时间 record sent
		// on success.
		createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		Bundle arguments = getArguments();
		// getArguments() must be non-null; a missing roomId disables draft restore and defers to
		// the activity's roomId on submit.
		roomId = arguments.getString("roomId");
		flowId = arguments.getString("flowId");
		backgroundLayout = (RelativeLayout)rootView.findViewById(R.id.process_rl_bg);
		scrollView = (ScrollView)rootView.findViewById(R.id.process_sv);
		headerLayout = (RelativeLayout)rootView.findViewById(R.id.process_rl0);
		nameLabel = (TextView)rootView.findViewById(R.id.overtime_name);
		nameEdit = (EditText)rootView.findViewById(R.id.et_overtime_name);
		materialLabel = (TextView)rootView.findViewById(R.id.start_time);
		materialText = (TextView)rootView.findViewById(R.id.tv_start_time);
		// Quantity and price start empty unless a draft fills them.
		quantityLabel = (TextView)rootView.findViewById(R.id.leave_time);
		quantityText = (TextView)rootView.findViewById(R.id.tv_leave_time);
		priceLabel = (TextView)rootView.findViewById(R.id.price);
		priceText = (TextView)rootView.findViewById(R.id.tv_price);
		deliveryLayout = (RelativeLayout)rootView.findViewById(R.id.process_rl4);
		deliveryLabel = (TextView)rootView.findViewById(R.id.delivery_date);
		deliveryText = (TextView)rootView.findViewById(R.id.tv_delivery_date);
		remarkLabel = (TextView)rootView.findViewById(R.id.tv_work_content);
		remarkEdit = (EditText)rootView.findViewById(R.id.et_work_content);
		priceLayout = (RelativeLayout)rootView.findViewById(R.id.process_rl7);
		confirmButton = (Button)rootView.findViewById(R.id.bt_confirm);

		backgroundLayout.addOnLayoutChangeListener(this);
		deliveryLayout.setOnClickListener(this);
		priceLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		nameEdit.setText(BaseApplication.app.getUserDisplayName());
		materialLabel.setText("物资名称");
		quantityLabel.setText("数量");
		priceLabel.setText("价格");
		deliveryLabel.setText("交付日期");
		deliveryText.setText(createTime);
		remarkLabel.setText("备注");
		remarkEdit.setHint("请输入备注内容");
		if(!TextUtils.isEmpty(roomId)){
			// The draft key is the room id followed by "s"; an empty string means there is no
			// draft.
			String data = PreferenceUtil.loadString(roomId+"s","");
			if(!TextUtils.isEmpty(data)){
				String[] itemlists = data.split(";;");
				for (int i = 0; i < itemlists.length; i++) {
					if(i==0){
						// Parsing stops unless the first record's value is 物资采购, so a draft of
						// another form type leaves the defaults in place.
						if(!itemlists[i].split(",")[1].equals("物资采购")){
							break;
						}
					}else if (i>2) {
						String property = itemlists[i].split(",")[0];
						if (property.equals("姓名")) {
							nameEdit.setText(itemlists[i].split(",", 2)[1]);
						}else if (property.equals("物资名称")) {
							materialText.setText(itemlists[i].split(",", 2)[1]);
						}else if (property.equals("数量")) {
							quantityText.setText(itemlists[i].split(",", 2)[1]);
						}else if (property.equals("价格")) {
							priceText.setText(itemlists[i].split(",", 2)[1]);
						}else if (property.equals("交付时间")) {
							deliveryText.setText(itemlists[i].split(",", 2)[1]);
						}else if (property.equals("原因")) {
							// The remark is restored from the 原因 record, the same label onSuccess
							// writes it under; the limit of 2 keeps commas in the value.
							remarkEdit.setText(itemlists[i].split(",", 2)[1]);
						}
					}
				}
			}
		}
		return rootView;
	}
	/**
	 * Registered on backgroundLayout in onCreateView; the empty body means a keyboard opening
	 * causes no scroll in this form.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

	}

}
