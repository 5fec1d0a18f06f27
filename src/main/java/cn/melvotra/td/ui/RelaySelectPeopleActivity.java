/*
 * Lets the user pick colleagues to relay a message to, and returns that pick to RelayMsgActivity.
 * onCreate builds the title bar in loadData, then initListeners shows a wait dialog, reads the
 * intent extras, finds the views and calls showContacts, which lists the company contacts cached
 * by ContactDao. An empty cache sends request 1, and onSuccess merges the returned users into the
 * database before listing them; onFailure and onFinish close the dialog with a toast. The confirm
 * button copies the application-wide selected users into its relay users before setting the
 * result, while a response to request 3 instead returns an existing room id.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.HorizontalListAdapter;
import cn.melvotra.td.adapter.SelectPersonAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.data.UserInfoModel;
import cn.melvotra.td.dao.chat.ContactDao;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.view.HorizontalListView;
import cn.melvotra.td.ui.view.SelectPersonSideBarView;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.callback.ChatRoomManager;
import cn.melvotra.td.utils.callback.MessageListener;
import cn.melvotra.td.utils.callback.RoomReadyListener;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;

public class RelaySelectPeopleActivity extends MyActivity implements View.OnClickListener, RoomReadyListener, MessageListener{
	private RelativeLayout rootLayout;
	private RelativeLayout leftLayout;
	private TextView titleLeftText;
	private ImageView leftIcon;
	TextView rightButton;
	private String chatType;
	private TextView titleView;
	private TextView subtitleView;
	View loadingView;
	Timer timeoutTimer;
	private ChatRoomManager chatRoomManager;
	private ApprovalItem currentUser = null;
	Timer delayTimer;
	private String roomId;

	public ListView contactListView;

	/**
	 * Contacts of the current company as read from ContactDao, with the signed-in user taken out;
	 * the adapter is built over this list.
	 */
	private List contacts;
	private List roomMembers;

	/**
	 * Handed to the application in initListeners so that code outside this activity can post
	 * messages to this screen.
	 */
	public Handler handler = new RelaySelectPeopleHandler(this);
	public static List userList = new ArrayList();
	private SelectPersonSideBarView sideBar;
	private TextView dialogText;
	private SelectPersonAdapter adapter;

	HorizontalListAdapter defaultAdapter;
	HorizontalListView colleagueListView;

	/**
	 * Shows the cached contacts for the current company id. A null or empty cache starts a network
	 * sync instead, and the wait dialog stays up until that request answers.
	 */
	private void showContacts(List roomMembers) {// 展示
		ContactDao contactDao = new ContactDao(this);
		contacts = contactDao
				.findByCompId(UserSessionApplication.appInstance.getCompId());
		if (contacts != null && contacts.size() != 0) {
			DialogUtils.hideDialog();
			// 从列表中去掉当前用户
			for(int i = 0 ; i < contacts.size(); i++){
				// Only the first entry whose user code equals the current user id is removed.
				// Breaking right after remove() avoids skipping the element that shifts into index
				// i.
				ApprovalItem item = (ApprovalItem)contacts.get(i);
				if(item.getUserCode().equals(UserSessionApplication.appInstance.getCurrentUserId())){
					contacts.remove(i);
					break;
				}
			}
			// roomMembers here is the parameter, not the field; bitmapUtils comes from the base
			// activity, and the list view is passed so the adapter has the view it fills.
			adapter = new SelectPersonAdapter(this, contacts, roomMembers,
					bitmapUtils, contactListView);
			contactListView.setAdapter(adapter);
		} else {
			requestContacts();
		}
	}

	/**
	 * Request id 1 is the value onSuccess switches on. compId falls back to the saved "compId"
	 * preference when the session company id is empty.
	 */
	protected void requestContacts() {// 同步通讯录
		super.onRefresh();//开始请求
		try {
			TypedJsonObject request = new TypedJsonObject();
			if(!TextUtils.isEmpty(UserSessionApplication.appInstance.getCompId()))
				request.put("compId",
						UserSessionApplication.appInstance.getCompId());
			else
				request.put("compId",PreferenceUtil.loadString("compId", ""));
			request.put("updateTime", "0");
			sendRequest(1, "/contacts.action?", "searchColleague",
					request.toString());
		} catch (JSONException e) {
			// A JSON error while building the request is only printed, so no request goes out and
			// nothing in this method hides the wait dialog.
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(int method, String response) {
		super.onSuccess(method, response);
		// The launching intent is reused as the result intent, so the extras set in case 3 go back
		// together with the ones it arrived with.
		Intent intent = this.getIntent();
		switch (method) {
		case 1: { // 通讯录
			try {
				UserInfoModel userInfo = new UserInfoModel();
				userInfo.parseUserInfo(response);
				List cUsers = userInfo.getUsers();
				ContactDao contactDao = new ContactDao(this);
				// Each returned user is updated or inserted by company id plus user code. The list
				// is then reread from the database, so the screen shows the merged cache and not
				// just the response. Any isUpdate other than "1" leaves the list unchanged and
				// shows the load-failure toast.
				if (userInfo.getIsUpdate().equals("1")) {
					for (int i = 0; i < cUsers.size(); i++) {
						ApprovalItem user = (ApprovalItem) cUsers.get(i);
						// Only the count of matches matters: any number above zero means the user
						// is already cached and is updated in place.
						int size = contactDao.findByCompIdAndUserId(
								UserSessionApplication.appInstance.getCompId(),
								user.getUserCode()).size();
						if (size > 0) {
							contactDao.update(
									UserSessionApplication.appInstance.getCompId(),
									user.getUserCode(), user);
						} else {
							contactDao.insert(user);
						}
					}
					contacts = contactDao.findByCompId( UserSessionApplication.appInstance.getCompId());
					DialogUtils.hideDialog();
					// Same single removal as in showContacts, needed again because the reread list
					// comes from the database, which still holds the signed-in user.
					for (int i = 0; i < contacts.size(); i++) {
						if (((ApprovalItem) contacts.get(i)).getUserCode().equals(UserSessionApplication.appInstance.getCurrentUserId())) {
							contacts.remove(i);
							break;
						}
					}
					adapter = new SelectPersonAdapter(this, contacts,
							roomMembers, bitmapUtils, contactListView);
					contactListView.setAdapter(adapter);
					System.out.println("插入或者更新结束之后，查出来的集合大小为："
							+ contacts.size());
				} else {
					ToastUtils.showToast("联系人加载失败！");
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			break;
		}
		case 3: { // 已存在的房间
			try {
				TypedJsonObject jsonObject = new TypedJsonObject(response);
				// The room id is the NAME field of the first object in the response's "list"
				// array.
				String roomId = jsonObject.getTypedJsonArray("list").getTypedJsonObject(0).getString("NAME");
				DebugLog.print("==================================="+roomId);
				// An empty id leaves this screen open and sets no result.
				if(!TextUtils.isEmpty(roomId)){
					this.roomId=roomId;
					intent.putExtra("roomId", roomId);
					intent.putExtra("isExist", "true");
					// The result code is RelayMsgActivity.REQUEST_SELECT_PEOPLE, so the caller has
					// to match that constant as a result code; isExist is sent as the string
					// "true".
					setResult(RelayMsgActivity.REQUEST_SELECT_PEOPLE, intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(int method, String response) {
		super.onFailure(method, response);
		// Both failure paths hide the wait dialog first, because initListeners opened it before
		// any loading began.
		DialogUtils.hideDialog();
		ToastUtils.showToast("联系人加载失败！");
	}

	@Override
	public void onFinish() {
		super.onFinish();
		DialogUtils.hideDialog();
		ToastUtils.showToast("网络连接错误！");
	}

	@Override
	public void onResult(int taskId, String response) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.me_other_tv_title_right:
			DebugLog.print("点击了确定:"+BaseApplication.getSelectedUsers().size());
			// The relay list is set from the selection before finishing, so the caller reads it
			// from BaseApplication; only the launching intent goes back, with no new extras.
			BaseApplication.app.setRelayUsers(BaseApplication.getSelectedUsers());
			
			Intent intent = this.getIntent();
			setResult(RelayMsgActivity.REQUEST_SELECT_PEOPLE, intent);
			finish();
			this.finish();
			break;

		case R.id.me_other_rl_left:
			// Back closes without setResult, so the caller gets Android's default cancelled
			// result.
			this.finish();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onReady() {
	}

	@Override
	protected void initListeners() {
		// The wait dialog opens before anything loads; showContacts hides it on a cache hit, and
		// otherwise the network callbacks do.
		DialogUtils.showWaitDialog(this);
			//显示Handler,准备回调
		BaseApplication.app.setUiHandler(handler);

		Intent intent = this.getIntent();
		// Extras are read only when the intent carries any; otherwise roomId, currentUser and
		// chatType stay null.
		if (this.getIntent().getExtras() != null) {
			roomId = intent.getStringExtra("roomId");
			currentUser = (ApprovalItem) intent.getSerializableExtra("user");
			chatType = this.getIntent().getExtras().getString("CHATTYPE");
		}

		rootLayout = (RelativeLayout) findViewById(R.id.public_rl_bg);
		contactListView = (ListView) findViewById(R.id.select_person_lv_contact);
		sideBar = (SelectPersonSideBarView) findViewById(R.id.select_person_sideBar);
		dialogText = (TextView) findViewById(R.id.select_person_tv_dialog);
		loadingView = findViewById(R.id.login1_dialog_load);
		titleView = (TextView) findViewById(R.id.public_tv1);
		subtitleView = (TextView) findViewById(R.id.public_tv2);
		// The side bar is linked to both the letter pop-up text and the contact list.
		sideBar.setTextView(dialogText);
		sideBar.setListView(contactListView);
		colleagueListView = (HorizontalListView) findViewById(R.id.colleague_horizontal_listview);
		rootLayout.setOnClickListener(this);
		// This test is always true, so every create lists the contacts, passing roomMembers as the
		// field holds it.
		if ("1".equals("1")) {
			showContacts(roomMembers);
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		leftLayout = (RelativeLayout) findViewById(R.id.me_other_rl_left);
		leftIcon = (ImageView) findViewById(R.id.me_other_iv_title_left);
		titleLeftText = (TextView) findViewById(R.id.me_other_tv_title_left);
		rightButton = (TextView) findViewById(R.id.me_other_tv_title_right);
		// The confirm label starts with a count of zero.
		rightButton.setText("确定(0)");
		rightButton.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		titleLeftText.setText("选择人员");
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.select_person_activity);

		// This static reference lets other components reach the instance while it lives.
		BaseApplication.relaySelectActivity = this;
		chatRoomManager = new ChatRoomManager(
				getApplicationContext());
		loadData();
		// The shared selection is cleared only after initListeners, so by then the list has
		// already been built from the cache or the request has been sent.
		initListeners();
		/**
		 * 清空已选择用户
		 */
		BaseApplication.app.getSelectedUsers().clear();
	}

	@Override
	public void finish() {
		DebugLog.print("finish个人资料页面");
		// Hiding the dialog here covers a screen that closes while a request is still pending.
		DialogUtils.hideDialog();
		super.finish();
		// super.finish runs first, timers are cancelled only when set, and the transition is
		// applied last.
		if (timeoutTimer != null)
			timeoutTimer.cancel();
		if (delayTimer != null)
			delayTimer.cancel();
		overridePendingTransition(R.drawable.in_form_left, R.drawable.in_form_right);
	}

}
