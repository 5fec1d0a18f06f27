/*
 * Lets the user choose where to forward or share a message: a conversation stored by OfficeDao,
 * paged ten at a time into an XListView, or people picked in RelaySelectPeopleActivity. Choosing a
 * stored conversation goes straight to goToChat. One picked person is first matched to a local or
 * server-side single chat through request 4. Several people, or one with no chat yet, lead to a
 * new room through request 2, ChatRoomManager.createRoom, onReady and request 3. goToChat then
 * either posts the message to the application's group handler or, when share is set, opens
 * ChatActivity. roomName, selectMode and the application-wide selected-user list carry state
 * between these asynchronous steps.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.RelayMsgAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.chat.OfficeDao;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonArray;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.office.OfficeItem;
import cn.melvotra.td.ui.view.refreshview.XListView;
import cn.melvotra.td.ui.view.refreshview.XListViewListener;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.ListJoinUtils;
import cn.melvotra.td.utils.callback.ChatRoomManager;
import cn.melvotra.td.utils.callback.MessageListener;
import cn.melvotra.td.utils.callback.RoomReadyListener;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 转发消息Activity
 */
public class RelayMsgActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListViewListener, RoomReadyListener, MessageListener {

    /**
     * Serves both as the request code for RelaySelectPeopleActivity and as the result code
     * onActivityResult expects back.
     */
    public static int REQUEST_SELECT_PEOPLE = 11;

	/**
	 * Static, so every instance shares one value: 0 for a single person, 1 for several.
	 * shareListener reads it to choose between looking up a single chat and creating a new room.
	 */
	private static int selectMode = 0;

    private ImageView rightIcon;

    private ImageView leftIcon;

    private RelativeLayout leftLayout;

    private TextView titleText;

    private TextView rightTitleText;

    /**
     * Starts at 0; onCreate loads page 0 and each load-more increments before loading, so pages 1, 2, …
     * follow.
     */
    private int pageIndex = 0;

    private int pageSize = 10;

    private XListView listView;

    private TextView createButton;

    /**
     * Set to false while onLoadMore loads a page and back to true afterwards, so a load-more
     * arriving during a load only stops the refresh.
     */
    private boolean loading = true;

    /**
     * Grows with each loaded page and is never cleared here, so pages pile up in the adapter in
     * load order.
     */
    private List chatList = new ArrayList();

    private RelayMsgAdapter adapter;

    private ChatRoomManager chatCreator;

    /**
     * Message text from the "content" extra; case 3 of onSuccess re-reads it before goToChat sends
     * it.
     */
    String content = "";

    /**
     * Value of the "pic" extra (default 0), passed on as arg1 of the group-handler message.
     */
    int pic = 0;
    private String roomName;

    /**
     * Empty or null means forwarding; any other value switches the dialogs, error texts and
     * goToChat to sharing.
     */
    private String share = "";// 是否为分享消息

    private boolean roomFetched = false;

    /**
     * Request id 4 routes the reply to case 4 of onSuccess, which either reuses the named room or
     * falls back to creating a new one.
     */
    private void requestRoomIdByUsers(String userId1, String userId2) {

        try {
            TypedJsonObject request = new TypedJsonObject();
            // The getCurrentUserId value is sent as userId1, alongside the other user's code.
            request.put("userId1", userId1);
            request.put("userId2", userId2);

            sendRequest(4, "/chat.action?", "selectRoomNameByUserId", request.toString());
            DebugLog.print("=============================requestsearchRoomId");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 载入对话列表
    private void loadChatList() {

        OfficeDao officeDao = new OfficeDao(getApplicationContext());

        // With no user id nothing is queried, but the refresh is still stopped below.
        if (!TextUtils.isEmpty(UserSessionApplication.appInstance.getCurrentUserId())) {// 不为空

            // Example: with pageSize 10 and pageIndex 2, the page after 0 and 1 is requested. An
            // empty page leaves chatList and the adapter untouched.
            List offices = officeDao.queryPage(UserSessionApplication.appInstance.getCurrentUserId(), pageIndex, pageSize);

            if (offices.size() > 0) {
                chatList.addAll(offices);
                adapter.setOffice(chatList);
                adapter.notifyDataSetChanged();
            }

        } else {
            DebugLog.print("UserId=OfficeActivity==---为空");
        }

        stopRefresh();

    }

    private void stopRefresh() {
        listView.stopRefresh();
    }

    @Override
    public void onFinish() {
        // The wait dialog is only hidden while the activity is not finishing; after that a failure
        // dialog is shown on every call, worded by share.
        if (!isFinishing()) {
            DialogUtils.hideDialog();
        }
        if (TextUtils.isEmpty(share)) {
            DialogUtils.showNoCancelDialog(context, "发送失败", "请检查您的网络连接");
        } else {
            DialogUtils.showNoCancelDialog(context, "分享失败", "请检查您的网络连接");
        }
        super.onFinish();
    }

    @Override
    public void onSuccess(int requestFunId, String result) {
        super.onSuccess(requestFunId, result);
        switch (requestFunId) {
            case 2: // 创建聊天
                // 解析群聊ID
                roomName = result;
                chatCreator = new ChatRoomManager(this);

                // The chat type is "0" for exactly one selected user and "1" otherwise. This
                // activity is passed as the RoomReadyListener, so onReady continues the flow.
                if (BaseApplication.app.getSelectedUsers().size() == 1) {// 单人
                    chatCreator.createRoom(roomName, this, true, "0");

					selectMode = 0;

                } else {// 多人
                    chatCreator.createRoom(roomName, this, true, "1");

					selectMode = 1;
                }
                break;
            case 3:// 创建聊天发起人
                DialogUtils.hideDialog();
                // Request 3 is the membership call made by onReady; goToChat(true) marks the chat
                // as newly created.
                content = getIntent().getStringExtra("content");
				goToChat(true);
                break;
            case 4: // 查询群聊名称
                try {
                    TypedJsonObject response = new TypedJsonObject(result);
                    // 解析roomName; an empty list (no chat yet) counts as an empty name
                    TypedJsonArray list = response.getTypedJsonArray("list");
                    String rName = list.length() == 0 ? "" : list.getTypedJsonObject(0).getString("NAME");

                    DebugLog.print("===================================" + rName);

                    // A non-empty name means the server already has a single chat for the pair,
                    // which is reused; otherwise request 2 starts a new room.
                    if (!TextUtils.isEmpty(rName)) {
                        roomName = rName;
                        roomFetched = true;

                        DialogUtils.hideDialog();

						goToChat(false);

						selectMode = 0;

                    } else {
                        roomFetched = false;
                        requestChatRoomName();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 创建聊天
     */
    public void createChatRoom(String users, int requestId, String roomDesc) {

        // users is a comma-separated id list; requestId decides which onSuccess case handles the
        // reply, and onReady passes 3.
        try {

            TypedJsonObject request = new TypedJsonObject();
            request.put("compId", BaseApplication.app.getCompId());
            request.put("roomName", roomName);
            request.put("userIds", users);
            request.put("description", roomDesc);

            sendRequest(requestId, "/chat.action?", "createChatUserRel", request.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public void goToChat(boolean isFirstChat) {
		DialogUtils.hideDialog();


		// When forwarding, the message is only posted if a group handler is registered; without
		// one, the dialog is hidden but the activity stays open.
		if (TextUtils.isEmpty(share)) {// 非分享消息

			if (BaseApplication.app.getGroupHandler() != null) {
				Message msg = new Message();
				WorkOrder wo = new WorkOrder();
				wo.setDept(roomName);// 房间ID
				wo.setStatus(fileName);
				wo.setReason(content);
				DebugLog.print("==========================" + roomName + "/" + content);
				msg.obj = wo;
				// The WorkOrder carries the room name in dept, fileName in status and content in
				// reason. arg2 is 1 for a room created in this flow and 0 for an existing one, and
				// what 22 identifies the message.
				msg.arg1 = pic;

				if (isFirstChat) {
					msg.arg2 = 1;
				} else {
					msg.arg2 = 0;
				}

				msg.what = 22;
				BaseApplication.app.getGroupHandler().sendMessage(msg);
				DialogUtils.hideDialog();
				finish();
			}
		} else {// 分享消息转为发送

			List selectUsers = BaseApplication.app.getSelectedUsers();

			Intent intent = new Intent(context, ChatActivity.class);

			// With exactly one selected user, the chat is single and described by that
			// ApprovalItem's position. Any other count gives a group chat described by the joined
			// names.
			if (selectUsers != null && selectUsers.size() == 1) {
				intent.putExtra("CHATTYPE", "0");// 单人
				intent.putExtra("description", ((ApprovalItem) selectUsers.get(0)).getPosition());
			} else {
				intent.putExtra("CHATTYPE", "1");// 多人
				intent.putExtra("description", ListJoinUtils.joinNames(selectUsers));
			}
			intent.putExtra("state", 2);// 分享
			intent.putExtra("way", 1);//通过其他页面进入群聊
			intent.putExtra("roomId", roomName);
			// roomNumber is the count of selected users as text, e.g. "3" for three people.
			intent.putExtra("roomNumber", selectUsers.size() + "");
			intent.putExtra("canChange", 0);
			intent.putExtra("content", content);

			startActivity(intent);
			// 跳转发起聊天页面
			DialogUtils.hideDialog();
			finish();
		}
	}

	@Override
	public void onFailure(int requestFunId, String errorMsg) {
		super.onFailure(requestFunId, errorMsg);
		// Every failed request hides the wait dialog and shows a failure message worded by share.
		DialogUtils.hideDialog();

		if (TextUtils.isEmpty(share)) {
			DialogUtils.showNoCancelDialog(context, "发送失败", "请检查您的网络连接");
		} else {
			DialogUtils.showNoCancelDialog(context, "分享失败", "请检查您的网络连接");
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		// 初始化创建按钮
		createButton = (TextView) findViewById(R.id.create_new_chat);
		createButton.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.contants_list);
		// Pull-to-refresh is off and load-more is on, so onLoadMore is the only way further pages
		// arrive.
		listView.setRefresh(false);

		// The adapter is built on chatList, which loadChatList fills afterwards.
		adapter = new RelayMsgAdapter(this, chatList, bitmapUtils);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();

		leftLayout = (RelativeLayout) findViewById(R.id.me_other_rl_left);
		leftLayout.setOnClickListener(this);
		leftIcon = (ImageView) findViewById(R.id.me_other_iv_title_left);
		titleText = (TextView) findViewById(R.id.me_other_tv_title_left);
		rightTitleText = (TextView) findViewById(R.id.me_other_tv_title_right);
		rightIcon = (ImageView) findViewById(R.id.me_other_iv_title_right);

		titleText.setText("选择人员");

		rightTitleText.setVisibility(View.GONE);
		rightIcon.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		DialogUtils.hideDialog();
		super.finish();
	}

	@Override
	public void onResult(int roomCode, String resp) {
	}

	@Override
	public void onLoadMore() {

		// loadChatList runs synchronously here, so loading is true again before this method
		// returns.
		if (loading) {
			loading = false;
			pageIndex = pageIndex + 1;
			loadChatList();
			stopRefresh();
			loading = true;
		} else {
			stopRefresh();
		}
	}

	@Override
	public void onPullRefresh() {
	}

	/**
	 * 确定选人
	 */
	public void onConfirmSelect() {
		// With nobody selected, the user is told to pick someone and any wait dialog is closed.
		if (BaseApplication.app.getSelectedUsers().size() == 0) {// 没有选择人员
			Toast.makeText(this, "请选择用户", Toast.LENGTH_LONG).show();
			DialogUtils.hideDialog();
		} else if (BaseApplication.app.getSelectedUsers().size() == 1) {

			// 单人聊天
			ApprovalItem item = (ApprovalItem) BaseApplication.app.getSelectedUsers().get(0);
			// 先查询已有聊天
			OfficeDao dao = new OfficeDao(this);
			// Looks for a stored single chat ("0") between the current user and the chosen user. A
			// hit reuses its room; a miss asks the server through request 4.
			List officeList = dao.queryByChat("0", UserSessionApplication.appInstance.getCurrentUserId(), item
					.getUserCode());
			if (officeList.size() > 0) {
				DialogUtils.hideDialog();
				roomName = ((OfficeItem) officeList.get(0)).getRoomName();
				roomFetched = true;

				goToChat(false);

				DebugLog.print("===============================" + "确定:"
						+ BaseApplication.app.getSelectedUsers().size());
			} else {
				requestRoomIdByUsers(UserSessionApplication.appInstance.getCurrentUserId(), item.getUserCode());
			}

		} else {
			DebugLog.print("=============*******==================" + "确定:"
					+ BaseApplication.app.getSelectedUsers().size());

			// 满足多人
			requestChatRoomName();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relay_msg_activity);
		// Missing extras leave content, share and fileName null; a null share is treated like an
		// empty one, meaning forwarding.
		if (getIntent() != null) {
			content = getIntent().getStringExtra("content");
			pic = getIntent().getIntExtra("pic", 0);
			share = getIntent().getStringExtra("share");
			fileName = getIntent().getStringExtra("fileName");
		}

		// loadData and initListeners must run first, because loadChatList uses the listView and
		// adapter they create.
		loadData();
		initListeners();
		loadChatList();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		Adapter adapter = adapterView.getAdapter();

		OfficeItem item = (OfficeItem) adapter.getItem(pos);
		// roomNumber must be numeric text. Only rooms with more than two members get a count
		// label, e.g. 5 becomes （5人）.
		int number = Integer.parseInt(item.getRoomNumber());
		String roomNumber = "";
		if (number > 2) {
			roomNumber = "（" + number + "人）";
		}

		if (TextUtils.isEmpty(share)) {
			// Forwarding uses forwardListener and sharing uses shareItemListener; both act only on
			// an OfficeItem tag.
			DialogUtils.showPeopleDialog(this, "确定转发给", item.getMessage(), "取消", "确定", true, forwardListener, item.getName(), item.getIcon(), bitmapUtils, item, roomNumber);
		} else {
			DialogUtils.showPeopleDialog(this, "确定分享给", item.getMessage(), "取消", "确定", true, shareItemListener, item.getName(), item.getIcon(), bitmapUtils, item, roomNumber);
		}
	}

	/**
	 * 创建群聊接口
	 */
	@Override
	public void onReady() {

		// Listener callback for the room created in case 2 of onSuccess.
		DebugLog.print("创建并加入群聊---");

		DebugLog.print("创建多聊房间BaseApplication.app.getTempUserList()=" + BaseApplication.app.getSelectedUsers().size());
		// 邀请加入群聊
		List users = BaseApplication.app.getSelectedUsers();

		// Each selected user is invited and the ids are joined with commas. For example, users A
		// and B give "A,B"; with current user U, the request lists "U,A,B".
		StringBuilder userIdList = new StringBuilder();
		for (int i = 0; i < users.size(); i++) {
			String userId = ((ApprovalItem) users.get(i)).getUserCode();

			DebugLog.print("多人聊天页面中每一个人id:" + userId);

			chatCreator.invite(userId, "会话");// 逐一加入群聊
			if (i != users.size() - 1) {
				userIdList.append(userId + ",");// 将每一个人的userId构建成一个字符串
			} else {
				userIdList.append(userId);
			}
		}

		// 发起人的id放在最前面
		createChatRoom(BaseApplication.app.getCurrentUserId() + "," + userIdList.toString(), 3, "");
	}

	/**
	 * 发送查询群聊名称请求
	 */
	protected void requestChatRoomName() {

		// Request 2 sends an empty JSON object; case 2 of onSuccess takes the reply as the new
		// room name and creates the room.
		sendRequest(2, "/chat.action?", "getChatRoomName", new JSONObject().toString());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a result carrying the same code 11 counts; any other result, such as a cancel, is
		// ignored.
		if (requestCode == REQUEST_SELECT_PEOPLE && resultCode == REQUEST_SELECT_PEOPLE) {

			List selectedUsers = BaseApplication.app.getSelectedUsers();

			if (selectedUsers.size() == 1) {
				// For one user, the dialog uses that ApprovalItem's position and comment in the
				// name and icon slots; confirming goes through confirmListener or shareListener.
				ApprovalItem chatInfo = (ApprovalItem) selectedUsers.get(0);
				if (TextUtils.isEmpty(share)) {
					DialogUtils.showPeopleDialog(this, "确定转发给", "", "取消", "确定", true, confirmListener, chatInfo.getPosition(), chatInfo.getComment(), bitmapUtils, null, "");
				} else {
					DialogUtils.showPeopleDialog(this, "确定分享给", "", "取消", "确定", true, shareListener, chatInfo.getPosition(), chatInfo.getComment(), bitmapUtils, null, "");
				}

				selectMode = 0; // 单人模式
			} else {
				String roomNumber = "";
				// The group label starts at three people: two people show no count, four show
				// （4人）.
				if (selectedUsers.size() >= 3) {
					roomNumber = "（" + selectedUsers.size() + "人）";
				}
				if (TextUtils.isEmpty(share)) {
					DialogUtils.showPeopleDialog(this, "确定转发给", "", "取消", "确定", true, confirmListener, ListJoinUtils.joinNames(selectedUsers), "", bitmapUtils, null, roomNumber);
				} else {
					DialogUtils.showPeopleDialog(this, "确定分享给", "", "取消", "确定", true, shareListener, ListJoinUtils.joinNames(selectedUsers), "", bitmapUtils, null, roomNumber);
				}

				selectMode = 1; // 多人模式
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.me_other_rl_left:// 返回
				finish();
				break;
			case R.id.create_new_chat:
				// RelaySelectPeopleActivity reports back through onActivityResult.
				Intent intent = new Intent(this, RelaySelectPeopleActivity.class);
				this.startActivityForResult(intent, REQUEST_SELECT_PEOPLE);
				break;

			default:
				break;
		}
	}


	View.OnClickListener shareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DebugLog.print("分享消息:");
			// Only the confirm button acts. Single mode uses the same local-then-server lookup as
			// onConfirmSelect; otherwise a new room is requested.
			if (v.getId() == R.id.public_dialog_exit_sign_bt_confirm) {
				DialogUtils.showWaitDialog(RelayMsgActivity.this);
				if (selectMode == 0) {
					// Expects at least one selected user, as left by onActivityResult when it set
					// single mode.
					ApprovalItem item = (ApprovalItem) BaseApplication.app.getSelectedUsers().get(0);

					// 先查询已有聊天
					OfficeDao dao = new OfficeDao(RelayMsgActivity.this);
					List officeList = dao.queryByChat("0", UserSessionApplication.appInstance.getCurrentUserId(), item
							.getUserCode());
					if (officeList.size() > 0) {
						DialogUtils.hideDialog();
						roomName = ((OfficeItem) officeList.get(0)).getRoomName();
						roomFetched = true;

						goToChat(false);


						selectMode = 0;// 单人聊天模式
					} else {
						requestRoomIdByUsers(UserSessionApplication.appInstance.getCurrentUserId(), item.getUserCode());
					}
				} else {
					requestChatRoomName();
				}
			}
		}
	};

	/**
	 * Share counterpart of forwardListener for a conversation picked from the list.
	 */
	View.OnClickListener shareItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The confirm button's tag carries the OfficeItem (DialogUtils.showPeopleDialog).
			Object tag = v.getTag();

			if (v.getId() == R.id.public_dialog_exit_sign_bt_confirm) {
				if (tag != null && tag instanceof OfficeItem) {// 群聊点击
					DialogUtils.showWaitDialog(RelayMsgActivity.this);
					OfficeItem officeItem = (OfficeItem) tag;

					roomName = officeItem.getRoomName();
					roomFetched = true;


					goToChat(false);

					selectMode = 0;// 单人聊天模式

				}
			}
		}
	};

	/**
	 * Used for people picked in RelaySelectPeopleActivity when forwarding; confirming hands over
	 * to onConfirmSelect.
	 */
	View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.public_dialog_exit_sign_bt_confirm) {
				onConfirmSelect();
			}
		}
	};


	/**
	 * Forward counterpart of shareItemListener: an existing room goes straight to goToChat(false).
	 */
	View.OnClickListener forwardListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same tag as shareItemListener; without an OfficeItem tag the click does nothing.
			Object tag = v.getTag();

			if (v.getId() == R.id.public_dialog_exit_sign_bt_confirm) {
				if (tag != null && tag instanceof OfficeItem) {// 群聊点击
					DialogUtils.showWaitDialog(RelayMsgActivity.this);

					OfficeItem chatItem = (OfficeItem) tag;
					roomName = chatItem.getRoomName();
					roomFetched = true;

					goToChat(false);

					selectMode = 0;// 单人聊天模式
				}
			}
		}

	};

    /**
     * Overwritten in onCreate by the "fileName" extra and sent as the WorkOrder status in
     * goToChat.
     */
    String fileName = "";


}
