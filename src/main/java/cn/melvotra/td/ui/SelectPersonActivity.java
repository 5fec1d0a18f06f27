/*
 * Lets the user pick colleagues to add to a chat, then starts the next step from that pick.
 * initListeners reads the extras and, depending on chatType, gathers the members already in the
 * chat: room members stored by SelectPersonDao for "1", or the signed-in user plus the chat
 * partner for "0". showContacts then lists the cached company contacts together with those
 * members, syncing over the network when the cache is empty. Confirming copies the shared
 * selection into the relay users and calls confirmSelection, which branches on the same chatType.
 * Selections live in BaseApplication, not in this class.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.HorizontalListAdapter;
import cn.melvotra.td.adapter.SelectPersonAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.data.UserInfoModel;
import cn.melvotra.td.dao.chat.ContactDao;
import cn.melvotra.td.dao.chat.SelectPersonDao;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.view.HorizontalListView;
import cn.melvotra.td.ui.view.SelectPersonSideBarView;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.ListJoinUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class SelectPersonActivity extends MyActivity implements View.OnClickListener {
	private RelativeLayout rootLayout;
	private RelativeLayout leftLayout;
	private TextView titleLeftText;
	private ImageView leftIcon;
	TextView rightButton;
	/**
	 * Starts empty so the equals tests in initListeners and confirmSelection can run on an intent
	 * with no extras.
	 */
	private String chatType = "";
	private TextView titleView;
	private TextView subtitleView;
	View loadingView;
	Timer timeoutTimer;
	/**
	 * Both schedules in confirmSelection share this field, which holds whichever task was made
	 * last.
	 */
	private TimerTask timeoutTask;
	private ApprovalItem currentUser = null;
	Timer delayTimer;
	private String roomId;
	/**
	 * Forwarded unchanged to ChatGroupActivity in confirmSelection.
	 */
	String processType = "";
	public ListView contactListView;

	private List contacts;
	/**
	 * Passed to SelectPersonAdapter together with the contacts; initListeners fills it according
	 * to chatType.
	 */
	private List roomMembers;

	public Handler handler = new SelectPersonHandler(this);
	public static List selectedUsers = new ArrayList();
	private SelectPersonSideBarView sideBar;
	private TextView dialogText;
	private SelectPersonAdapter adapter;

	HorizontalListAdapter defaultAdapter;
	HorizontalListView colleagueListView;

	/**
	 * Lists the cached contacts of the current company with the given members; a null or empty
	 * cache starts requestContacts and leaves the wait dialog up. Unlike the relay screen, the
	 * signed-in user is not removed from this list.
	 */
	private void showContacts(List roomMembers) {// 展示
		ContactDao contactDao = new ContactDao(this);
		contacts = contactDao
				.findByCompId(UserSessionApplication.appInstance.getCompId());
		if (contacts != null && contacts.size() != 0) {
			DialogUtils.hideDialog();
			adapter = new SelectPersonAdapter(this, contacts, roomMembers,
					bitmapUtils, contactListView);
			contactListView.setAdapter(adapter);
		} else {
			requestContacts();
		}
	}

	/**
	 * Request id 1 is the value onSuccess switches on. compId falls back to the saved "compId"
	 * preference when the company id is empty.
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
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(int method, String response) {
		super.onSuccess(method, response);
		switch (method) {
		case 1: { // 通讯录
			try {
				UserInfoModel userInfo = new UserInfoModel();
				userInfo.parseUserInfo(response);
				List cUsers = userInfo.getUsers();
				ContactDao contactDao = new ContactDao(this);
				// Users are updated or inserted by company id plus user code, then the list is
				// reread from the database. Any isUpdate other than "1" only shows the failure
				// toast.
				if (userInfo.getIsUpdate().equals("1")) {
					for (int i = 0; i < cUsers.size(); i++) {
						ApprovalItem user = (ApprovalItem) cUsers.get(i);
						// Only the count of matches matters: above zero means the user is already
						// cached and is updated in place.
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
					// The screen shows the merged cache, which can hold more users than the
					// response did.
					contacts = contactDao.findByCompId( UserSessionApplication.appInstance.getCompId());
					DialogUtils.hideDialog();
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
		default:
			break;
		}
	}

	@Override
	public void onFailure(int method, String response) {
		super.onFailure(method, response);
		DialogUtils.hideDialog();
		ToastUtils.showToast("联系人加载失败！");
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Unlike onFailure, this hides the dialog without showing a toast.
		DialogUtils.hideDialog();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.me_other_tv_title_right:
			DebugLog.print("点击了确定:"+BaseApplication.getSelectedUsers().size());
			// The relay users are set before confirmSelection, whose chatType "1" branch reads
			// them back to save their names.
			BaseApplication.app.setRelayUsers(BaseApplication.getSelectedUsers());
			confirmSelection();
			break;

		case R.id.me_other_rl_left:
			// Back closes without starting anything and leaves the selection as it is.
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
	protected void initListeners() {
		// The wait dialog stays up until showContacts finds a cached list or a network callback
		// hides it.
		DialogUtils.showWaitDialog(this);
			//显示Handler,准备回调handler
		BaseApplication.app.setUiHandler(handler); 

		Intent intent = this.getIntent();
		if (this.getIntent().getExtras() != null) {
			roomId = intent.getStringExtra("roomId");
			currentUser = (ApprovalItem) intent.getSerializableExtra("user");
			// chatType is replaced by the CHATTYPE extra whenever the intent has extras.
			chatType = this.getIntent().getExtras().getString("CHATTYPE");
			processType = this.getIntent().getExtras().getString("processType");
		}

		rootLayout = (RelativeLayout) findViewById(R.id.public_rl_bg);
		contactListView = (ListView) findViewById(R.id.select_person_lv_contact);
		sideBar = (SelectPersonSideBarView) findViewById(R.id.select_person_sideBar);
		dialogText = (TextView) findViewById(R.id.select_person_tv_dialog);
		loadingView = findViewById(R.id.login1_dialog_load);
		titleView = (TextView) findViewById(R.id.public_tv1);
		subtitleView = (TextView) findViewById(R.id.public_tv2);
		sideBar.setTextView(dialogText);
		sideBar.setListView(contactListView);
		colleagueListView = (HorizontalListView) findViewById(R.id.colleague_horizontal_listview);
		rootLayout.setOnClickListener(this);
		// For "1", members come from SelectPersonDao by roomId; an empty extra falls back to the
		// id saved under the "roomId" preference. The field itself keeps the extra's value, and
		// that value is what confirmSelection forwards.
		if (chatType.equals("1")) {
			if (!TextUtils.isEmpty(roomId)) {
				SelectPersonDao selectPersonDao = new SelectPersonDao(this);
				roomMembers = selectPersonDao.queryByRoom(roomId);
				showContacts(roomMembers);
			} else {
				SelectPersonDao selectPersonDao = new SelectPersonDao(this);
				roomMembers = selectPersonDao.queryByRoom(PreferenceUtil.loadString("roomId", ""));
				showContacts(roomMembers);
			}
		} else if (chatType.equals("0")) {
			// For "0", the existing members are the signed-in user and the chat partner from the
			// "user" extra, kept in the field for a list that comes from the network. A chat
			// opened without its partner locks only the signed-in user. Any other chatType loads
			// no list.
			roomMembers = new ArrayList();
			roomMembers.add(UserSessionApplication.appInstance.buildUserInfo());
			if (currentUser != null)
				roomMembers.add(currentUser);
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
		rightButton.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		titleLeftText.setText("选择人员");
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.select_person_activity);

		BaseApplication.selectPersonActivity = this;
		loadData();
		initListeners();
		/**
		 * 清空已选择用户
		 */
		BaseApplication.app.getSelectedUsers().clear();
		// Message 0 goes to SelectPersonHandler after the selection is cleared, and is handled on
		// the main loop once onCreate returns.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void finish() {
		DebugLog.print("finish个人资料页面");
		// super.finish runs before the timers are cancelled; timers that are still null are
		// skipped.
		super.finish();
		if (timeoutTimer != null)
			timeoutTimer.cancel();
		if (delayTimer != null)
			delayTimer.cancel();
		overridePendingTransition(R.drawable.in_form_left, R.drawable.in_form_right);
	}

	/**
	 * An empty selection only shows a toast, and any chatType other than "0" or "1" does nothing
	 * at all.
	 */
	public void confirmSelection() {
		if (BaseApplication.app.getSelectedUsers().size() == 0) {
			Toast.makeText(this, "请选择用户", Toast.LENGTH_LONG).show();
		} else {
			if (chatType.equals("0")) {
				// Each static chat screen reference is finished only when it is set.
				if (BaseApplication.chatActivity != null)
					BaseApplication.chatActivity.finish();
				if (BaseApplication.chatInfoActivity != null)
					BaseApplication.chatInfoActivity.finish();
				loadingView.setVisibility(View.VISIBLE);
				titleView.setText("准备发起");
				subtitleView.setText("群聊");
				// After message 3 goes to the application's group handler, a
				// SelectPersonTimeoutTask is scheduled to run once after 20000 ms on the Timer's
				// own thread; finish cancels it if the screen closes first.
				BaseApplication.app.getGroupHandler().sendEmptyMessage(3);
				timeoutTask = new SelectPersonTimeoutTask(this);
				timeoutTimer = new Timer();
				timeoutTimer.schedule(timeoutTask, 20000);
			} else if (chatType.equals("1")) {
				Intent intent = new Intent(this, ChatGroupActivity.class);
				intent.putExtra("CHATTYPE", "1");
				intent.putExtra("roomId", roomId);
				intent.putExtra("processType", processType);
				startActivity(intent);
				// finish runs before the delay timer exists, so the cancel in finish cannot reach
				// this timer, and the task still runs 3000 ms later on the Timer's own thread.
				finish();
				timeoutTask = new SelectPersonDelayTask(this);
				delayTimer = new Timer();
				delayTimer.schedule(timeoutTask, 3000);

				DebugLog.print("点击了确定:"+BaseApplication.app.getRelayUsers().size());
				// The relay users' names are joined into one string and saved under "tempUsers".
				PreferenceUtil.saveString("tempUsers", ListJoinUtils.joinNames(BaseApplication.app.getRelayUsers()));
				Message message = new Message();
				message.obj = BaseApplication.app.getSelectedUsers();
				DebugLog.print("选择的人数为："+BaseApplication.app.getSelectedUsers().size());
				message.what = 2;
				// Message 2 carries the selection list as obj to the application's message
				// handler.
				BaseApplication.app.getMessageHandler().sendMessage(message);
			}
		}
	}

}
