/*
 * Shows one chat partner, passed as a serialized ApprovalItem in the "user" extra, with an avatar
 * and a name. Tapping the avatar opens that person's profile. Tapping the add icon opens person
 * selection with CHATTYPE "0" and closes this screen. onCreate runs loadData before initListeners,
 * so the views exist before listeners are attached, and it copies any "roomId" extra into the
 * preference of the same name.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.ui.view.RoundImageView;
import cn.melvotra.td.utils.log.DebugLog;

public class ChatInfoActivity extends MyActivity implements View.OnClickListener {

	private RelativeLayout leftLayout;
	private ImageView leftIcon;
	private TextView titleView;
	private TextView titleRightView;
	private RoundImageView avatarView;
	private RoundImageView addAvatarView;
	private TextView usernameView;
	private String roomId;
	/**
	 * Stays null when the intent has no "user" extra. onResume then leaves the avatar and name
	 * unset.
	 */
	private ApprovalItem chatUser = null;

	@Override
	protected void initListeners() {
		avatarView = (RoundImageView) findViewById(R.id.chat_info_iv_avatar);
		addAvatarView = (RoundImageView) findViewById(R.id.chat_info_iv_addavatar);
		usernameView = (TextView) findViewById(R.id.chat_info_tv_username);
		avatarView.setOnClickListener(this);
		addAvatarView.setOnClickListener(this);
		// Reading the user here means it is ready before onResume displays it.
		chatUser = (ApprovalItem) getIntent().getSerializableExtra("user");
	}

	@Override
	protected void loadData() {
		super.loadData();
		leftLayout = (RelativeLayout) findViewById(R.id.me_other_rl_left);
		leftIcon = (ImageView) findViewById(R.id.me_other_iv_title_left);
		titleView = (TextView) findViewById(R.id.me_other_tv_title_left);
		titleRightView = (TextView) findViewById(R.id.me_other_tv_title_right);
		leftLayout.setOnClickListener(this);
		leftIcon.setOnClickListener(this);
		titleRightView.setVisibility(View.GONE);
		titleView.setText("聊天信息");
	}

	@Override
	public void finish() {
		DebugLog.print("finish个人资料页面");
		super.finish();
		overridePendingTransition(R.drawable.in_form_left,
				R.drawable.in_form_right);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.me_other_rl_left:
		case R.id.me_other_iv_title_left:
			finish();
			break;
		case R.id.chat_info_iv_avatar: // 个人头像点击事件
			intent = new Intent(this, PersonalInfoActivity.class);
			intent.putExtra("user", chatUser);
			overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			startActivity(intent);
			break;
		case R.id.chat_info_iv_addavatar: // 添加聊天成员点击事件
			intent = new Intent(this, SelectPersonActivity.class);
			intent.putExtra("user", chatUser);
			// The person-selection screen receives the same user along with chat type "0".
			intent.putExtra("CHATTYPE", "0");
			overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			startActivity(intent);
			// This screen closes right after starting selection, so going back from selection does
			// not return here.
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_info_activity);
		loadData();
		initListeners();
		// 设置全局变量Application
		BaseApplication.chatInfoActivity = this;
		if (getIntent().getExtras() != null) {
			roomId = getIntent().getExtras().getString("roomId");
			// Storing the id lets code that reads the "roomId" preference find this room.
			PreferenceUtil.saveString("roomId", roomId);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The name view shows the position field, and the avatar URL is the server URL plus
		// "/tdoaFile/" plus the comment field.
		if (chatUser != null && !TextUtils.isEmpty(chatUser.getPosition())) {
			usernameView.setText(chatUser.getPosition());
			bitmapUtils.display(avatarView, RequestManager.serverUrl() + "/tdoaFile/" + chatUser.getComment());
		}
	}
}
