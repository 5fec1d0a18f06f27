/*
 * Shows the profile of a contact passed in the intent as "user" and offers chat, SMS, call and
 * email actions. Its fields are reused for display: getPosition is the name, getUserName the
 * number and email address, getApproverName the phone, getComment the avatar file and
 * getDepartment the sex icon. The send button first closes any open chat screens. It then reuses a
 * cached one-to-one room, or asks the server through createChatRoom and opens ChatActivity from
 * the reply in onSuccess. onCreate runs loadData, then initListeners, which reads the user that
 * onResume later displays.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.chat.OfficeDao;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.model.ApprovalRecord;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.net.TypedJsonArray;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.List;

import org.json.JSONException;

public class PersonalInfoActivity extends MyActivity implements View.OnClickListener {
	private ImageView headImage;
	private TextView nameText;
	private TextView phoneText;
	private TextView tdNumberText;
	private ImageView sexImage;
	private Button sendButton;
	private ImageButton smsButton;
	private ImageButton phoneButton;
	private ImageButton emailButton;
	private RelativeLayout titleBar;
	private RelativeLayout titleLeftLayout;
	private ImageView titleLeftIcon;
	private TextView titleLeftText;
	private TextView titleRightText;
	/**
	 * Read from the intent in initListeners; a missing extra makes every later use throw.
	 */
	private ApprovalItem user = null;
	private String[] emailRecipients;

	/**
	 * Sends request type 1; the reply is handled in onSuccess case 1.
	 */
	private void createChatRoom(String userId1, String userId2) {
		try {
			TypedJsonObject jsonObject = new TypedJsonObject();
			jsonObject.put("userId1", userId1);
			jsonObject.put("userId2", userId2);
			sendRequest(1, "/chat.action?", "selectRoomNameByUserId",
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		DebugLog.print("PersonalInfoActivity执行了断网失败操作==");
		// Skips the dialog when the activity is already closing, since a dialog cannot be shown on
		// a finishing window.
		if(!this.isFinishing())
		{
			DialogUtils.showNoCancelDialog(this, "网络异常,请检查网络", "");
		}
	}

	@Override
	public void onSuccess(int type, String result) {
		super.onSuccess(type, result);
		switch (type) {
		case 1:
			try {
				// Takes NAME from the first list entry; an empty list (no chat yet) counts as an
				// empty NAME. A JSONException is only printed, and then no chat opens.
				TypedJsonArray list = new TypedJsonObject(result).getTypedJsonArray("list");
				String roomId = list.length() == 0 ? "" : list.getTypedJsonObject(0).getString("NAME");
				Intent intent = new Intent(PersonalInfoActivity.this,
						ChatActivity.class);
				intent.putExtra("user", user);
				if (!TextUtils.isEmpty(roomId)) {
					DebugLog.print("PersonalInfoActivity执行了加入会议室");
					intent.putExtra("roomId", roomId);
					intent.putExtra("state", 2);
				} else {
					DebugLog.print("PersonalInfoActivity执行了创建并加入会议室");
					intent.putExtra("roomId", "");
					intent.putExtra("state", 3);
				}
				// roomNumber carries getPosition, the value shown as the contact's name.
				intent.putExtra("roomNumber", user.getPosition());
				intent.putExtra("CHATTYPE", "0");
				intent.putExtra("way", 1);
				overridePendingTransition(R.drawable.out_of_right,
						R.drawable.out_of_left);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		default:
			break;
		}
	}

	@Override
	public void onFailure(int type, String result) {
		super.onFailure(type, result);
		// Only the room lookup (type 1) shows the network dialog.
		switch (type) {
		case 1:
			DebugLog.print("PersonalInfoActivity执行了断网失败操作");
			DialogUtils.showNoCancelDialog(this, "网络异常,请检查网络", "");
			break;
		default:
			break;
		}
	}

	@Override
	protected void initListeners() {
		headImage = (ImageView) findViewById(R.id.personal_info_iv_head);
		headImage.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.personal_info_tv_name);
		sexImage = (ImageView) findViewById(R.id.personal_info_iv_sex);
		phoneText = (TextView) findViewById(R.id.personal_info_tv_phone_number);
		tdNumberText = (TextView) findViewById(R.id.personal_info_tv_td_number);
		smsButton = (ImageButton) findViewById(R.id.personal_info_ib_sms);
		phoneButton = (ImageButton) findViewById(R.id.personal_info_ib_phone);
		emailButton = (ImageButton) findViewById(R.id.personal_info_ib_email);
		sendButton = (Button) findViewById(R.id.personal_info_bt_send);
		sendButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		user = (ApprovalItem) getIntent().getSerializableExtra("user");
		// Hides chat for one's own profile. getUserCode must not be null here.
		if (user.getUserCode().equals(UserSessionApplication.appInstance.getCurrentUserId())) {
			sendButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets up the title bar: white background, back area clickable, right text hidden.
	 */
	@Override
	protected void loadData() {
		super.loadData();
		titleBar = (RelativeLayout) findViewById(R.id.me_rl_bg);
		titleLeftLayout = (RelativeLayout) findViewById(R.id.me_rl_left);
		titleLeftIcon = (ImageView) findViewById(R.id.me_iv_title_left);
		titleLeftText = (TextView) findViewById(R.id.me_tv_title_left);
		titleRightText = (TextView) findViewById(R.id.me_tv_title_right);
		titleLeftLayout.setOnClickListener(this);

		titleRightText.setVisibility(View.GONE);
		titleBar.setBackgroundColor(getResources()
				.getColor(R.color.public_white));
		titleLeftText.setText("个人资料");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_rl_left:
			finish();
			break;
		case R.id.personal_info_iv_head:
			Intent intent2 = new Intent(this, ZoomImgActivity.class);
			// The avatar file name is passed as-is; the full URL is built only in onResume.
			intent2.putExtra("imgUrl", user.getComment());
			startActivity(intent2);
			break;
		case R.id.personal_info_bt_send:
			// Finishes any chat screens still held in BaseApplication's static fields before a new
			// chat is opened.
			if (BaseApplication.chatActivity != null) {
				BaseApplication.chatActivity.finish();
			}
			if (BaseApplication.processChatActivity != null) {
				BaseApplication.processChatActivity.finish();
			}
			if (BaseApplication.chatInfoActivity != null) {
				BaseApplication.chatInfoActivity.finish();
			}
			if (BaseApplication.chatGroupActivity != null) {
				BaseApplication.chatGroupActivity.finish();
			}
			OfficeDao dao = new OfficeDao(getApplicationContext());
			// A cached one-to-one chat (type "0") between the current user id and this user is
			// reused directly. This skips the server request and closes this screen. Without one,
			// the server is asked for the room.
			List list = dao.queryByChat("0", UserSessionApplication.appInstance.getCurrentUserId(), user.getUserCode());
			if(list.size() > 0)
			{
				Intent intent = new Intent(PersonalInfoActivity.this,
						ChatActivity.class);
				intent.putExtra("user", user);
				DebugLog.print("PersonalInfoActivity执行了加入会议室");
				// Cached chat rows come back as ApprovalRecord; only the first row's room id is
				// used.
				ApprovalRecord record = (ApprovalRecord)list.get(0);
				intent.putExtra("roomId", record.getRoomId());
				intent.putExtra("state", 2);
				intent.putExtra("roomNumber", user.getPosition());
				intent.putExtra("CHATTYPE", "0");
				intent.putExtra("way", 1);
				overridePendingTransition(R.drawable.out_of_right,
						R.drawable.out_of_left);
				startActivity(intent);
				finish();
			}else
			{
				createChatRoom(UserSessionApplication.appInstance.getCurrentUserId(), user.getUserCode());
			}
			break;
		case R.id.personal_info_ib_sms:
			// Messaging and dialling are skipped when the phone value is empty or the "未设置"
			// placeholder that onResume also shows.
			if (!TextUtils.isEmpty(user.getApproverName())
					&& !user.getApproverName().equals("未设置")) {
				Uri uri = Uri.parse("smsto:" + user.getApproverName());
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
			}
			break;
		case R.id.personal_info_ib_phone:
			if (!TextUtils.isEmpty(user.getApproverName())
					&& !user.getApproverName().equals("未设置")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + user.getApproverName()));
				// NEW_TASK makes the dialer open in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.personal_info_ib_email:
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			// The address comes from getUserName, the value shown as the number; the chooser lets
			// the user pick a mail app.
			emailRecipients = new String[] { user.getUserName() };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					emailRecipients);
			startActivity(Intent.createChooser(emailIntent, "请选择邮件发送软件"));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_activity);
		// Registers this screen in BaseApplication so other code can reach it.
		BaseApplication.personalInfoActivity = this;
		// loadData runs before initListeners, and both finish before the first onResume reads
		// user.
		loadData();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Builds the avatar URL as the server URL + "/tdoaFile/" + the file name from getComment.
		bitmapUtils.display(headImage, RequestManager.serverUrl() + "/tdoaFile/"+user.getComment());
		if (!TextUtils.isEmpty(user.getApproverName())
				&& !user.getApproverName().equals("未设置")) {
			phoneText.setText(user.getApproverName());
		} else {
			// With no phone the placeholder text is shown and the phone and SMS buttons get
			// greyed-out images; their click handlers check the same condition.
			phoneText.setText("未设置");
			phoneButton.setBackground(getResources().getDrawable(
					R.drawable.personal_info_icon_phone_noclick));
			smsButton.setBackground(getResources().getDrawable(
					R.drawable.personal_info_icon_sms_noclick));
		}
		nameText.setText(user.getPosition());
		tdNumberText.setText(user.getUserName());
		// "1" and any unknown value show the boy icon; only "0" shows the girl icon. A null
		// department throws.
		if (user.getDepartment().equals("1")) {
			sexImage.setImageResource(R.drawable.sex_boy);
		} else if (user.getDepartment().equals("0")) {
			sexImage.setImageResource(R.drawable.sex_girl);
		} else {
			sexImage.setImageResource(R.drawable.sex_boy);
		}
	}
}
