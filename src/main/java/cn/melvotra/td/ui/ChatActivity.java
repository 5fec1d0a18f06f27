/*
 * Runs one chat screen for a one-to-one or group room: it creates the room, loads history, sends
 * text, image and file messages, and raises notifications for incoming ones. Server calls go out
 * through sendRequest with a numeric code, and onSuccess and onFailure branch on those same
 * numbers. XMPP sending goes through a ChatRoomManager. Each outgoing message is written to the
 * local MessageDao with enabled "0", shown through addMessageToList, and can later be set to "1"
 * or "-1" by markSent or markFailed. The messages list bound to the adapter is shared state, along
 * with roomId, pageIndex and tempMessage, which ties an upload placeholder to the message sent
 * once the upload replies. onCreate reads the intent extras and then runs initData, loadData and
 * initListeners in that order.
 */
package cn.melvotra.td.ui;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ChatAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.chat.ContactDao;
import cn.melvotra.td.dao.chat.MessageDao;
import cn.melvotra.td.dao.chat.OfficeDao;
import cn.melvotra.td.dao.chat.SelectPersonDao;
import cn.melvotra.td.data.ChatMessageList;
import cn.melvotra.td.data.MessageList;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.office.OfficeItem;
import cn.melvotra.td.event.RefreshEvent;
import cn.melvotra.td.event.GroupNameEvent;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.model.ApprovalRecord;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.view.refreshview.ChatPullToRefreshLayout;
import cn.melvotra.td.utils.BitmapUtils;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.EmailValidator;
import cn.melvotra.td.utils.FileUtils;
import cn.melvotra.td.utils.ImagePicker;
import cn.melvotra.td.utils.ImageUtils;
import cn.melvotra.td.utils.TimeFormatUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.VibratorUtils;
import cn.melvotra.td.utils.callback.ChatRoomManager;
import cn.melvotra.td.utils.callback.MessageListener;
import cn.melvotra.td.utils.callback.RoomReadyListener;
import cn.melvotra.td.utils.config.LoginManager;
import cn.melvotra.td.utils.config.XmppManager;
import cn.melvotra.td.utils.log.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks and touches on its own views, and is passed as the room-ready and message
 * callback to ChatRoomManager.createRoom and sendMessage.
 */
public class ChatActivity extends MyActivity implements View.OnClickListener,
		View.OnTouchListener, RoomReadyListener,MessageListener {

	/* 定义视图变量 */
	// 标题
	private RelativeLayout mTitleLeft;
	private TextView mTitleLeftText;
	private ImageView mTitleLeftButton;
	private TextView mTitleRightText;

	/* 定义数据变量 */
	/**
	 * 会议室管理工具类
	 */
	public ChatRoomManager chatManager;
	/**
	 * 聊天列表适配器
	 */
	public ChatAdapter adapter;
	/**
	 * Read from the "user" extra in initData for state 3 and again on every onResume, then passed
	 * to ChatInfoActivity for one-to-one chats.
	 */
	ApprovalItem chatUser = null;
	public static String shareRoomId = "";
	/**
	 * Room identifier used for history queries, the dept of outgoing messages, read status and
	 * room entry. It comes from the intent, a saved instance state or the status-1 server reply,
	 * and createMessage and sendChatMessage also save it in preferences under "roomId" as a
	 * fallback.
	 */
	String roomId = "";
	/**
	 * Inside flag from the last history reply, kept as a string and compared with "true" when
	 * deciding whether to re-enter the room.
	 */
	private String lastHistoryResult = "";
	/**
	 * Rows shown in the list view; the adapter receives this list through setList or its
	 * constructor.
	 */
	protected List<WorkOrder> messages = new ArrayList<WorkOrder>();
	/**
	 * Sent as "type" in history and read-status requests; it stays 1 in this class.
	 */
	protected int historyType = 1;
	public boolean loadingHistory = false;
	// 当前加载页
	public int pageIndex = 0;
	// 每页显示几条数据
	public int pageSize = 15;
	// 总数
	public int totalCount = 0;
	// 聊天类型：0 单聊，1 群聊
	public String chatType = "";

	/**
	 * Member count shown in group titles; replaced from the "roomNumber" extra in onCreate and
	 * onResume.
	 */
	public String roomNumber = "0";
	/**
	 * 对话框
	 */
	public Dialog dialog;
	/**
	 * 发送框
	 */
	EditText sendEditText;
	/**
	 * 更多按钮
	 */
	Button addButton;
	/**
	 * 发送按钮
	 */
	Button sendButton;
	/**
	 * 显示扩展菜单
	 */
	RelativeLayout bottomLayout;
	/**
	 * 底部——>扩展项
	 * 
	 */
	private View extensionView;
	/**
	 * 底部——>录音条
	 */
	private View recordingView;
	/**
	 * 底部扩展项——相册
	 */
	private LinearLayout exLayout;
	/**
	 * 底部扩展项——拍照
	 */
	private LinearLayout photoLayout;
	/**
	 * 进入方式：1 创建会议室，2 进入会议室，3 创建单聊
	 */
	private int state;

	/**
	 * 下拉刷新布局
	 */
	public ChatPullToRefreshLayout refreshLayout;
	/**
	 * Title-bar icon that opens chat or group info; the history reply hides it when the user is
	 * not inside the room.
	 */
	ImageView rightIcon;
	public ListView listView;

	/**
	 * 发送后检查消息状态的计时器
	 */
	Timer timer;
	/**
	 * 检查消息状态的任务
	 */
	private TimerTask timerTask;

	int selectionStart;
	int selectionEnd;
	/**
	 * 文本输入框字符数监听
	 */
	TextWatcher textWatcher = new ChatInputLimitWatcher(this);
	/**
	 * Message most recently built by sendChatMessage; each send replaces it.
	 */
	public WorkOrder currentMessage;

	public MessageDao messageDao;
	/**
	 * Every message passed through sendChatMessage is appended here before its 10-second status
	 * check is scheduled.
	 */
	public List<WorkOrder> sendingMessages;
	/**
	 * Room record that fills the notification intent; set from the local office record or the
	 * status-100 reply before showNotification runs.
	 */
	public ApprovalRecord currentRoom;
	/**
	 * Static, so a later instance's onCreate and onResume can cancel notifications raised by an
	 * earlier one.
	 */
	public static NotificationManager notificationManager;
	/**
	 * Camera output file chosen in onClick before the capture intent starts; the request-12 result
	 * reads, rotates and rewrites this same file.
	 */
	public static File tempFile;
	/**
	 * When true, sendChatMessage stores the message with enabled "-1" instead of sending it;
	 * onCreate resets it to false.
	 */
	static boolean offlineMode = false;
	/**
	 * Set by sendImage and sendFile; while it is true, each finished request schedules a
	 * ChatStatusUpdateTask.
	 */
	static boolean uploading = false;
	public CharSequence inputText;
	public int canChange;

	public String description;
	/**
	 * Placeholder for an image or file being uploaded. The upload reply reuses its extra as the
	 * message id, and onFailure marks it failed, so it has to be set before the reply arrives.
	 */
	public WorkOrder tempMessage;

	/**
	 * Upload placeholders that are shown but not yet replaced by a sent message.
	 */
	public List pendingMessages = new ArrayList();

	/**
	 * 创建一条发出的消息
	 */

	private WorkOrder createMessage(String content, String typeChat,
			String chatOrPush, String contentChat, String ivPath, String path,
			String roomName) {
		// Builds an outgoing message without sending or storing it; callers insert it into
		// messageDao and the list themselves.
		final WorkOrder message = new WorkOrder(
				UserSessionApplication.appInstance.getCurrentUserId(),
				content, TimeFormatUtils.getNowDateTime(),
				"OUT", typeChat);
		// extra is the message identity: messageDao lookups, markSent and markFailed all match on
		// it, so each message gets a fresh UUID.
		message.extra = UUID.randomUUID() + "";
		// code holds the creation time in milliseconds as a string.
		message.code = System.currentTimeMillis() + "";

		// Only "chat" messages get the sender avatar, name and room; any other value leaves those
		// fields unset.
		if (chatOrPush.equals("chat")) {
			message.updateTime = RequestManager.serverUrl() + "/files/"
					+ UserSessionApplication.appInstance.getPicture();
			message.endTime = UserSessionApplication.appInstance
					.getUserDisplayName();

			// The room is chosen in this order: an explicit roomName, then the current roomId
			// (which is also saved to preferences), then the last saved roomId, or "" if none was
			// ever saved.
			if (!TextUtils.isEmpty(roomName)) {
				message.dept = roomName;
			} else {
				if (!TextUtils.isEmpty(roomId)) {
					System.out.println("Chativity--getMsg-roomId==" + roomId);
					message.dept = roomId;
					PreferenceUtil.saveString("roomId", roomId);
				} else {
					message.dept = PreferenceUtil.loadString("roomId", "");
				}
			}

			message.name = contentChat;
			message.reason = ivPath;
			message.tagOne = path;
			// "stem" messages get operator "MIDDLE"; sendChatMessage does the same and also stores
			// adopt and delUser.
			if (contentChat.equals("stem")) {
				message.operator = "MIDDLE";
			}
		}
		return message;
	}

	void sendImage(Bitmap bitmap) {
		// Encodes the bitmap to a string and sends it as JSON under code 110. The status-110 reply
		// turns the pending tempMessage into a real picture message, and both onActivityResult
		// branches set tempMessage before calling here.
		super.onRefresh();
		uploading = true;
		String str = ImageUtils.encodeBitmap(bitmap);
		try {
			TypedJsonObject body = new TypedJsonObject();
			body.put("str", str);
			body.put("type", "img");
			body.put("format", "jpg");
			body.put("compId", BaseApplication.app.getCompId());
			String api = "upLoadRoomFile";
			sendRequest(110, "/chat.action?",
					api, body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void notifyIncomingMessage(final WorkOrder message,
			String url, String operate, String reason) {
		// Looks up the local room record for the message. When one is found it shows a
		// notification directly. Otherwise it asks the server with code 100, and the status-100
		// branch of onSuccess stores the record and shows the notification.
		OfficeDao officeDao = new OfficeDao(this);
		List<OfficeItem> list =officeDao.queryByRoom(message.startTime, message.dept);
		if (list!=null && list.size()>0) {
			// Records of type "1" handle chat types "1" and "0"; records of type "2" raise a
			// notification only for chat type "1".
			if (list.get(0).getType().equals("1")) {
				currentRoom = (ApprovalRecord) list.get(0);
				String title = "";
				// When an avatar is present, it is formatted by EmailValidator and put in front of
				// the title.
				if (!TextUtils.isEmpty(currentRoom.getAvatar())) {
					title = EmailValidator.formatAvatar(currentRoom
							.getAvatar());
				}
				// Chat type "1" titles the notification with the room's description. Chat type "0"
				// uses the sender's display name carried in endTime.
				if (list.get(0).getChatType().equals(
						"1")) {
					showNotification(
							title
							+ list.get(0)
									.getDescription(),
									message.endTime + "：" + message.status,
									message.startTime);

				} else if (list.get(0).getChatType()
						.equals("0")) {
					showNotification(title + message.endTime,
							message.endTime + "：" + message.status,
							message.startTime);
					ContactDao contactDao = new ContactDao(
							ChatActivity.this);
					List users = contactDao
							.findByCompIdAndUserId(
									UserSessionApplication.appInstance
									.getCompId(), message.startTime);

				}
			}else if (list.get(0).getType().equals("2")){
				currentRoom = (ApprovalRecord) list.get(0);
				String title = "";
				if (!TextUtils.isEmpty(currentRoom.getAvatar())) {
					title = EmailValidator.formatAvatar(currentRoom
							.getAvatar());
				}
				if (list.get(0).getChatType().equals(
						"1")) {
					showNotification(
							title
							+ list.get(0)
									.getDescription(),
									message.endTime + "：" + message.status,
									message.startTime);

				} 
			}

		} else {
			TypedJsonObject jb = null;
			try {
				jb = new TypedJsonObject();
				// The preference copies replace the session values only when compId, loginName and
				// userId are all empty; if any one is set, all three come from the session.
				if (TextUtils.isEmpty(UserSessionApplication.appInstance
						.getCompId())
						&& TextUtils.isEmpty(UserSessionApplication.appInstance
								.getLoginName())
								&& TextUtils.isEmpty(UserSessionApplication.appInstance
										.getCurrentUserId())) {
					jb.put("compId", PreferenceUtil.loadString("compId", ""));
					jb.put("loginName",
							PreferenceUtil.loadString("loginName", ""));
					jb.put("userId", PreferenceUtil.loadString("userId", ""));
				} else {
					jb.put("compId",
							UserSessionApplication.appInstance.getCompId());
					jb.put("loginName", UserSessionApplication.appInstance
							.getLoginName());
					jb.put("userId",
							UserSessionApplication.appInstance.getCurrentUserId());
				}

				// Requests the first 10 entries (start "0", limit "10") for the message's room.
				jb.put("roomName", message.dept);
				jb.put("start", "0");
				jb.put("limit", "10");
				jb.put("type", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendRequest(100, url, operate, jb.toString());
		}
	}

	/**
	 * 发送文件
	 */
	void sendFile(String roomName, String filePath) {
		// A URI stored earlier as the application's avatar URI takes priority over filePath.
		uploading = true;
		String path = "";
		File file;
		if (BaseApplication.app.getAvatarUri() != null) {
			path = FileUtils.getPathFromUri(context,
					BaseApplication.app.getAvatarUri());
			if (path!=null) {
				file = new File(path);
				// The file type sent is the text after the last dot, so "report.pdf" gives "pdf".
				// A path with no dot gives the whole path, because lastIndexOf returns -1 and
				// substring then starts at 0.
				uploadFile(path, file,
						path.substring(path.lastIndexOf(".") + 1), roomName);
			}else{
				file = null;
			}
			// The picked URI is consumed once. Clearing it makes the next send use the filePath
			// path instead.
			BaseApplication.app.setAvatarUri(null);
		} else {
			file = new File(filePath);
			uploadFile(filePath, file,
					filePath.substring(filePath.lastIndexOf(".") + 1), roomName);
			path = filePath;
		}

		fileName = file.getName();
		// While tempMessage is set, no further placeholder is created, so a second send before the
		// reply adds no second row.
		if (tempMessage==null) {
			tempMessage = createMessage(fileName, "file", "chat",
					"chat", null, path, roomName);
			tempMessage.enabled = "0";
			messageDao.insert(tempMessage);
			pendingMessages.add(tempMessage);
			this.addMessageToList(tempMessage);
		}
	}

	/**
	 * Name of the file last handed to sendFile.
	 */
	public String fileName = null;

	private void showNotification(String title, String msgtext,
			String chatToken) {
		// Vibrates, then posts with notification id 0, so each new notification replaces the
		// previous one from this screen.
		VibratorUtils.vibrate(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.td_icon, "新消息",
				when);

		Context context = getApplicationContext();

		Intent notificationIntent = null;

		// With a known room, a tap reopens this activity with state 2, which initData treats as
		// entering an existing room and loading its history. Without a room, a tap opens
		// MainActivity.
		if (currentRoom != null) {
			notificationIntent = new Intent(context, ChatActivity.class);
			notificationIntent.putExtra("CHATTYPE", currentRoom.getChatType());
			notificationIntent.putExtra("state", 2);
			notificationIntent.putExtra("way", 1);
			notificationIntent.putExtra("roomId", currentRoom.getRoomId());
			notificationIntent.putExtra("roomNumber", currentRoom.getRoomNumber());
			notificationIntent.putExtra("canChange",
					currentRoom.getCanChange());
			notificationIntent.putExtra("description",
					currentRoom.getDescription());

		} else {
			notificationIntent = new Intent(this, MainActivity.class);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so the notification opens the room that was set most recently.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, title, msgtext, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The custom sound is added only when the "isCheck2" preference is "true", which is also
		// its default.
		if (PreferenceUtil.loadString("isCheck2", "true").equals("true")) {
			notification.sound = Uri.parse("android.resource://"
					+ getApplicationContext().getPackageName() + "/" + R.raw.chat_msg);
		}

		notificationManager.notify(0, notification);
	}

	/**
	 * Runs after each request. It always schedules the refresh-failed handler 100 ms later and
	 * hides the dialog unless the activity is finishing.
	 */
	@Override
	public void onFinish() {
		super.onFinish();
		scheduleRefreshFailed();
		// Uploads get a second check by ChatStatusUpdateTask 10 seconds after the request
		// finishes.
		if (uploading) {
			ChatStatusUpdateTask task = new ChatStatusUpdateTask(this);
			new Timer().schedule(task, 10000L);
		}
		if (!isFinishing()) {
			DialogUtils.hideDialog();
		}
	}

	/**
	 * Dispatches on the request code of the reply: 1 room created, 3 forwarded to the UI handler,
	 * 4 read status, 5 member removal, 6 history, 110 image upload, 100 room lookup for a
	 * notification, 111 file upload.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int status, String content) {
		super.onSuccess(status, content);
		DebugLog.print(content);

		if (status == 1) {
			// The reply body is the new room's identifier. A group room also moves state to 4.
			roomId = content;
			if (chatType.equals("0")) {
				DebugLog.print("通讯录页面---单聊roomId:=========" + roomId);
				chatManager.createRoom(roomId, this, true, "0");

			} else if (chatType.equals("1")) {
				DebugLog.print("通讯录页面---群聊roomId:=========" + roomId);
				chatManager.createRoom(roomId, this, true, "1");
				state = 4;
			}
			DialogUtils.hideDialog();
		} else if (status == 3) {
			DebugLog.print("用户提交到数据库成功,roomId=" + roomId);
			// Passes roomId to the application's UI handler as what 1, if that handler exists.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = roomId;
			if (BaseApplication.app.getUiHandler() != null) {
				BaseApplication.app.getUiHandler().sendMessage(msg);
			}
		} else if (status == 4) {
			DebugLog.print("chatactivity离开页面时，消息状态改变成功");
		} else if (status == 5) {
			if (BaseApplication.app.getMessageHandler() != null) {
				BaseApplication.app.getMessageHandler().sendEmptyMessage(8);
			}
		} else if (status == 6) {
			ChatMessageList chatMessageList = new ChatMessageList();
			chatMessageList.parseChatMessages(content);
			lastHistoryResult = chatMessageList.getInside();
			// If inside is "true" while entering an existing room (state 2), the info icon is
			// shown and the XMPP room at roomId plus the conference suffix is joined. Both
			// branches join; the first one also creates the manager.
			if (chatMessageList.getInside().equals("true") && state == 2) {
				rightIcon.setVisibility(View.VISIBLE);
				if (chatManager == null) {
					chatManager = new ChatRoomManager(
							getApplicationContext());
					System.out.println("会议室为空" + roomId);
					chatManager
					.enterRoom(
							roomId + "@conference.chat.example",
							2, this,
							null);
				}else{
					System.out.println("聊天室不为空 不处理");
					chatManager
					.enterRoom(
							roomId + "@conference.chat.example",
							2, this,
							null);
				}
			} else {
				// If inside is "false" in state 2, the icon is hidden so room info cannot be
				// opened.
				if (chatMessageList.getInside().equals("false")
						&& state == 2) {
					System.out.println("人员不存在这房间");
					rightIcon.setVisibility(View.GONE);
				} else if (chatMessageList.getInside().equals("false")) {

				}
			}					
			List<WorkOrder> fromServer = chatMessageList.getMessages();
			DebugLog.print("历史记录更新成功，查询到的聊天记录数量为：" + fromServer.size());
			// Server messages are merged by extra. A known message only gets its server time
			// updated from code; an unknown one is inserted. Repeated history loads therefore add
			// no duplicate rows.
			for (int i = 0; i < fromServer.size(); i++) {
				WorkOrder msg = (fromServer.get(i));
				if (messageDao.exists(UserSessionApplication.appInstance
						.getCurrentUserId(), msg.extra)) {
					messageDao.updateServerTime(
							UserSessionApplication.appInstance
							.getCurrentUserId(), msg.extra,
							msg.code, "");
				} else {
					messageDao.insert(msg);
				}
			}
			// On the first page the list is rebuilt from the database, so it includes the rows
			// just merged. With 40 rows and pageSize 15, startIndex is 25 and count is 15.
			if (pageIndex == 0) {
				List<WorkOrder> temp = messageDao.findByLoginAndRoom(
						UserSessionApplication.appInstance
						.getCurrentUserId(), roomId);
				totalCount = temp.size();
				int startIndex = (totalCount - (pageIndex + 1) * pageSize) < 0 ? 0
						: (totalCount - (pageIndex + 1) * pageSize);
				int count = totalCount - startIndex;

				DebugLog.print("总条数temp.size()===" + temp.size());
				List<WorkOrder> ss = messageDao.findPage(
						UserSessionApplication.appInstance
						.getCurrentUserId(), roomId, startIndex,
						count);
				messages.clear();
				messages.addAll(ss);
				adapter.setList(messages);
				adapter.setChatType(chatType);
				adapter.notifyDataSetChanged();
				listView.setSelection(messages.size() - 1);
				System.out.println("9listview===");
			} else {
				System.out.println("10listview===");
				listView.setSelection(0);
			}
			System.out.println("页数为：" + pageIndex);
			// pageIndex advances after every history reply, so the next loadHistory asks for one
			// more page.
			pageIndex++;

			try {
				if (!isFinishing()) {
					DialogUtils.hideDialog();
				}
			} catch (Exception e) {

			}
			scheduleRefreshDone();
			// When loadMoreFlag is set and the user is inside the room, paging restarts at 0 and a
			// new ChatRoomManager re-enters the room.
			if (loadMoreFlag
					&& lastHistoryResult != null
					&& lastHistoryResult.equals("true")) {
				pageIndex = 0;
				chatManager = new ChatRoomManager(
						getApplicationContext());
				System.out.println("会议室为空" + roomId);
				chatManager
				.enterRoom(
						roomId + "@conference.chat.example",
						2, this,
						null);
			}
		} else if (status == 110) {
			try {
				TypedJsonObject res = new TypedJsonObject(content);
					String ivPath = res.getString("path");
					String path = res.getString("thumbnailPath");
					DebugLog.print("thumbnailPath===" + path);
					DebugLog.print("path===" + ivPath);
				// The upload reply becomes a "pic" message whose ivPath is "path|thumbnailPath"
				// and whose id is the placeholder's extra, so sendChatMessage updates the stored
				// row instead of inserting a second one. tempMessage is cleared only after that
				// call, because sendChatMessage copies its tagOne.
				if (tempMessage!=null) {
					sendChatMessage("[图片]", "pic", "chat",
							"chat", ivPath + "|" + path,
							tempMessage.getExtra(), "", "", "", chatManager);
					// The placeholder is removed from both in-memory lists.
					messages.remove(tempMessage);
					pendingMessages.remove(tempMessage);
					tempMessage = null;
				}else{
					DebugLog.print("tempMsg----为空");
				}
				
				DialogUtils.hideDialog();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (status == 100) {
			// Handles the room lookup started by notifyIncomingMessage. The first returned room is
			// updated or inserted locally, becomes currentRoom, and is announced with its
			// description and content.
			MessageList chatList = new MessageList(this);
			try {
				chatList.parseMessages(content);
				DebugLog.print("rtegdfgdfgdflist--------------------------"
						+ content);
				List<OfficeItem> chats = chatList.getMessages();
				OfficeDao officeDao = new OfficeDao(getApplicationContext());
				if (chats != null && chats.size() > 0) {
					OfficeItem chat = chats.get(0);
					if (officeDao.queryByRoom(
							UserSessionApplication.appInstance.getCurrentUserId(),
							chat.getRoomId()).size() > 0) {
						officeDao.update(UserSessionApplication.appInstance.getCurrentUserId(),
								chat.getRoomId(), chat);
					}else{
						officeDao.insert(chat);
					}
					currentRoom = (ApprovalRecord) chat;
					String title = "";
					if (!TextUtils.isEmpty(chat.getAvatar())) {
						title = EmailValidator.formatAvatar(chat
								.getAvatar());
					}
					showNotification(title + currentRoom.getDescription(),
							currentRoom.getContent(),
							currentRoom.getRoomId());
				}
				DialogUtils.hideDialog();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (status == 111) {
			DebugLog.print("上传文件成功：" + content);
			try {
				TypedJsonObject res = new TypedJsonObject(content);
					// The stored path of the uploaded file is passed to the handler as what 24.
					String path = res.getString("path");
					Message msg = new Message();
					msg.obj = path;
					msg.what = 24;
					handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭输入法
	 * 
	 * @param view
	 */
	public void hideKeyboard(EditText view) {
		// Hides the soft keyboard for the given view's window, but only while the input method
		// reports active.
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					0);

		}
	}

	/**
	 * 标记已发送
	 * 
	 * @param workOrder
	 */
	public void markSent(WorkOrder workOrder) {
		// Sets enabled to "1" on every row whose extra matches; unlike markFailed it does not stop
		// at the first match. It then scrolls to the last row.
		for (int i = 0; i < messages.size(); i++) {
			if (workOrder.extra
					.equals(messages.get(i).extra)) {
				messages.get(i).enabled = "1";
			}
		}

		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	/**
	 * 重新加载历史聊天记录
	 */
	public void loadHistory(String roomName) {
		// Shows stored messages first, then asks the server for the same page with code 6. The
		// reply merges any new rows and advances pageIndex.
		super.onRefresh();
		DebugLog.print("开始执行请求历史记录====" + roomName);
		MessageDao chatDao = new MessageDao(getApplicationContext());
		if (roomName != null) {
			List<WorkOrder> temp = chatDao.findByLoginAndRoom(
					UserSessionApplication.appInstance.getCurrentUserId(), roomName);
			if (temp != null && temp.size() > 0) {
				DebugLog.print("查询到的历史聊天记录总的有getCount：" + temp.size());
				totalCount = temp.size();
				// Worked example with 40 stored rows and pageSize 15: pageIndex 0 gives startIndex
				// 25 and count 15; pageIndex 1 gives 10 and 30; pageIndex 2 gives a negative
				// start, clamped to 0, and count 40, which is the whole history.
				int startIndex = (totalCount - (pageIndex + 1) * pageSize) < 0 ? 0
						: (totalCount - (pageIndex + 1) * pageSize);
				int count = totalCount - startIndex;
				List<WorkOrder> ss = chatDao.findPage(
						UserSessionApplication.appInstance.getCurrentUserId(), roomName,
						startIndex, count);
				messages.clear();
				messages.addAll(ss);
				DebugLog.print("从总的聊天记录里面取出第"
						+ pageIndex
						+ "页的数据有："
						+ messages.size());
			}
		}
		// The adapter is created on the first load and reused after that.
		if (adapter != null) {
			adapter.setList(messages);
			adapter.setChatType(chatType);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new ChatAdapter(this, messages, requestManager, chatType);
			listView.setAdapter(adapter);
		}
		// The first page lands on the newest row; later pages jump to the top, where the older
		// rows were added.
		if (pageIndex == 0) {
			listView.setSelection(messages.size() - 1);
		} else {
			listView.setSelection(0);
		}

		try {
			TypedJsonObject jb;
			jb = new TypedJsonObject();
			jb.put("compId", UserSessionApplication.appInstance.getCompId());
			jb.put("userId", UserSessionApplication.appInstance.getCurrentUserId());
			// A null or empty room name falls back to the last roomId stored in preferences.
			if(!TextUtils.isEmpty(roomName)){
				jb.put("roomName", roomName);	
			}else{
				jb.put("roomName", PreferenceUtil.loadString("roomId", ""));
			}
			// The server receives the page as pageCode and the page size as numbers, with
			// updateTime fixed at "0".
			jb.put("type", historyType + "");
			jb.put("updateTime", "0");
			jb.put("pageCode", pageIndex + "");
			jb.put("numbers", pageSize + "");
			jb.put("loginName", UserSessionApplication.appInstance.getLoginName());
			sendRequest(6, "/chat.action?", "selectChatHistory", jb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int status, String msg) {
		super.onFailure(status, msg);
		// A failed room creation for a group sends what 10 to the UI handler; a status-3 failure
		// does the same.
		if (status == 1) {
			DebugLog.print("创建群聊失败chatType=" + chatType);
			if (chatType.equals("1")) {
				if (BaseApplication.app.getUiHandler() != null) {
					BaseApplication.app.getUiHandler().sendEmptyMessage(10);
				}
			}
			DialogUtils.hideDialog();
		} else if (status == 3) {
			if (BaseApplication.app.getUiHandler() != null) {
				BaseApplication.app.getUiHandler().sendEmptyMessage(10);
			}
		} else if (status == 110) {
			ToastUtils.showToast("图片传输失败");
			// A failed upload marks the current placeholder "-1" in the database and in the list,
			// which needs tempMessage to still be set.
			messageDao.updateState(tempMessage.extra, "-1");
			markFailed(tempMessage);
		} else if (status == 5) {
			if (BaseApplication.app.getMessageHandler() != null) {
				BaseApplication.app.getMessageHandler().sendEmptyMessage(0);
			}
		} else if (status == 111) {
			ToastUtils.showToast("文件分享失败");
			messageDao.updateState(tempMessage.extra, "-1");
			markFailed(tempMessage);
		} else {
			listView.setSelection(0);
			// Any other failure jumps to the top and ends the pull refresh as failed 100 ms
			// later.
			scheduleRefreshFailed();
		}
	}

	public void markFailed(WorkOrder workOrder) {
		// Stops at the first row whose extra matches.
		for (int i = 0; i < messages.size(); i++) {
			if (workOrder.extra.equals(messages.get(i).extra)) {
				messages.get(i).enabled = "-1";
				break;
			}
		}
		adapter.setList(messages);
		adapter.notifyDataSetChanged();

	}
	/**
	 * Required by the callback contract; it does nothing here.
	 */
	@Override
	public void onResult(int status, String content) {
		
	}
	public void removeChatUsers(String userIds) {
		TypedJsonObject jb;
		try {
			// Removes the given user ids from the current room with code 5. On success the message
			// handler gets what 8; on failure it gets what 0.
			jb = new TypedJsonObject();
			jb.put("userIds", userIds);
			jb.put("compId", UserSessionApplication.appInstance.getCompId());
			jb.put("roomName", roomId);
			sendRequest(5, "/chat.action?",
					"deleteChatUserRel", jb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加聊天用户
	 */
	public void addChatUsers(String ids, int requestCode, String roomName) {
		try {
			// The room is always the current roomId. The roomName argument is sent as the
			// description, and the caller picks the request code.
			TypedJsonObject jb = new TypedJsonObject();
			jb.put("compId", BaseApplication.app.getCompId());
			jb.put("roomName", roomId);
			jb.put("userIds", ids);
			jb.put("description", roomName);
			sendRequest(requestCode, "/chat.action?", "createChatUserRel",
					jb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件 上传文件
	 * 
	 * @param ivPath
	 *            文件在手机存储路径
	 * @param f
	 *            文件
	 * @param fileType
	 *            文件类型
	 */
	public void uploadFile(String ivPath, File f, String fileType,
			String msgId) {
		// Sends the file itself with its type and company id under code 111; the status-111 reply
		// carries the stored path.
		super.onRefresh();
		try {

			TypedJsonObject param = new TypedJsonObject();

			param.put("type", "file");
			param.put("format", fileType);
			param.put("compId", BaseApplication.app.getCompId());
			String api = "upLoadRoomFile";
			sendRequestWithFile(111, "/chat.action?", api,
					param.toString(), f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * XMPP发送信息
	 * 
	 * @param message
	 *            发送的内容
	 * @param typeChat
	 *            消息的类型
	 * @param chatOrPush
	 *            消息发给谁
	 * @param contentChat
	 *            消息内型的话需要额外的内容
	 * @param ivPath
	 *            发送文字内容以外的数据
	 * @param msgId
	 *            消息的Extra
	 * @param adopt
	 *            协同的状态
	 * @param delUser
	 *            删除协同的人员
	 * @param roomName
	 * @param chatManager
	 *            XMPP
	 */
	public void sendChatMessage(String message, String typeChat,
			String chatOrPush, String contentChat, String ivPath, String msgId,
			String adopt, String delUser, String roomName,
			ChatRoomManager chatManager) {

		// These debug lines only log connection state; sending does not depend on them.
		try {
			DebugLog.print("onSend   XmppTool.isConnect():"
					+ XmppManager.isConnected());
			DebugLog.print("onSend  LoginOpenfire.isLogining:"
					+ LoginManager.loggingIn);
			if (XmppManager.connection != null) {
				DebugLog.print("onSend  XmppTool.con:"
						+ XmppManager.connection.isConnected());
			} else {
				DebugLog.print("onSend  XmppTool.con:===null");
			}
			// A new message is built on each call. A given msgId keeps the identity of an existing
			// placeholder; otherwise a new UUID is used.
			this.currentMessage = new WorkOrder(
					UserSessionApplication.appInstance.getCurrentUserId(), message,
					TimeFormatUtils.getNowDateTime(), "OUT",
					typeChat);
			if (msgId != null && msgId.length() > 0) {
				this.currentMessage.extra = msgId;
			} else {
				this.currentMessage.extra = UUID.randomUUID() + "";
			}

			this.currentMessage.code = System.currentTimeMillis() + "";
			TypedJsonObject jb = new TypedJsonObject();
			// "chat" messages use the same room fallback as createMessage, and the finished
			// message is posted to the handler as what 6.
			if (chatOrPush.equals("chat")) {
				this.currentMessage.updateTime = RequestManager.serverUrl() + "/files/"
						+ UserSessionApplication.appInstance.getPicture();
				this.currentMessage.endTime = UserSessionApplication.appInstance
						.getUserDisplayName();

				if (!TextUtils.isEmpty(roomName)) {
					this.currentMessage.dept = roomName;
				} else {
					if (!TextUtils.isEmpty(roomId)) {
						this.currentMessage.dept = roomId;
						PreferenceUtil.saveString("roomId", roomId);
					} else {
						this.currentMessage.dept = PreferenceUtil.loadString("roomId", "");
					}
				}

				this.currentMessage.name = contentChat;
				this.currentMessage.reason = ivPath;
				// Copies the upload's local path from the placeholder, so the sent message still
				// points at the local file.
				if (tempMessage!=null) {
					this.currentMessage.tagOne = tempMessage.tagOne;
				}
				if (contentChat.equals("stem")) {
					this.currentMessage.operator = "MIDDLE";
					this.currentMessage.tagTwo = adopt;
					this.currentMessage.tagThree = delUser;
				}
				Message msg = new Message();
				msg.what = 6;
				msg.obj = currentMessage;
				handler.sendMessage(msg);

			} else if (chatOrPush.equals("push")) {

			}
				// 既是单聊也是群聊
				if (chatManager != null) {
					// With a room manager, the message is stored as pending, or only its ivPath is
					// updated if its extra is already stored. It is then serialized to JSON and
					// sent. Offline mode skips the send and marks the message "-1".
					this.currentMessage.enabled = "0";
					if (!messageDao.exists(
							UserSessionApplication.appInstance.getCurrentUserId(),
							this.currentMessage.getExtra())) {
						messageDao.insert(this.currentMessage);
					} else {
						messageDao.updateIvPath(
								this.currentMessage.getExtra(),
								this.currentMessage.reason);
					}
					jb.put("msgId", this.currentMessage.extra);
					jb.put("chatOrPush", chatOrPush);
					jb.put("typeChat", typeChat);
					jb.put("contentChat", message);
					jb.put("ivPath", ivPath);
					jb.put("3", this.currentMessage.tagTwo);
					jb.put("stemOrChat", contentChat);
					jb.put("stemState", this.currentMessage.tagTwo);
					jb.put("deleteUserid", this.currentMessage.tagThree);
					// The avatar uses the session picture, or the "picture" preference when the
					// session picture is empty.
					if (!UserSessionApplication.appInstance.getPicture()
							.isEmpty()) {
						jb.put("avatar", RequestManager.serverUrl() + "/files/"
								+ UserSessionApplication.appInstance
								.getPicture());
					} else {
						jb.put("avatar", RequestManager.serverUrl() + "/files/"
								+ PreferenceUtil.loadString("picture", ""));
					}
					jb.put("depPostName",
							UserSessionApplication.appInstance
							.getUserDisplayName());

					if (!offlineMode) {
						chatManager.sendMessage(jb.toString(), 1, this);
					} else {
						this.currentMessage.enabled = "-1";
					}
				} else {
					// Without a room manager, the message is only stored as pending.
					this.currentMessage.enabled = "0";
					messageDao.insert(this.currentMessage);
				}

			// Each call replaces timer and timerTask; a ChatStatusCheckTask runs once, 10 seconds
			// later, for this message.
			sendingMessages.add(this.currentMessage);
			timer = new Timer();
			timerTask = new ChatStatusCheckTask(this);
			timer.schedule(timerTask, 10 * 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initData() {
		super.initData();
		listView = (ListView) findViewById(R.id.chat_lv_chatlist);
		listView.setOnTouchListener(this);
		// The entry mode comes from the intent and defaults to 1. Mode 1 asks the server for a new
		// room name. Mode 3 does the same for a one-to-one chat, but only when no roomId arrived.
		// Mode 2 loads history for the given room.
		state = getIntent().getIntExtra("state", 1);
		listView.setOnScrollListener(new ChatScrollListener(this));
		if (state == 1) {
			DebugLog.print("创建会议室");
			if (chatManager == null) {
				chatManager = new ChatRoomManager(getApplicationContext());
			}
			requestRoomName();

		} else if (state == 3) {
			DebugLog.print("创建会议室并加入roomId==================================="
					+ roomId);
			if (TextUtils.isEmpty(roomId)) {
				DebugLog.print("创建会议室并加入user(单聊)");

				// 一对一
				chatUser = (ApprovalItem) getIntent()
						.getSerializableExtra("user");
				if (chatManager == null) {
					chatManager = new ChatRoomManager(getApplicationContext());
				}
				requestRoomName();

			}
		} else if (state == 2) {
			DebugLog.print("进入会议室");
			// State 2 reads roomId from the intent again, replacing any value that onCreate
			// restored from saved state.
			roomId = getIntent().getStringExtra("roomId");
			loadingHistory = true;
			loadHistory(roomId);
		}
	}

	@Override
	protected void initListeners() {
		// onClick and onTouch use the views found here, which is why onCreate runs this method
		// before any user input.
		sendEditText = (EditText) findViewById(R.id.chat_et_sendtext);
		addButton = (Button) findViewById(R.id.chat_bt_add);
		sendButton = (Button) findViewById(R.id.chat_bt_send);
		// 底部间距设置
		bottomLayout = (RelativeLayout) findViewById(R.id.chat_ll_bottom1);
		extensionView = findViewById(R.id.chat_ll_bottom_view1);
		recordingView = findViewById(R.id.chat_ll_bottom_view2);
		recordingView.setVisibility(View.GONE);
		exLayout = (LinearLayout) findViewById(R.id.chat_ll_ex);
		photoLayout = (LinearLayout) findViewById(R.id.chat_ll_photo);
		photoLayout.setOnClickListener(this);
		exLayout.setOnClickListener(this);
		addButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		sendEditText.setOnTouchListener(this);

		// 处理文本输入框输入字符
		sendEditText.addTextChangedListener(textWatcher);
		refreshLayout = (ChatPullToRefreshLayout) findViewById(R.id.refresh_view_chat);
		refreshLayout.setOnClickListener(this);

		refreshLayout.setOnRefreshListener(new ChatRefreshListener(this));
		// Both the limit watcher and this toggle watcher observe the input box.
		sendEditText.addTextChangedListener(new ChatInputToggleWatcher(this));

	}

	/**
	 * 显示聊天消息
	 * 
	 * @param workOrder
	 *            发/收到的内容
	 */
	public void addMessageToList(final WorkOrder workOrder) {
		// Appends the row and refreshes the adapter, creating the adapter if history never did.
		messages.add(workOrder);

		int position = listView.getFirstVisiblePosition();
		DebugLog.print("listMsg:" + messages.size() + "条数");
		if (adapter != null) {
			adapter.setList(messages);
			adapter.setChatType(chatType);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new ChatAdapter(context, messages, requestManager, chatType);
			listView.setAdapter(adapter);
		}

		// scrollToBottomFlag works once: a value of 1 turns on auto-scroll for this add, and both
		// branches reset it to 0, so later adds stop auto-scrolling until it is set again.
		if (scrollToBottomFlag == 1) {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			scrollToBottomFlag = 0;
		} else {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			scrollToBottomFlag = 0;
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Finds the title-bar views. The right icon starts visible, and the history reply may hide
		// it.
		mTitleLeft = (RelativeLayout) this
		.findViewById(R.id.me_other_rl_left);
		mTitleLeftButton = (ImageView) this
		.findViewById(R.id.me_other_iv_title_left);
		mTitleLeftText = (TextView) this
		.findViewById(R.id.me_other_tv_title_left);
		mTitleRightText = (TextView) this
		.findViewById(R.id.me_other_tv_title_right);
		rightIcon = (ImageView) this
		.findViewById(R.id.me_other_iv_title_right);
		mTitleLeft.setOnClickListener(this);
		mTitleLeftButton.setOnClickListener(this);
		mTitleRightText.setVisibility(View.GONE);
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setOnClickListener(this);
	}

	/**
	 * 退出当前页面
	 */
	@Override
	public void finish() {
		// Clears the pending-sync flag and the chat-screen marker, posts a RefreshEvent, then
		// marks the room read if a roomId is known.
		BaseApplication.app.setPendingSync(false);
		BaseApplication.setChatScreen("");
		EventBus.getDefault().post(new RefreshEvent());
		super.finish();
		if(!TextUtils.isEmpty(roomId)){
			markRoomRead();
		}
		overridePendingTransition(R.drawable.in_form_left, R.drawable.in_form_right);
	}

	public void scheduleRefreshDone() {
		// Creates a new handler that receives one empty message after 100 ms.
		new ChatRefreshDoneHandler(this).sendEmptyMessageDelayed(0, 100);
	}

	public void scheduleRefreshFailed() {
		new ChatRefreshFailedHandler(this).sendEmptyMessageDelayed(0, 100);
	}

	protected void requestRoomName() {
		// Sends an empty JSON object as the body; the status-1 reply carries the room name as its
		// content.
		String queryParams = new JSONObject().toString();
		sendRequest(1, "/chat.action?",
				"getChatRoomName", queryParams);
	}

	/**
	 * Checked after each history reply to decide whether to restart paging and re-enter the room.
	 */
	boolean loadMoreFlag = false;
	/**
	 * Given to the application as the group handler in onCreate; sendChatMessage, onReady and the
	 * upload replies post to it.
	 */
	Handler handler = new ChatMessageHandler(this);
	View.OnClickListener clickListener = new ChatResendClickListener(this);
	public int scrollToBottomFlag = 0;


	@Override
	public void onReady() {
		// Called when a room created in the status-1 branch is ready. One-to-one creation (state
		// 3) posts what 4; a group posts what 5.
		DebugLog.print("ChatActivity成功回调创建聊天室了");
		if (state == 3) {
			DebugLog.print("创建并加入单聊---");
			handler.sendEmptyMessage(4);
		} else if (chatType.equals("1")) {
			DebugLog.print("创建并加入群聊---");
			handler.sendEmptyMessage(5);
		}

	}

	public void markRoomRead() {
		// Clears the local unread state for roomId, then reports it to the server with code 4.
		OfficeDao officeDao = new OfficeDao(getApplicationContext());
		List<OfficeItem> lis = officeDao.queryByRoom(
				UserSessionApplication.appInstance.getCurrentUserId(), roomId);

		if (lis.size() > 0) {
			String count = lis.get(0).getUnreadCount();
			String timeNow = "0";
			if (lis.get(0).getLastTime() != null) {
				timeNow = lis.get(0).getLastTime();
			}
			Date dt = new Date();
			String nowTime = dt.getTime() + "";
			// The last time is a millisecond count stored as a string, with "0" when missing. Any
			// value earlier than now updates the time and marks the room seen.
			if (Long.parseLong(timeNow) < Long.parseLong(nowTime)) {
				officeDao.updateTimeNow(
						UserSessionApplication.appInstance.getCurrentUserId(), roomId);
				officeDao.markSeen(
						UserSessionApplication.appInstance.getCurrentUserId(), roomId);
			}

			// Adjusts the stored total "num" using this room's unread count. With num 10 and count
			// 3, the difference 7 is in range, so num becomes num minus the room's stored count.
			// Num 2 with count 5 gives 0; num 120 with count 5 gives 99.
			int first = PreferenceUtil.loadInt("num", 0);
			int temp = PreferenceUtil.loadInt(roomId, 0);
			int cc = Integer.parseInt(count);
			if (first - cc < 0) {
				PreferenceUtil.saveInt("num", 0);
			} else if (first - cc > 99) {
				PreferenceUtil.saveInt("num", 99);
			} else {
				PreferenceUtil.saveInt("num", first - temp);
			}
			// Resets both the room's own stored count and its database unread count to 0.
			PreferenceUtil.saveInt(roomId, 0);
			officeDao.updateUnreadCount(
					UserSessionApplication.appInstance
					.getCurrentUserId(), roomId, "0");
		}

		TypedJsonObject body;
		try {
			body = new TypedJsonObject();
			body.put("roomName", roomId);
			body.put("type", historyType + "");
			body.put("loginName", UserSessionApplication.appInstance
					.getLoginName());
			sendRequest(4, "/readStatus.action?",
					"updateReadStatus", body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 附件结果返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled: 11 is a gallery pick and 12 is a camera capture.
		if (resultCode == RESULT_OK) {
			if (requestCode == 11) {
				DebugLog.print("CONSULT_DOC_CAMERA data=" + data.getDataString());
				String path = FileUtils.getPathFromUri(this, data.getData());
				Bitmap bm = BitmapUtils.decodeSampledBitmap(path);
				// The placeholder is stored and shown before the upload, even when decoding fails
				// and nothing is sent.
				tempMessage = createMessage("[图片]", "pic",
						"chat", "chat", null, path,
						"");
				tempMessage.enabled = "0";
				pendingMessages.add(tempMessage);
				messageDao.insert(tempMessage);
				this.addMessageToList(tempMessage);
				if (bm != null) {
					sendImage(bm);
				} else {
					DebugLog.print("imageBitmap为空，检查错误");
				}
			} else if (requestCode == 12) {
				String path = tempFile.getPath();
				// Rotates the captured photo by its orientation in degrees and writes it back to
				// tempFile, so the stored path points at the upright image.
				int degree = BitmapUtils.readRotationDegrees(path);
				Bitmap bitmap = BitmapUtils.rotateBitmap(degree,
						BitmapUtils.decodeSampledBitmap(path));

				BitmapUtils.saveBitmap(bitmap, tempFile);
				DebugLog.print("tempFile.getPath():" + tempFile.getPath());
				tempMessage = createMessage("[图片]", "pic",
						"chat", "chat", null,
						tempFile.getPath(), "");
				tempMessage.enabled = "0";
				pendingMessages.add(tempMessage);
				messageDao.insert(tempMessage);
				this.addMessageToList(tempMessage);
				sendImage(bitmap);
			} 
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_view_chat:// listview 所在的布局
			bottomLayout.setVisibility(View.GONE);
			hideKeyboard(sendEditText);
			break;
		case R.id.chat_bt_send:// 发送

			String msg = sendEditText.getText().toString();

			// Text is sent only if it has a non-space character and is at most 500 characters
			// long. Longer text gets a toast; blank text gets a dialog.
			if (msg.trim().length() > 0 && msg.length() <= 500) {
				sendChatMessage(msg, "text", "chat", "chat", null,
						null, "", "", "", chatManager);
				sendEditText.setText("");
			} else {
				if (msg.length() > 500) {
					Toast.makeText(this, "你输入的字符超过限制500", Toast.LENGTH_SHORT)
					.show();
				} else {
					hideKeyboard(sendEditText);
					DialogUtils.showEditTextDialog(this, "", "不能发送空白消息！",
							sendEditText);
				}
			}

			break;
		// 添加按钮
		case R.id.chat_bt_add:
			if (bottomLayout.getVisibility() == View.GONE) {
				//隐藏键盘
				hideKeyboard(sendEditText);
				// The panel is shown 200 ms after the keyboard hide request.
				new Handler().postDelayed(new ChatShowBottomPanelTask(this), 200);
				listView.setSelection(messages.size() - 1);
			} else {
				bottomLayout.setVisibility(View.GONE);
				listView.setSelection(messages.size() - 1);
			}
			break;
		case R.id.me_other_iv_title_right:
			DebugLog.print("chatActivity===chatType==" + chatType);
			// Type "0" opens chat info with the user and the current or saved roomId; type "1"
			// opens group info with the room description.
			if (chatType.equals("0")) {
				Intent more = new Intent(ChatActivity.this,
						ChatInfoActivity.class);
				more.putExtra("user", chatUser);
				if (!TextUtils.isEmpty(roomId)) {
					PreferenceUtil.saveString("roomId", roomId);
					more.putExtra("roomId", roomId);
				} else {
					more.putExtra("roomId", PreferenceUtil.loadString("roomId", ""));
				}
				more.putExtra("way", 1);
				overridePendingTransition(R.drawable.out_of_right,
						R.drawable.out_of_left);
				startActivity(more);
			} else if (chatType.equals("1")) {
				System.out.println("88====roomId" + roomId);
				Intent more = new Intent(ChatActivity.this,
						ChatGroupActivity.class);
				more.putExtra("roomId", roomId);
				more.putExtra("roomName", description);
				more.putExtra("processType", "no");
				more.putExtra("way", 1);
				overridePendingTransition(R.drawable.out_of_right,
						R.drawable.out_of_left);
				startActivity(more);
			}
			break;
		case R.id.me_other_rl_left:
			hideKeyboard(sendEditText);
			Intent it = new Intent(this,MainActivity.class);
			startActivity(it);
			finish();
			break;
		// 点击拍照
		case R.id.chat_ll_photo:

			// The capture target is named after the current milliseconds in external storage and
			// passed as EXTRA_OUTPUT, so the request-12 result can read it back.
			tempFile = new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() + ".png");

			Uri uri = Uri.fromFile(tempFile);
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent,
					12);
			listView.setSelection(messages.size() - 1);
			break;
		// 点击相册
		case R.id.chat_ll_ex:
			Intent getImageIntent = new Intent(Intent.ACTION_PICK, null);
			getImageIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(getImageIntent,
					11);
			listView.setSelection(messages.size() - 1);

			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseApplication.app.setPendingSync(true);
		BaseApplication.setChatScreen("ChatActivity");
		setContentView(R.layout.chat_activity);
		EventBus.getDefault().register(this);
		// Publishes this handler and this instance to the application, and closes any other chat
		// screen the application holds.
		BaseApplication.app.setGroupHandler(handler);
		BaseApplication.chatActivity = this;
		offlineMode = false;
		if (BaseApplication.processChatActivity != null) {
			BaseApplication.processChatActivity.finish();
		}
		/**
		 * 清空所有的通知
		 */
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}

		Bundle bundle=getIntent().getExtras();
		// Reads the extras bundle directly, so the intent has to carry extras.
		chatType = bundle.getString("CHATTYPE");
		description = getIntent().getStringExtra("description");
		canChange=getIntent().getIntExtra("canChange",0);
		roomNumber = bundle.getString("roomNumber");
		roomId = getIntent().getStringExtra("roomId");
		// messageDao and sendingMessages are created before initData, because the history and send
		// paths use them.
		messageDao = new MessageDao(this);
		sendingMessages = new ArrayList<WorkOrder>();

		// A roomId from saved state overrides the one from the intent.
		if (savedInstanceState != null) {
			roomId = savedInstanceState.getString("roomId");
			DebugLog.print("=========================================================我是来测试数据的"+roomId);
		}
		System.out.println("33====roomId" + roomId);
		initData();
		loadData();
		initListeners();

		// A "content" extra is sent to the group handler as what 23, the same as in onNewIntent,
		// and then the wait dialog is shown.
		String content = getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(content)) {
			mTitleLeftText.setText(description);
			Message msg = new Message();
			msg.obj = content;
			msg.what = 23;
			BaseApplication.app.getGroupHandler().sendMessage(msg);
		}
		if (!isFinishing()) {
			DialogUtils.showWaitDialog(this);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Errors from hiding the dialog are ignored; unregistering balances the EventBus register
		// in onCreate.
		try {
			DialogUtils.hideDialog();
		} catch (Exception e) {
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Handles a group rename on the main thread. A name longer than 15 characters keeps its first
	 * 14 plus "...", so a 20-character name becomes 17. canChange 1 makes onResume title the room
	 * with the description.
	 */
	public void onEventMainThread(GroupNameEvent event) {
		description = event.getName();
		canChange = 1;
		if (description.length() > 15) {
			description = description.substring(0, 14) + "...";
		}
		mTitleLeftText.setText(description + "(" + roomNumber + ")");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String content = intent.getStringExtra("content");
		Log.v("", "================================onNewIntent==============" + content);
		if (!TextUtils.isEmpty(content)) {
			mTitleLeftText.setText(description);
			Message msg = new Message();
			msg.obj = content;
			msg.what = 23;
			BaseApplication.app.getGroupHandler().sendMessage(msg);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores roomId from saved state again.
		roomId = savedInstanceState.getString("roomId");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("", "================================onResume==============");
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		Intent intent = getIntent();
		// Refreshes chatUser and roomNumber from the intent, takes roomId from it only if roomId
		// is empty, and marks the room seen.
		if (getIntent().getExtras() != null) {
			chatUser = (ApprovalItem) intent.getSerializableExtra("user");
			roomNumber = getIntent().getExtras().getString("roomNumber");
			if (TextUtils.isEmpty(roomId)) {
				roomId = getIntent().getStringExtra("roomId");
			}
			System.out.println("66====roomId" + roomId);
			Log.v("", "================================" + canChange);
			new OfficeDao(getApplicationContext()).markSeen(
					UserSessionApplication.appInstance.getCurrentUserId(), roomId);
		}
		// A one-to-one title uses the user's position. A group title depends on how many members
		// are stored for the room: with two it shows the other member, with one it shows the
		// user's own name, and with none or more than two it shows "群聊" or the description, plus a
		// count.
		if (this.chatType.equals("0")) {
			if (chatUser != null) {
				mTitleLeftText.setText(chatUser.getPosition());
			}
		} else {
			rightIcon.setBackground(getResources().getDrawable(
					R.drawable.public_title_groupuser));
			SelectPersonDao personDao = new SelectPersonDao(
					getApplicationContext());
			if (!TextUtils.isEmpty(roomId)) {
				List<ApprovalItem> users = personDao.queryByRoom(roomId);
				// Worked example: five stored members with canChange 0 give the title "群聊(5)".
				if (users.size() == 2) {
					for (int i = 0; i < users.size(); i++) {
						if (!users.get(i).getUserCode().equals(
								UserSessionApplication.appInstance.getCurrentUserId())) {
							mTitleLeftText.setText(users.get(i).getPosition());
						}
					}
				} else if (users.size() == 1) {
					mTitleLeftText.setText(UserSessionApplication.appInstance
							.getUserDisplayName());
				} else if (users.size() == 0) {
					if (canChange == 0) {
						mTitleLeftText.setText("群聊(" + roomNumber + ")");
					} else {
						if (description != null && description.length() > 15) {
							description = description.substring(0, 14) + "...";
						}
						mTitleLeftText.setText(description + "(" + roomNumber + ")");
					}
				} else if (canChange == 0) {
					mTitleLeftText.setText("群聊(" + users.size() + ")");
				} else {
					if (description != null && description.length() > 15) {
						description = description.substring(0, 14) + "...";
					}
					mTitleLeftText.setText(description + "(" + users.size() + ")");
				}
			} else {
				mTitleLeftText.setText("群聊(" + roomNumber + ")");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only roomId is kept across recreation.
		outState.putString("roomId", roomId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.chat_lv_chatlist:
			bottomLayout.setVisibility(View.GONE);
			hideKeyboard(sendEditText);
			break;
		case R.id.chat_et_sendtext:
			bottomLayout.setVisibility(View.GONE);
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			break;
		default:
			break;
		}
		// Returns false so the list still scrolls and the input box still takes focus after the
		// panel is hidden.
		return false;
	}

}
