/*
 * Shows the members of a chat room or process group in a grid, drawing first on rows cached by
 * SelectPersonDao and then on a "selectRoomUsers" request whose reply (request code 2) is merged
 * into the cache before the grid and the member count are rebuilt. The room id comes from the
 * intent extras and falls back to the "roomId" preference whenever it is empty. processType "no"
 * marks the chat entry and "yes" the process entry, and each one shows different views and title
 * text. Replies for request codes 3 and 10 come back through onSuccess and onFailure. Removal
 * starts a 20-second timeout timer, and finish cancels every timer. onCreate must run loadData
 * before initListeners, and onResume reloads the members each time the screen returns.
 */
package cn.melvotra.td.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ChatInfoGridViewAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.chat.SelectPersonDao;
import cn.melvotra.td.data.ContactList;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.ListJoinUtils;
import cn.melvotra.td.utils.callback.ChatRoomManager;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ChatGroupActivity extends MyActivity implements View.OnClickListener {

	private RelativeLayout rootLayout;
	private GridView memberGrid;
	private RelativeLayout changeNumberLayout;
	private RelativeLayout changeNameLayout;
	private TextView groupNameView;
	private Button exitButton;
	private RelativeLayout leftLayout;
	private ImageView leftIcon;
	private TextView titleRightView;
	TextView titleView;
	TextView tempNumberView; //临时群组中显示该群组一共多少位相关人员
	View loadingView;
	TextView loadingTitleView;
	TextView loadingSubView;
	List members;
	ChatInfoGridViewAdapter adapter;
	/**
	 * Passed to every adapter built here. It is set to true only when the first stored member is
	 * the current user, and nothing here sets it back to false.
	 */
	boolean isAdmin = false;
	/**
	 * An empty value means every lookup reads the "roomId" preference instead.
	 */
	String roomId = "";
	private String roomName = "未设置";
	String processType = "";
	protected int mode = 1;
	/**
	 * Only timeoutTimer is created in this class, but finish cancels all three timers.
	 */
	Timer timeoutTimer;
	Timer addMemberTimer;
	Timer syncTimer;
	TimerTask timeoutTask;
	ChatRoomManager chatRoomManager;

	/**
	 * 功能描述：加载聊天室人员
	 */
	void loadMembers(String roomId) {
		// The cached grid appears before the network reply arrives. The code-2 reply then replaces
		// it.
		super.onRefresh();
		SelectPersonDao selectPersonDao = new SelectPersonDao(getApplicationContext());
		// 如果roomId不为空，就用这个roomId去查询
		if (!TextUtils.isEmpty(roomId)) {
			DebugLog.print("chatgroup.activity--" + roomId);
			// 先用数据库中的数据加载
			// 然后再根据roomId去查询最新的
			PreferenceUtil.saveString("roomId", roomId); // 将roomId保存在共享参数中
			List cached = selectPersonDao.queryByRoom(roomId);
			adapter = new ChatInfoGridViewAdapter(getApplicationContext(),
					cached, bitmapUtils, isAdmin);
			// The adapter field is always replaced, but the grid only receives it when the cache
			// has rows. With an empty cache the grid keeps whatever it showed before.
			if (cached.size() > 0) {
				memberGrid.setAdapter(adapter);
			}
		}
		// 如果roomId为空，则从共享参数中读取roomId,再用这个roomId去查询
		else {
			// 在共享参数中读取roomId
			String str = PreferenceUtil.loadString("roomId", "");
			List cached = selectPersonDao.queryByRoom(str);
			adapter = new ChatInfoGridViewAdapter(getApplicationContext(),
					cached, bitmapUtils, isAdmin);
			if (cached.size() > 0) {
				memberGrid.setAdapter(adapter);
			}
		}
		try {
			// 查询聊天室成员
			TypedJsonObject requestParams = new TypedJsonObject();
			requestParams.put("compId",
					UserSessionApplication.appInstance.getCompId());
			// roomId为空时从共享参数中读取
			if (!TextUtils.isEmpty(roomId)) {
				requestParams.put("roomName", roomId);
			} else {
				requestParams.put("roomName",
						PreferenceUtil.loadString("roomId", ""));
			}
			// 此时判断入口
			// processType.equals("no")，说明是聊天入口，类型是1
			if (processType.equals("no")) {
				// If processType is neither "no" nor "yes", no "type" field is sent.
				requestParams.put("type", "1");
			}
			// processType.equals("yes")，说明是流程入口，类型是2
			else if (processType.equals("yes")) {
				requestParams.put("type", "2");
			}
			// Request code 2 routes the reply to case 2 of onSuccess, or to onFailure, which only
			// hides the dialog.
			sendRequest(2, "/chat.action?", "selectRoomUsers",
					requestParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// 请求网络结束，同时就隐藏对话框
		DialogUtils.hideDialog();
	}

	@Override
	public void onSuccess(int requestCode, final String jsonResult) {
		super.onSuccess(requestCode, jsonResult);
		switch (requestCode) {
		case 10: // 添加成员成功
			DebugLog.print("用户提交到数据库成功");
			// Reloading shows the cached rows and sends a fresh code-2 request, so new members
			// appear once that reply arrives.
			loadMembers(roomId);
			handler.sendEmptyMessage(10);
			break;
		case 3: // 踢人操作成功 
			DebugLog.print("成功踢人操作");
			SelectPersonDao selectPersonDao2 = new SelectPersonDao(getApplicationContext());
			// The deleted ids are whatever removeMembers' caller left in the "userIds" preference.
			// This uses the roomId field directly, with no preference fallback.
			selectPersonDao2.deleteByRoomAndUser(roomId, PreferenceUtil.loadString("userIds", ""));
			List containRemove = selectPersonDao2.queryByRoom(roomId);
			adapter.setDataList(containRemove);
			adapter.notifyDataSetChanged();
			loadingView.setVisibility(View.GONE);
			//更新群组成员人数显示
			if(processType.equals("no"))
				titleView.setText("聊天信息"+" (" + containRemove.size() + ")");
			else {
				titleView.setText("流程信息 ");
				tempNumberView.setText("共有"+containRemove.size()+"位相关人员");
			}
			//清空先前保存的信息
			PreferenceUtil.saveString("userIds", "");
			PreferenceUtil.saveString("userName", "");
			break;
		case 2:  //请求查询聊天室中结果集
			ContactList contactlist = new ContactList();
			//解析得到的聊天室成员列表
			contactlist.parseContacts(jsonResult);
			// The selected users are cleared before the new list is stored, so the name join in
			// the loop below reads only the members of this response.
			BaseApplication.getSelectedUsers().clear(); // 清除之前保存的联系人
			BaseApplication.app.setSelectedUsers(contactlist.getContacts()); // 保存联系人到Application

			members = contactlist.getContacts();
			List<ApprovalItem> contactinfos = members;
			String attendancenote = "";
			SelectPersonDao selectPersonDao = new SelectPersonDao(getApplicationContext());
			// Each member's note is its own attendance note if one is present. Otherwise it is
			// every selected user's name joined together.
			for (int i = 0; i < contactinfos.size(); i++) {
				ApprovalItem contactinfo = contactinfos.get(i);
				if (contactinfo != null && contactinfo.getAttendanceNote() != null && contactinfo.getAttendanceNote().length() > 0) {
					attendancenote = contactinfo.getAttendanceNote();
				} else {
					attendancenote = ListJoinUtils.joinNames(BaseApplication.getSelectedUsers());
				}
				if(!TextUtils.isEmpty(roomId)){
					selectPersonDao.queryByRoom(roomId).size();
					//判断查询出的集合不为空，有这个人员信息
					List existing = selectPersonDao.queryByRoomAndUser(roomId, contactinfo.getUserCode());
					if (existing.size()>0) {
						selectPersonDao.update(roomId, contactinfo.getUserCode(), members.size()+"", attendancenote, contactinfo);
					} else {
						selectPersonDao.insert(contactinfo, roomId, members.size()+"", attendancenote+"");
					}
				} else {
					List existing = selectPersonDao.queryByRoomAndUser(PreferenceUtil.loadString("roomId", ""), contactinfo.getUserCode());
					if(existing.size() > 0)
						selectPersonDao.update(PreferenceUtil.loadString("roomId", ""), contactinfo.getUserCode(), members.size()+"", attendancenote, contactinfo);
					else 
						selectPersonDao.insert(contactinfo, PreferenceUtil.loadString("roomId", ""), members.size()+"", attendancenote+"");
				}
			}
			// Rows of members who are no longer in the server's list (they left or were removed)
			// are deleted, so the grid and the count show only the current members.
			String room = !TextUtils.isEmpty(roomId) ? roomId : PreferenceUtil.loadString("roomId", "");
			// Example: if the cache holds A, B and C and the server lists A and C, only B's row is
			// deleted.
			List stored = selectPersonDao.queryByRoom(room);
			for (int i = 0; i < stored.size(); i++) {
				String code = ((ApprovalItem) stored.get(i)).getUserCode();
				boolean listed = false;
				for (int j = 0; j < contactinfos.size(); j++) {
					listed = listed || code.equals(contactinfos.get(j).getUserCode());
				}
				if (!listed) {
					selectPersonDao.deleteByRoomAndUser(room, code);
				}
			}
			//插入或更新之后重新从数据库查询
			if(!TextUtils.isEmpty(roomId)){
				//根据roomId从数据库中查出聊天人员信息
				members = selectPersonDao.queryByRoom(roomId);
			} else {
				members = selectPersonDao.queryByRoom(PreferenceUtil.loadString("roomId", ""));
			}
			DebugLog.print("选择人员页面插入或者更新结束之后，查出来的集合大小为：==="+members.size());
			//判断当前人员是否是管理员（第一个链表中的成员就是管理员）；没有成员时无管理员
			if(members.size() > 0 && ((ApprovalItem) members.get(0)).getUserCode().equals(UserSessionApplication.appInstance.getCurrentUserId())){
				isAdmin = true;
				PreferenceUtil.saveString("isAdminUserId", ((ApprovalItem) members.get(0)).getUserCode());
			}
			// The adapter is rebuilt rather than refreshed so it receives the newly computed
			// isAdmin.
			adapter = new ChatInfoGridViewAdapter(getApplicationContext(), members, bitmapUtils, isAdmin);
			memberGrid.setAdapter(adapter);
			
			if(processType.equals("no")) {
				titleView.setText("聊天信息"+" (" + members.size() + ")");
			} else {
				titleView.setText("流程信息 ");
				tempNumberView.setText("共有"+members.size()+"位相关人员");
			}
			DialogUtils.hideDialog();
			
			break;

		default:
			break;
		}
	}

	/**
	 * The ids and names sent come from the "userIds" and "userName" preferences, not from the
	 * argument.
	 */
	public void removeMembers(String userCodes) {
		Message removeMember = new Message();
		// what is set to 8 only when the target screen for this entry type exists. In every other
		// case the message is never sent.
		if(BaseApplication.chatActivity != null && processType.equals("no")) {
			removeMember.what = 8;
		} else if(BaseApplication.processChatActivity != null && processType.equals("yes")) {
			removeMember.what = 8;
		}
		Bundle data = new Bundle();
		data.putString("userIds", PreferenceUtil.loadString("userIds", "")); //所要删除人员的id集合
		data.putString("userName", PreferenceUtil.loadString("userName", "")); //所要删除人员的名字集合
		removeMember.setData(data);
		// The chat entry notifies the group handler, and the process entry notifies the contact
		// handler.
		if(BaseApplication.chatActivity != null && processType.equals("no")) {
			BaseApplication.app.getGroupHandler().sendMessage(removeMember);
		} else if(BaseApplication.processChatActivity != null && processType.equals("yes")) {
			BaseApplication.app.getContactHandler().sendMessage(removeMember);
		}
		 //群主  删除群成员
		loadingView.setVisibility(View.VISIBLE);
		loadingTitleView.setText("正在移除");
		loadingSubView.setText("参与人");
		// 20秒内未完成移除则超时; a removal still pending gives up its own timer first
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		timeoutTask = new RemoveMemberTimeoutTask(this); 
		timeoutTimer = new Timer();
		// The task fires once, 20000 ms after scheduling.
		timeoutTimer.schedule(timeoutTask, 20000L);
	}
	
	public void addMembers(String userIds, int pos, String description) {
		try {
			TypedJsonObject requestParams = new TypedJsonObject();
			requestParams.put("compId",
					BaseApplication.app.getCompId());
			DebugLog.print("roomId========" + roomId);
			requestParams.put("roomName",
					roomId);
			requestParams.put("userIds",
					userIds);
			requestParams.put("description",
					description);
			// Request code 10 leads to onSuccess case 10, which reloads members, or to onFailure,
			// which shows a toast.
			sendRequest(10,
					"/chat.action?", "createChatUserRel",
					requestParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否连网
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Activity context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if (ni != null && ni.length > 0) {
				for (int i = 0; i < ni.length; i++) {
					NetworkInfo n = ni[i];
					System.out.println(i + "===状态===" + n.getState());
					System.out.println(i + "===类型===" + n.getTypeName());
					if (n.getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * onCreate registers this handler with the application, and case 10 of onSuccess sends it
	 * message 10.
	 */
	Handler handler = new ChatGroupHandler(this);
	
	@Override
	public void onFailure(int requestCode, String errorResult) {
		super.onFailure(requestCode, errorResult);
		switch (requestCode) {
		case 2:
			// On failure the cached grid from loadMembers stays on screen.
			DialogUtils.hideDialog();
			break;
		case 3: 
			loadingView.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "移除人员失败，请检查网络！", Toast.LENGTH_SHORT).show();
			break;
		case 10:
			loadingView.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "添加人员失败，请检查网络！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initListeners() {
		// The views found here are used by loadMembers and onSuccess, so this must run in onCreate
		// before onResume triggers loading.
		rootLayout = (RelativeLayout) findViewById(R.id.public_rl_bg);
		memberGrid = (GridView) findViewById(R.id.chat_group_info_grid);
		changeNumberLayout = (RelativeLayout) findViewById(R.id.chat_group_info_re_change_number);
		tempNumberView = (TextView) findViewById(R.id.chat_group_info_tv_temp_number);
		changeNameLayout = (RelativeLayout) findViewById(R.id.chat_group_info_re_change_groupname);
		groupNameView = (TextView) findViewById(R.id.chat_group_info_tv_groupname);
		loadingView = findViewById(R.id.login1_dialog_load);
		loadingTitleView = (TextView) findViewById(R.id.public_tv1);
		loadingSubView = (TextView) findViewById(R.id.public_tv2);
		exitButton = (Button) findViewById(R.id.chat_group_info_btn_exit_grp);
		exitButton.setOnClickListener(this);
		changeNameLayout.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
		// The chat entry shows rename and exit. The process entry shows only the member total.
		if (processType.equals("no")) {
			changeNumberLayout.setVisibility(View.GONE);
			changeNameLayout.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.VISIBLE);
		} else {   //流程入口进来，只显示相关人员总数目
			changeNumberLayout.setVisibility(View.VISIBLE);
			// This is a first count taken from the selected users. The code-2 reply later replaces
			// it with the stored count.
			tempNumberView.setText("共有"+BaseApplication.getSelectedUsers().size()+"位相关人员");
			changeNameLayout.setVisibility(View.GONE);
			exitButton.setVisibility(View.GONE);
		}
		// Touches on the grid are handed to DeleteModeTouchListener, which receives this activity.
		memberGrid.setOnTouchListener(new DeleteModeTouchListener(this));
	}

	@Override
	protected void initViews() {
		super.initViews();
		DebugLog.print("---------------"+roomId);
		// Because onResume calls this, every return to the screen shows the cache again and sends
		// a new request.
		loadMembers(roomId); // 在chatgroup页面加载聊天成员信息
	}

	@Override
	protected void loadData() {
		super.loadData();
		// titleView is found here, so loadData has to run before any reply updates the title.
		leftLayout = (RelativeLayout) findViewById(R.id.me_other_rl_left);
		leftIcon = (ImageView) findViewById(R.id.me_other_iv_title_left);
		titleView = (TextView) findViewById(R.id.me_other_tv_title_left);
		titleRightView = (TextView) findViewById(R.id.me_other_tv_title_right);
		leftLayout.setOnClickListener(this);
		leftIcon.setOnClickListener(this);
		titleRightView.setVisibility(View.GONE);
		SelectPersonDao selectPersonDao = new SelectPersonDao(getApplicationContext());
		// With a known room the count comes from the cache, and without one it comes from the
		// selected users. The process entry with no room id leaves the title unchanged.
		if(!TextUtils.isEmpty(roomId) && processType.equals("no")) {
			List<ApprovalItem> members_count = selectPersonDao.queryByRoom(roomId);
			titleView.setText("聊天信息"+" (" + members_count.size() + ")");
		} else if (TextUtils.isEmpty(roomId) && processType.equals("no")) {
			titleView.setText("聊天信息"+" (" + BaseApplication.getSelectedUsers().size() + ")");
		} else if (!TextUtils.isEmpty(roomId) && processType.equals("yes")) {
			titleView.setText("流程信息 ");
		}
	}

	@Override
	public void finish() {
		DebugLog.print("finish个人资料页面");
		super.finish();
		// Timer.cancel drops scheduled tasks, so no timer task runs after the screen has closed.
		if (addMemberTimer != null) {
			addMemberTimer.cancel();
		}
		if (syncTimer != null) {
			syncTimer.cancel();
		}
		if(timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		//重写动画效果 代码里
		overridePendingTransition(R.drawable.in_form_left, R.drawable.in_form_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			// Request code 7 is the rename screen started in onClick. Its new name is shown only
			// when it returns result code 1.
			if (requestCode == 7 && data != null) {
				// 获取由UpGroupNameActivity 返回的新群组名
				String groupname = data.getStringExtra("newName");
				groupNameView.setText(groupname);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.me_other_rl_left:
		case R.id.me_other_iv_title_left:
			finish();
			break;
		case R.id.chat_group_info_re_change_groupname: 
			intent = new Intent(this, UpGroupNameActivity.class);
			// With no room id, the rename screen gets the room saved in the preference.
			if (!TextUtils.isEmpty(roomId)) {
				intent.putExtra("roomId", roomId);
				intent.putExtra("name", groupNameView.getText().toString());
			} else {
				intent.putExtra("roomId", PreferenceUtil.loadString("roomId", ""));
				intent.putExtra("name", groupNameView.getText().toString());
			}
			startActivityForResult(intent, 7);
			break;
		case R.id.chat_group_info_btn_exit_grp: //点击退出聊天
			// Only confirming runs exitConfirmListener. Cancelling passes null.
			DialogUtils.showExitSignDialog(
					this, "", 
					"确定退出聊天？",
					"取消","确定", 
					false, exitConfirmListener, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_group_info_activity);
		// 设置全局变量Application
		BaseApplication.chatGroupActivity = this;
		BaseApplication.app.setMessageHandler(handler);
		if (getIntent().getExtras() != null) {
			roomId = getIntent().getExtras().getString("roomId");
			roomName = getIntent().getExtras().getString("roomName");
			processType = getIntent().getExtras().getString("processType");
		}
		loadData(); // 加载页面中的一些全局变量数据（如头部信息等）
		initListeners(); // 页面正常加载响应之后，注册了一些监听事件
		// onResume may later replace this name with the current user's stored note.
		groupNameView.setText(roomName);
		// 显示等待对话框
		DialogUtils.showWaitDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initViews();
		SelectPersonDao selectPersonDao = new SelectPersonDao(getApplicationContext());    
		// The current user's own rows are read using the roomId field, with no preference
		// fallback. Each row overwrites the name, so the last row wins, and with no rows the name
		// is left unchanged.
		List ownRows = selectPersonDao.queryByRoomAndUser(roomId, UserSessionApplication.appInstance.getCurrentUserId());
		for(int j = 0; j<ownRows.size(); j++) {
			ApprovalItem personinfo = (ApprovalItem) ownRows.get(j);
			if(!TextUtils.isEmpty(personinfo.getAttendanceNote()))
				groupNameView.setText(personinfo.getAttendanceNote());
			else 
				groupNameView.setText("未命名");
		}
	}

	/**
	 * 聊天所使用的确认取消对话框的监听器
	 */
	View.OnClickListener exitConfirmListener = new ExitGroupClickListener(this);
}
