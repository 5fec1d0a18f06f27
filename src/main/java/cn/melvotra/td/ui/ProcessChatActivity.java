/*
 * Runs one process chat room. onCreate reads the intent extras and builds a sliding menu with the
 * chat as content and the forms behind it, then calls initListeners, loadData and initData in that
 * order, because loadData needs the views and initData needs the adapter. With state 4 a room name
 * is requested first (code 1) and the room is created from the reply; otherwise history loads at
 * once. Outgoing messages go through sendChatMessage, which shows, stores and sends each WorkOrder
 * and schedules a status check. Server replies arrive in onSuccess, onFailure and onFinish keyed
 * by request code, and list updates are posted through messageHandler.
 */
package cn.melvotra.td.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ChatAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.chat.MessageDao;
import cn.melvotra.td.dao.chat.OfficeDao;
import cn.melvotra.td.data.ChatMessageList;
import cn.melvotra.td.fragment.EntryProcessFragment;
import cn.melvotra.td.fragment.FormListFragment;
import cn.melvotra.td.fragment.LevelAdjustmentFragment;
import cn.melvotra.td.fragment.PositiveFragment;
import cn.melvotra.td.fragment.ProcessClockFragment;
import cn.melvotra.td.fragment.ProcessLeaveFragment;
import cn.melvotra.td.fragment.ProcessOvertimeFragment;
import cn.melvotra.td.fragment.PurchasingFragment;
import cn.melvotra.td.fragment.ReimbursementFragment;
import cn.melvotra.td.fragment.TurnoverProcessFragment;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.view.refreshview.ChatPullToRefreshLayout;
import cn.melvotra.td.utils.BitmapUtils;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.FileUtils;
import cn.melvotra.td.utils.GuideUtils;
import cn.melvotra.td.utils.ImageUtils;
import cn.melvotra.td.utils.SlidingMenu;
import cn.melvotra.td.utils.TimeFormatUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.callback.ChatRoomManager;
import cn.melvotra.td.utils.callback.MessageListener;
import cn.melvotra.td.utils.callback.RoomReadyListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONException;

/**
 * Chat screen of one process room, the process twin of ChatActivity: the chat in front, the
 * flow's form(s) and the room's form list in the sliding menu behind it. Request codes: 1 room
 * name, 3 and 11 members added (new room / approver), 4 read status, 5 member removed, 6 history,
 * 110 picture upload, 111 file upload, 20 roll back, 21 terminate, 22 close.
 */
public class ProcessChatActivity extends MyActivity implements View.OnClickListener,
		View.OnTouchListener, RoomReadyListener, MessageListener {

	/**
	 * Appended to roomId when the history reply shows the user is inside the room and the room has
	 * to be entered.
	 */
	static final String MUC_DOMAIN = "@conference.xmpp.example";

	/**
	 * Static so other classes can reach the menu; each onCreate replaces it with the new
	 * instance's menu.
	 */
	public static SlidingMenu slidingMenu;
	/**
	 * Mirrors roomId once the server returns a new room name for request 1.
	 */
	public static String conferenceName = "";
	/**
	 * Static, so the last opened room's value is shared; it is "0" when the intent lacks it.
	 */
	public static String roomNumber = "0";
	/**
	 * While true, sendChatMessage still shows and stores each message but marks it -1 instead of
	 * sending it; it is static, so onCreate resets it.
	 */
	public static boolean sendBlocked = false;

	/**
	 * Taken from the intent, replaced by saved state after recreation, and replaced again by the
	 * reply to request 1.
	 */
	public String roomId = "";
	/** "1" the forms may be submitted, "0" the flow is with an approver. */
	public String approveState = "1";
	/**
	 * Case 11 of onSuccess reads approverId and approverName to invite the approver and announce
	 * the hand-over.
	 */
	String approverName, approverLoginName, approverId, approverDisplayName, currentFormId;
	String formTitle, displayTitle, fileName;
	String flowId, version, chatType, description;
	/**
	 * 4 takes the room-creation path in initData; any other value, including the default 2, loads
	 * history directly.
	 */
	int state;
	/**
	 * currentWorkOrder is the last message built by sendChatMessage; tempMessage is the pending
	 * upload row, and its extra is reused once the upload reply (110) arrives.
	 */
	WorkOrder currentWorkOrder, tempMessage;
	ChatRoomManager conferenceManager;
	MessageDao chatDao;
	/**
	 * Shared with the adapter; showStoredMessages clears it and refills it from the database.
	 */
	List<WorkOrder> messageList = new ArrayList<WorkOrder>();
	/**
	 * Pending upload rows added by pendingMessage; the picture reply removes its row from here.
	 */
	List<WorkOrder> tempMessageList = new ArrayList<WorkOrder>();
	/**
	 * sendChatMessage appends every message it builds, including blocked ones.
	 */
	List<WorkOrder> sentMessages = new ArrayList<WorkOrder>();
	ChatAdapter chatAdapter;
	ListView chatListView;
	ChatPullToRefreshLayout refreshLayout;
	TextView titleText;
	View groupIcon;
	View bottomPanel;
	EditText messageInput;
	Button addButton, sendButton;
	Dialog dialog;
	View.OnClickListener menuClickListener = new ProcessChatResendClickListener(this);
	/**
	 * Registered with the application in onCreate and onResume, so incoming codes reach this
	 * screen.
	 */
	Handler messageHandler = new ProcessChatMessageHandler(this);
	Timer delayTimer;
	/**
	 * fileUploading is true from the start of an upload until its reply or failure; if it is still
	 * true when onFinish runs, a flush task is scheduled.
	 */
	boolean enteredRoom, needReload, fileUploading;
	/** A file relayed into the room, sent once the room is joined. */
	String relayedFile;
	/**
	 * scrollMode 1 keeps the list pinned to the bottom when a message is added.
	 */
	int scrollMode, selectionStart, selectionEnd;
	CharSequence draftText = "";
	/**
	 * pageIndex counts history replies received, and the stored-message window grows with it.
	 */
	int pageIndex = 0;
	int pageSize = 15;
	/**
	 * The camera's output file; static so the path is still at hand when result 12 comes back.
	 */
	static File tempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks this screen as the current chat screen; finish clears the mark again.
		BaseApplication.setChatScreen("ProcessChatActivity");
		BaseApplication.processChatActivity = this;
		// Routes application messages to this screen's handler before any request can answer.
		BaseApplication.app.setContactHandler(messageHandler);
		BaseApplication.app.setUpdateRequired(true);
		View content = getLayoutInflater().inflate(R.layout.process_chat_activity, null);
		View menu = getLayoutInflater().inflate(R.layout.process_chat_menu, null);
		slidingMenu = new SlidingMenu(this, content, menu);
		setContentView(slidingMenu);
		chatDao = new MessageDao(this);
		sendBlocked = false;

		Bundle extras = getIntent().getExtras();
		state = extras.getInt("state", 2);
		// Starters pass CHATTYPE as a String or an int; a process room is a group ("1") by default.
		Object type = extras.get("CHATTYPE");
		// For example, an int 1 and a String "1" both end up as "1".
		chatType = type == null ? "1" : type.toString();
		roomId = extras.getString("roomId");
		roomNumber = extras.getString("roomNumber") == null ? "0" : extras.getString("roomNumber");
		description = extras.getString("description");
		flowId = extras.getString("flowId");
		version = extras.getString("version");
		displayTitle = extras.getString("title");
		// After recreation the saved roomId wins over the intent, so history reloads the same
		// room.
		if (savedInstanceState != null) {
			roomId = savedInstanceState.getString("roomId");
		}
		// Order matters: views first, then the adapter and menu, then the request that fills them.
		initListeners();
		loadData();
		initData();

		// A file relayed into the room is uploaded and sent once the room is joined (onResult).
		relayedFile = extras.getString("content");
		// The guide shows unless the stored value is exactly "false"; a missing value counts as
		// not seen.
		if (!PreferenceUtil.loadString("isFirsProcessChat", "").equals("false")) {
			GuideUtils.showGuide(this, new ChatGuidePageClickListener(this),
					new ChatFirstRunClickListener(this), R.drawable.chat_pw1);
		}
	}

	@Override
	protected void initListeners() {
		titleText = (TextView) findViewById(R.id.me_other_tv_title_left);
		groupIcon = findViewById(R.id.me_other_iv_title_right);
		findViewById(R.id.me_other_rl_left).setOnClickListener(this);
		findViewById(R.id.me_other_tv_title_right).setVisibility(View.GONE);
		groupIcon.setOnClickListener(this);
		chatListView = (ListView) findViewById(R.id.chat_lv_chatlist);
		chatListView.setOnScrollListener(new ProcessChatScrollListener(this));
		refreshLayout = (ChatPullToRefreshLayout) findViewById(R.id.refresh_view_chat);
		refreshLayout.setOnRefreshListener(new ProcessChatRefreshListener(this));
		messageInput = (EditText) findViewById(R.id.chat_et_sendtext);
		addButton = (Button) findViewById(R.id.chat_bt_add);
		sendButton = (Button) findViewById(R.id.chat_bt_send);
		bottomPanel = findViewById(R.id.chat_ll_bottom1);
		messageInput.setOnTouchListener(this);
		messageInput.addTextChangedListener(new ChatInputLengthWatcher(this));
		messageInput.addTextChangedListener(new ChatInputTextWatcher(this));
		addButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		findViewById(R.id.chat_ll_photo).setOnClickListener(this);
		findViewById(R.id.chat_ll_ex).setOnClickListener(this);
		// All six menu actions are routed to onClick by view id.
		int[] actions = { R.id.process_chat_form, R.id.process_chat_submit, R.id.process_chat_progress,
				R.id.process_chat_rollback, R.id.process_chat_terminate, R.id.process_chat_close };
		for (int id : actions) {
			findViewById(id).setOnClickListener(this);
		}
		// A right fling on the chat opens the forms (GestureSwipeListener swaps the names).
		chatListView.setOnTouchListener(new ProcessChatSwipeListener(this, this) {
			// The activity's own onTouch runs first to hide the bottom panel; its false result is
			// ignored, and the swipe listener's answer is returned.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ProcessChatActivity.this.onTouch(v, event);
				return super.onTouch(v, event);
			}
		});
	}

	@Override
	protected void loadData() {
		// The title from the intent is preferred, the description is the fallback, and an empty
		// string is shown when both are missing.
		titleText.setText(!TextUtils.isEmpty(displayTitle) ? displayTitle
				: (description == null ? "" : description));
		// The adapter gets messageList itself, so later changes to the list show after
		// notifyDataSetChanged.
		chatAdapter = new ChatAdapter(this, messageList, requestManager, chatType);
		chatListView.setAdapter(chatAdapter);
		addForms();
	}

	@Override
	protected void initData() {
		// With state 4 the room doesn't exist yet; the reply to request 1 carries its name, and
		// the room is created there.
		if (state == 4) {
			conferenceManager = new ChatRoomManager(getApplicationContext());
			DialogUtils.showWaitDialog(this);
			sendRequest(1, "/chat.action?", "getChatRoomName", "{}");
		} else {
			enteredRoom = true;
			loadChatHistory(roomId);
		}
	}

	/** The flow's form(s) and the room's form list go into the menu. */
	private void addForms() {
		List<String> names = new ArrayList<String>();
		final List<Fragment> forms = new ArrayList<Fragment>();
		// A null flowId becomes "", which matches no branch, so only the form list is added to the
		// menu.
		String id = flowId == null ? "" : flowId;
		if (id.equals("DKYCLC")) {
			names.add("请假");
			forms.add(new ProcessLeaveFragment());
			names.add("加班");
			forms.add(new ProcessOvertimeFragment());
			names.add("打卡异常");
			forms.add(new ProcessClockFragment());
		} else if (id.equals("GWJBTZLC")) {
			names.add("级别调整");
			forms.add(new LevelAdjustmentFragment());
		} else if (id.equals("RZLC")) {
			names.add("入职");
			forms.add(new EntryProcessFragment());
			names.add("离职");
			forms.add(new TurnoverProcessFragment());
		} else if (id.equals("BXSPLC")) {
			names.add("报销");
			forms.add(new ReimbursementFragment());
		} else if (id.equals("CGLC")) {
			names.add("物资采购");
			forms.add(new PurchasingFragment());
		} else if (id.equals("SYQZZLC")) {
			names.add("转正");
			forms.add(new PositiveFragment());
		}
		LinearLayout tabs = (LinearLayout) findViewById(R.id.process_form_tabs);
		// Every form gets roomId and flowId as they stand while the menu is built; a roomId set
		// later by request 1 doesn't reach these arguments.
		for (int i = 0; i < forms.size(); i++) {
			Bundle args = new Bundle();
			args.putString("roomId", roomId == null ? "" : roomId);
			args.putString("flowId", id);
			forms.get(i).setArguments(args);
			// Tabs appear only when there are several forms; for DKYCLC there are three buttons of
			// weight 1 and width 0, so each takes a third of the row.
			if (forms.size() > 1) {
				final Fragment form = forms.get(i);
				Button tab = new Button(this);
				tab.setText(names.get(i));
				tab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getFragmentManager().beginTransaction()
								.replace(R.id.process_form_container, form).commit();
					}
				});
				tabs.addView(tab, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		// The first form is shown without a tap, the form list is always added, and both go in one
		// commit.
		android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (forms.size() > 0) {
			ft.add(R.id.process_form_container, forms.get(0));
		}
		ft.add(R.id.form_list, new FormListFragment());
		ft.commit();
	}

	void sendChatMessage(String content, String typeChat, String chatOrPush, String stemOrChat,
			String ivPath, String msgId, String stemState, String deleteUserIds, String roomName,
			ChatRoomManager mgr) {
		// Every message built here is outgoing ("OUT") and authored by the current user.
		currentWorkOrder = new WorkOrder(UserSessionApplication.appInstance.getCurrentUserId(), content,
				TimeFormatUtils.getNowDateTime(), "OUT", typeChat);
		// A given msgId is reused so a resend replaces the same row; otherwise a new UUID is made.
		currentWorkOrder.extra = !TextUtils.isEmpty(msgId) ? msgId : UUID.randomUUID() + "";
		// code holds the send time in ms, and updateTime holds the sender's avatar URL built from
		// the server address.
		currentWorkOrder.code = System.currentTimeMillis() + "";
		currentWorkOrder.updateTime = RequestManager.serverUrl() + "/files/"
				+ UserSessionApplication.appInstance.getPicture();
		currentWorkOrder.endTime = UserSessionApplication.appInstance.getUserDisplayName();
		// A room name passed in wins over the current roomId.
		currentWorkOrder.dept = !TextUtils.isEmpty(roomName) ? roomName : roomId;
		currentWorkOrder.name = stemOrChat;
		currentWorkOrder.reason = ivPath;
		// A pending upload's local path is carried over, so a resent picture can still be read
		// from disk.
		if (tempMessage != null) {
			currentWorkOrder.tagOne = tempMessage.tagOne;
		}
		// State messages ("stem") carry their state and the removed user ids, and their operator
		// is MIDDLE.
		if (stemOrChat.equals("stem")) {
			currentWorkOrder.operator = "MIDDLE";
			currentWorkOrder.tagTwo = stemState;
			currentWorkOrder.tagThree = deleteUserIds;
		}
		// The row is posted as code 6 before it is stored or sent, so it shows even if building
		// the JSON fails.
		Message shown = new Message();
		shown.what = 6;
		shown.obj = currentWorkOrder;
		messageHandler.sendMessage(shown);
		try {
			// "0" marks it pending until a send result changes it.
			currentWorkOrder.enabled = "0";
			String orgId = UserSessionApplication.appInstance.getCurrentUserId();
			// A message whose extra is already stored only has its ivPath updated; no second row
			// is written.
			if (!chatDao.exists(orgId, currentWorkOrder.extra)) {
				chatDao.insert(currentWorkOrder);
			} else {
				chatDao.updateIvPath(currentWorkOrder.extra, currentWorkOrder.reason);
			}
			// With no room manager the message is stored but not sent, and enabled stays "0".
			if (mgr != null) {
				TypedJsonObject jb = new TypedJsonObject();
				jb.put("msgId", currentWorkOrder.extra);
				jb.put("chatOrPush", chatOrPush);
				jb.put("typeChat", typeChat);
				jb.put("contentChat", content);
				jb.put("ivPath", ivPath);
				jb.put("stemOrChat", stemOrChat);
				jb.put("stemState", stemState);
				jb.put("deleteUserid", deleteUserIds);
				jb.put("avatar", currentWorkOrder.updateTime);
				jb.put("depPostName", currentWorkOrder.endTime);
				if (!sendBlocked) {
					// The JSON carries msgId, so the sent message can be matched to its local row.
					mgr.sendMessage(jb.toString(), 1, this);
				} else {
					currentWorkOrder.enabled = "-1";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sentMessages.add(currentWorkOrder);
		// Each message gets its own Timer, and ProcessChatStatusCheckTask runs once 10 000 ms
		// later.
		delayTimer = new Timer();
		delayTimer.schedule(new ProcessChatStatusCheckTask(this), 10 * 1000);
	}

	void addMessage(WorkOrder workOrder) {
		messageList.add(workOrder);
		chatAdapter.setList(messageList);
		chatAdapter.notifyDataSetChanged();
		// With scrollMode 1 the list always scrolls to new rows; otherwise transcript scrolling is
		// off, and only the setSelection below moves the list.
		chatListView.setTranscriptMode(scrollMode == 1 ? ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
				: ListView.TRANSCRIPT_MODE_DISABLED);
		chatListView.setSelection(messageList.size() - 1);
	}

	void markSent(WorkOrder workOrder) {
		// Every row with the same extra is marked as sent, not only the first.
		for (WorkOrder w : messageList) {
			if (workOrder.extra.equals(w.extra)) {
				w.enabled = "1";
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	void showSendFailure(WorkOrder workOrder) {
		// Only the first row with the same extra is marked as failed.
		for (WorkOrder w : messageList) {
			if (workOrder.extra.equals(w.extra)) {
				w.enabled = "-1";
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	void loadChatHistory(String room) {
		// An empty room skips both the local display and the request.
		if (TextUtils.isEmpty(room)) {
			return;
		}
		// Stored rows show at once, so the screen isn't empty while the request runs.
		showStoredMessages(room);
		try {
			TypedJsonObject jb = new TypedJsonObject();
			jb.put("compId", UserSessionApplication.appInstance.getCompId());
			jb.put("userId", UserSessionApplication.appInstance.getCurrentUserId());
			jb.put("roomName", room);
			jb.put("type", "2");
			jb.put("updateTime", "0");
			// For example, with pageIndex 1 and pageSize 15 the request asks for pageCode "1" with
			// numbers "15".
			jb.put("pageCode", pageIndex + "");
			jb.put("numbers", pageSize + "");
			jb.put("loginName", UserSessionApplication.appInstance.getLoginName());
			sendRequest(6, "/chat.action?", "selectChatHistory", jb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The newest (pageIndex + 1) * pageSize stored messages of the room. */
	@SuppressWarnings("unchecked")
	private void showStoredMessages(String room) {
		String orgId = UserSessionApplication.appInstance.getCurrentUserId();
		List<WorkOrder> all = chatDao.findByLoginAndRoom(orgId, room);
		// For example, with 40 stored rows and pageIndex 1, start = max(0, 40 − 30) = 10 and the
		// page asked for begins at 10 with 30 rows; with 20 rows start is 0 and all 20 are taken.
		int start = Math.max(0, all.size() - (pageIndex + 1) * pageSize);
		messageList.clear();
		messageList.addAll(chatDao.findPage(orgId, room, start, all.size() - start));
		chatAdapter.setList(messageList);
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * The caller picks the request code, 3 or 11, which decides what onSuccess announces
	 * afterwards.
	 */
	void createChatUser(String userIds, int requestCode, String description) {
		try {
			TypedJsonObject jb = new TypedJsonObject();
			jb.put("compId", BaseApplication.app.getCompId());
			jb.put("roomName", roomId);
			jb.put("userIds", userIds);
			jb.put("description", description);
			jb.put("flowId", flowId);
			jb.put("version", version);
			sendRequest(requestCode, "/chat.action?", "createChatUserRel", jb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void deleteChatUser(String userIds) {
		try {
			TypedJsonObject jb = new TypedJsonObject();
			jb.put("userIds", userIds);
			jb.put("compId", UserSessionApplication.appInstance.getCompId());
			jb.put("roomName", roomId);
			// onSuccess has no case for code 5, so its reply is handled only by the superclass.
			sendRequest(5, "/chat.action?", "deleteChatUserRel", jb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void sendImage(Bitmap bitmap) {
		// Set before the request, so onFinish can tell that an upload was under way.
		fileUploading = true;
		try {
			TypedJsonObject body = new TypedJsonObject();
			// The bitmap travels as text in "str"; the reply arrives as code 110.
			body.put("str", ImageUtils.encodeBitmap(bitmap));
			body.put("type", "img");
			body.put("format", "jpg");
			body.put("compId", BaseApplication.app.getCompId());
			sendRequest(110, "/chat.action?", "upLoadRoomFile", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Uploads the picked file (or localPath) and shows a pending row for it. */
	void sendFile(String room, String localPath) {
		String path = localPath;
		// A URI stored on the application replaces localPath and is cleared, so it is used only
		// once.
		if (BaseApplication.app.getAvatarUri() != null) {
			path = FileUtils.getPathFromUri(context, BaseApplication.app.getAvatarUri());
			BaseApplication.app.setAvatarUri(null);
		}
		// An empty path returns before fileUploading is set, so no upload and no pending row
		// follow.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		fileUploading = true;
		File file = new File(path);
		fileName = file.getName();
		try {
			TypedJsonObject param = new TypedJsonObject();
			param.put("type", "file");
			// The format is the text after the last dot: "/a/b.pdf" gives "pdf", and a path
			// without a dot gives the whole path, since lastIndexOf returns −1.
			param.put("format", path.substring(path.lastIndexOf(".") + 1));
			param.put("compId", BaseApplication.app.getCompId());
			sendRequestWithFile(111, "/chat.action?", "upLoadRoomFile", param.toString(), file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A resend sets tempMessage before calling, so no second pending row is made for it.
		if (tempMessage == null) {
			tempMessage = pendingMessage(fileName, "file", path, room);
		}
	}

	private WorkOrder pendingMessage(String content, String typeChat, String path, String room) {
		WorkOrder w = new WorkOrder(UserSessionApplication.appInstance.getCurrentUserId(), content,
				TimeFormatUtils.getNowDateTime(), "OUT", typeChat);
		// A fresh UUID, which the upload reply later passes to sendChatMessage so the same row is
		// updated.
		w.extra = UUID.randomUUID() + "";
		w.code = System.currentTimeMillis() + "";
		w.updateTime = RequestManager.serverUrl() + "/files/"
				+ UserSessionApplication.appInstance.getPicture();
		w.endTime = UserSessionApplication.appInstance.getUserDisplayName();
		w.dept = TextUtils.isEmpty(room) ? roomId : room;
		w.name = "chat";
		w.tagOne = path;
		w.enabled = "0";
		// The row is stored, tracked in tempMessageList and shown before any upload result
		// arrives.
		chatDao.insert(w);
		tempMessageList.add(w);
		addMessage(w);
		return w;
	}

	/** The three case requests: 退回 (20), 终止 (21), 结案 (22). */
	private void sendFlowRequest(int code, String operate) {
		try {
			TypedJsonObject jb = new TypedJsonObject();
			jb.put("roomName", roomId);
			jb.put("compId", UserSessionApplication.appInstance.getCompId());
			jb.put("loginName", UserSessionApplication.appInstance.getLoginName());
			jb.put("flowId", flowId);
			jb.put("version", version);
			// The wait dialog opens before the request; onSuccess, onFailure and onFinish each
			// hide it.
			DialogUtils.showWaitDialog(this);
			sendRequest(code, "/workflow.action?", operate, jb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void returnFlow() {
		sendFlowRequest(20, "returnFlow");
	}

	void terminateFlow() {
		sendFlowRequest(21, "terminateFlow");
	}

	void endFlow() {
		sendFlowRequest(22, "endFlow");
	}

	private void openDesigner(boolean submit) {
		// submit is true for the submit action and false for the progress action; roomId goes
		// under both roomName and roomId.
		Intent intent = new Intent(this, ProcessDesignerActivity.class);
		intent.putExtra("toClass", 3);
		intent.putExtra("isSubmit", submit);
		intent.putExtra("flowId", flowId);
		intent.putExtra("version", version);
		intent.putExtra("roomName", roomId);
		intent.putExtra("roomId", roomId);
		intent.putExtra("nameTitle", titleText.getText().toString());
		startActivity(intent);
	}

	@Override
	public void onSuccess(int requestCode, String content) {
		super.onSuccess(requestCode, content);
		// The user's display name opens every state announcement below.
		String me = UserSessionApplication.appInstance.getUserDisplayName();
		switch (requestCode) {
		case 1:
			// The reply body itself is the new room id; createRoom then leads to onReady.
			roomId = content;
			conferenceName = roomId;
			conferenceManager.createRoom(roomId, this, true, displayTitle);
			break;
		case 3:
			DialogUtils.hideDialog();
			// The first state message in a new room has state "1" and carries the title; the
			// process handler then gets code 8.
			sendChatMessage(displayTitle, "text", "chat", "stem", null, null, "1", "", "",
					conferenceManager);
			if (BaseApplication.app.getProcessHandler() != null) {
				BaseApplication.app.getProcessHandler().sendEmptyMessage(8);
			}
			break;
		case 11:
			// The approver is invited before the state-5 announcement, which locks the forms.
			conferenceManager.invite(approverId, "会话");
			sendChatMessage(me + "提交给" + approverName + "审批", "text", "chat", "stem", null, null,
					"5", "", "", conferenceManager);
			break;
		case 6:
			ChatMessageList history = new ChatMessageList();
			history.parseChatMessages(content);
			String orgId = UserSessionApplication.appInstance.getCurrentUserId();
			for (Object o : history.getMessages()) {
				WorkOrder w = (WorkOrder) o;
				// Known messages only get their server time updated, and new ones are inserted, so
				// repeated pages don't add duplicate rows.
				if (chatDao.exists(orgId, w.extra)) {
					chatDao.updateServerTime(orgId, w.extra, w.code, "");
				} else {
					chatDao.insert(w);
				}
				// The last state message tells whether the forms are locked.
				if ("5".equals(w.tagTwo)) {
					approveState = "0";
				} else if ("6".equals(w.tagTwo)) {
					approveState = "1";
				}
			}
			// The list is rebuilt from the database after the merge, not from the reply.
			showStoredMessages(roomId);
			// The first page scrolls to the newest row; later pages show their top, where the
			// older rows just loaded are.
			if (pageIndex == 0) {
				chatListView.setSelection(messageList.size() - 1);
			} else {
				chatListView.setSelection(0);
			}
			// Raised after showing, so the next request asks for the next page and the stored
			// window grows by pageSize.
			pageIndex++;
			// Only "false" hides the group icon; any other value, including null, shows it.
			groupIcon.setVisibility("false".equals(history.getInside()) ? View.GONE : View.VISIBLE);
			// The room is entered only when the user is inside and there is no manager yet or
			// needReload is set.
			if ("true".equals(history.getInside()) && (conferenceManager == null || needReload)) {
				needReload = false;
				conferenceManager = new ChatRoomManager(getApplicationContext());
				conferenceManager.enterRoom(roomId + MUC_DOMAIN, 2, this, null);
			}
			enteredRoom = false;
			new ProcessChatRefreshDoneHandler(this).sendEmptyMessageDelayed(0, 100);
			break;
		case 20:
		case 21:
		case 22:
			DialogUtils.hideDialog();
			String[] words = { "退回了流程", "终止了流程", "结案了流程" };
			// A roll back opens the forms again; terminate and close lock them.
			String stemState = requestCode == 20 ? "6" : "5";
			approveState = requestCode == 20 ? "1" : "0";
			// The index is requestCode − 20, so 21 picks the second phrase.
			sendChatMessage(me + words[requestCode - 20], "text", "chat", "stem", null, null,
					stemState, "", "", conferenceManager);
			break;
		case 110:
			try {
				TypedJsonObject res = new TypedJsonObject(content);
				if (tempMessage != null) {
					// The reply's path and thumbnailPath are joined with "|" and sent under the
					// pending row's extra, so the stored row is updated in place.
					sendChatMessage("[图片]", "pic", "chat", "chat",
							res.getString("path") + "|" + res.getString("thumbnailPath"),
							tempMessage.getExtra(), "", "", "", conferenceManager);
					messageList.remove(tempMessage);
					tempMessageList.remove(tempMessage);
					// Cleared so the next upload makes a new pending row; without a pending row
					// nothing is sent.
					tempMessage = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fileUploading = false;
			break;
		case 111:
			try {
				Message msg = new Message();
				// The uploaded file's server path is handed to the handler as code 24.
				msg.obj = new TypedJsonObject(content).getString("path");
				msg.what = 24;
				messageHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fileUploading = false;
			break;
		}
	}

	@Override
	public void onFailure(int requestCode, String msg) {
		super.onFailure(requestCode, msg);
		// The dialog is hidden for every failed code.
		DialogUtils.hideDialog();
		if (requestCode == 110 || requestCode == 111) {
			fileUploading = false;
			if (tempMessage != null) {
				// A failed upload is marked −1 both in the database and in the shown list.
				chatDao.updateState(tempMessage.extra, "-1");
				showSendFailure(tempMessage);
			}
		} else if (requestCode >= 20 && requestCode <= 22) {
			String[] words = { "退回流程失败", "终止流程失败", "结案流程失败" };
			ToastUtils.showShortToast(words[requestCode - 20]);
		} else if (requestCode == 6) {
			new ProcessChatRefreshFailedHandler(this).sendEmptyMessageDelayed(0, 100);
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		DialogUtils.hideDialog();
		// If an upload is still marked as running, PendingMessagesFlushTask runs after 1000 ms.
		if (fileUploading) {
			new Timer().schedule(new PendingMessagesFlushTask(this), 1000L);
		}
		if (refreshLayout != null) {
			new ProcessChatRefreshFailedHandler(this).sendEmptyMessageDelayed(0, 100);
		}
		// This toast shows on every call, after the cleanup above.
		ToastUtils.showShortToast("网络异常，请检查您的网络！");
	}

	@Override
	public void onReady() {
		// Called on the room creation thread once the room is configured.
		messageHandler.sendEmptyMessage(5);
	}

	@Override
	public void onResult(int roomCode, String resp) {
		if (!TextUtils.isEmpty(relayedFile)) {
			// The relayed file is posted once as code 23, then cleared so later results don't send
			// it again.
			messageHandler.obtainMessage(23, relayedFile).sendToTarget();
			relayedFile = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for 11 (gallery) and 12 (camera) are handled.
		if (resultCode != RESULT_OK || (requestCode != 11 && requestCode != 12)) {
			return;
		}
		// Code 11 resolves the picked URI to a path; code 12 reads the camera's temp file.
		String path = requestCode == 11 ? FileUtils.getPathFromUri(this, data.getData()) : tempFile.getPath();
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path);
		// The pending row is made before decoding; sendImage runs only if a bitmap comes back.
		tempMessage = pendingMessage("[图片]", "pic", path, "");
		if (bitmap != null) {
			sendImage(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_bt_send:
			String msg = messageInput.getText().toString();
			// Text must hold a non-blank character and be at most 500 characters: 501 characters
			// shows the toast, and spaces only show the dialog.
			if (msg.trim().length() > 0 && msg.length() <= 500) {
				sendChatMessage(msg, "text", "chat", "chat", null, null, "", "", "",
						conferenceManager);
				messageInput.setText("");
			} else if (msg.length() > 500) {
				Toast.makeText(this, "你输入的字符超过限制500", Toast.LENGTH_SHORT).show();
			} else {
				DialogUtils.showEditTextDialog(this, "", "不能发送空白消息！", messageInput);
			}
			break;
		case R.id.chat_bt_add:
			if (bottomPanel.getVisibility() == View.GONE) {
				// The panel is shown 200 ms later through ChatVisibilityHandler; hiding it happens
				// at once.
				new ChatVisibilityHandler(this).sendEmptyMessageDelayed(0, 200);
			} else {
				bottomPanel.setVisibility(View.GONE);
			}
			break;
		case R.id.chat_ll_photo:
			// The file is named after the current time in ms inside the external cache directory.
			tempFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".png");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(tempFile));
			startActivityForResult(camera, 12);
			break;
		case R.id.chat_ll_ex:
			Intent pick = new Intent(Intent.ACTION_PICK, null);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pick, 11);
			break;
		case R.id.me_other_iv_title_right:
			Intent more = new Intent(this, ChatGroupActivity.class);
			more.putExtra("roomId", roomId);
			more.putExtra("roomName", titleText.getText().toString());
			more.putExtra("processType", "yes");
			more.putExtra("way", 1);
			startActivity(more);
			break;
		case R.id.me_other_rl_left:
			finish();
			break;
		case R.id.process_chat_form:
			slidingMenu.toggle();
			break;
		case R.id.process_chat_submit:
			openDesigner(true);
			break;
		case R.id.process_chat_progress:
			openDesigner(false);
			break;
		case R.id.process_chat_rollback:
			// Each case action asks for confirmation first; the dialog's listener starts the
			// request.
			DialogUtils.showExitSignDialog(this, "确定退回流程？", "", "取消", "确定", true,
					new ChatRollbackClickListener(this), null);
			break;
		case R.id.process_chat_terminate:
			DialogUtils.showExitSignDialog(this, "确定终止流程？", "", "取消", "确定", true,
					new ProcessTerminateClickListener(this), null);
			break;
		case R.id.process_chat_close:
			DialogUtils.showExitSignDialog(this, "确定结案？", "", "取消", "确定", true,
					new CaseCloseClickListener(this), null);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the list or the input hides the panel; returning false lets the view handle the
		// touch as usual.
		if (v.getId() == R.id.chat_lv_chatlist || v.getId() == R.id.chat_et_sendtext) {
			bottomPanel.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on every resume, since another screen may have replaced the handler.
		BaseApplication.app.setContactHandler(messageHandler);
		BaseApplication.app.setUpdateRequired(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates are switched off while the screen is paused.
		BaseApplication.app.setUpdateRequired(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so recreation in onCreate reopens the same room.
		outState.putString("roomId", roomId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		BaseApplication.setChatScreen("");
		BaseApplication.app.setUpdateRequired(false);
		// Cleared only when it still points here, so a newer chat screen keeps its own entry.
		if (BaseApplication.processChatActivity == this) {
			BaseApplication.processChatActivity = null;
		}
		// The room's unread count is set to "0" locally, and the read status (code 4) is sent
		// before the screen closes.
		if (!TextUtils.isEmpty(roomId)) {
			new OfficeDao(getApplicationContext()).updateUnreadCount(
					UserSessionApplication.appInstance.getCurrentUserId(), roomId, "0");
			try {
				TypedJsonObject body = new TypedJsonObject();
				body.put("roomName", roomId);
				body.put("type", "2");
				body.put("loginName", UserSessionApplication.appInstance.getLoginName());
				sendRequest(4, "/readStatus.action?", "updateReadStatus", body.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.finish();
	}
}
