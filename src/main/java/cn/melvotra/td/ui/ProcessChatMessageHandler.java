/*
 * Acts on the chat activity's message codes and turns them into UI and chat actions. These cover
 * picking an approver, announcing invites, removals and forwards, adding or confirming incoming
 * messages, marking unsent messages as failed, and sending an uploaded file. Every case reads and
 * writes fields of the one ProcessChatActivity it holds, along with the selected users kept in
 * BaseApplication. The switch runs after the base dispatch, and codes without a case are ignored.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.fragment.FormListFragment;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.ListJoinUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.callback.ChatRoomManager;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.List;

class ProcessChatMessageHandler extends Handler {
	final ProcessChatActivity chatActivity;
 
	
	ProcessChatMessageHandler(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		// handleMessage is not overridden, so the base dispatch only runs a message callback if
		// one is set. The switch below does the actual handling.
		super.dispatchMessage(msg);
		switch (msg.what) 
		{
		// Approver picked: the state resets to "0". The first selected user becomes the approver,
		// and that user's code creates a chat user of type 11. With no selection, only the state
		// changes.
		case 200:
			
			
			chatActivity.approveState = "0";
			if (!(BaseApplication.app.getSelectedUsers()== null) && BaseApplication.app.getSelectedUsers().size() > 0) {
                 ApprovalItem approve = (ApprovalItem) BaseApplication.app.getSelectedUsers().get(0);

                 chatActivity.approverName = approve.getPosition();
                 chatActivity.approverLoginName = approve.getUserName();
                 chatActivity.approverId = approve.getUserCode();
				chatActivity.createChatUser(chatActivity.approverId, 11, "");
			}

			break;
		// Members joined: msg.obj holds the invited names as one string. They are announced as a
		// system message of type 2 through the activity's room manager.
		case 0:
			DebugLog.print("process会议室加入成员");
			String invitedNames = "";

			if (msg != null) {
				invitedNames = (String) msg.obj;
				
			}

			
			DebugLog.print("邀请人数:"+invitedNames);
			chatActivity.sendChatMessage(UserSessionApplication.appInstance
					.getUserDisplayName() + "邀请了" + invitedNames +"进群", "text",
					"chat", "stem", null, null, "2","", "",
					chatActivity.conferenceManager);
			break;
		// Work order received: its station and endTime fill the approver fields, and its status
		// text is sent as a system message. Its code then becomes the current form id.
		case 2:
			chatActivity.currentWorkOrder = (WorkOrder) msg.obj;
			chatActivity.approverLoginName = chatActivity.currentWorkOrder.station;
			chatActivity.approverDisplayName = chatActivity.currentWorkOrder.endTime;
			chatActivity.currentWorkOrder.name = "stem";
			chatActivity.sendChatMessage(chatActivity.currentWorkOrder.status, "text", "chat", "stem", null, null,
					"", "", "", chatActivity.conferenceManager);
			chatActivity.currentFormId = chatActivity.currentWorkOrder.code;
			break;
		// Incoming message: it is added only when its dept matches the open room. With no room id,
		// every message is added.
		case 6:
			WorkOrder chatMessage = (WorkOrder) msg.obj;
			if (!TextUtils.isEmpty(chatActivity.roomId)) {
				if (chatMessage.dept.equals(chatActivity.roomId)) {
					chatActivity.addMessage(chatMessage);
				}
			} else {
				chatActivity.addMessage(chatMessage);
			}
			if (chatMessage.operator.equals("IN")) {
				chatActivity.isFinishing();
			}

			break;
		// Send confirmation: applies the same room filter as case 6, then marks the message as
		// sent.
		case 20:
			WorkOrder newMessage = (WorkOrder) msg.obj;
			if (!TextUtils.isEmpty(chatActivity.roomId)) {
				if (newMessage.dept.equals(chatActivity.roomId)) {
					chatActivity.markSent(newMessage);
				}
			} else {
				chatActivity.markSent(newMessage);
			}

			break;
		case 7:
			// Sent by ProcessChatStatusCheckTask after it changes message states off the main thread.
			chatActivity.chatAdapter.notifyDataSetChanged();
			break;
		// Form summary: saved under the room id plus "s" and sent as type 4. The form list
		// fragment reloads, and the title is taken from the titleName extra.
		case 26:
			String formSummary = (String) msg.obj;
			PreferenceUtil.saveString(chatActivity.roomId+"s", formSummary);
			chatActivity.sendChatMessage(formSummary, "text", "chat", "stem", null, null, "4", "", "",
					chatActivity.conferenceManager);
			FormListFragment fList = (FormListFragment) chatActivity.getFragmentManager()
					.findFragmentById(R.id.form_list);

			fList.loadFormList();
			chatActivity.formTitle = msg.getData().getString("titleName");
			chatActivity.titleText.setText(chatActivity.formTitle);
			break;
		// From PendingMessagesFlushTask: each pending message is stored as state "-1" by its extra
		// id and shown as failed. The list is then cleared. fileUploading is reset even when the
		// list is null.
		case 25:
			List<WorkOrder> pendingAndFailureList = (List<WorkOrder>) msg.obj;
			if (pendingAndFailureList != null) {
				for (int i = 0; i < pendingAndFailureList.size(); i++) {
                    chatActivity.chatDao.updateState(
							pendingAndFailureList.get(i).extra, "-1");
					chatActivity.showSendFailure(pendingAndFailureList.get(i));
				}
				chatActivity.tempMessageList.clear();

				chatActivity.chatListView
						.setSelection(chatActivity.chatListView
								.getBottom()); 
			}
			chatActivity.fileUploading = false;
			break;
		// Resend prompt: the message travels with the dialog so that menuClickListener can act on
		// it.
		case 50:
			WorkOrder reLoadMessage = (WorkOrder) msg.obj;
			chatActivity.dialog = DialogUtils.showExitSignDialog(chatActivity.context, "", "重新发送信息?", "取消",
					"重发", false, chatActivity.menuClickListener,
					reLoadMessage);
			break;
		// Forward: a new room manager enters the target room named by the work order's dept. The
		// content is taken from reason and the file name from status.
		case 22:
			if (msg != null) {
				WorkOrder forwardWorkOrder = (WorkOrder) msg.obj;
				int mode = msg.arg1;
				String groupRoomId = forwardWorkOrder
						.getDept();
				String content = forwardWorkOrder
						.getReason();
				String extra= forwardWorkOrder.getStatus();
				ChatRoomManager manager = new ChatRoomManager(
						chatActivity.getApplicationContext());
				manager.enterRoom(groupRoomId + "@conference.tdoa.com", 1, chatActivity, "");
				// arg2 == 1 adds a group-creation notice, but only when more than one user is
				// selected. For example, two selected users give one notice with both names before
				// the forward.
				if (msg.arg2 == 1) {
					List<ApprovalItem> selectedUsers = BaseApplication.app
							.getSelectedUsers();
					if (selectedUsers != null && selectedUsers.size() > 1) {

						chatActivity.sendChatMessage(UserSessionApplication.appInstance
								.getUserDisplayName()
								+ "创建并邀请了"
								+ ListJoinUtils.joinNames(selectedUsers)
								+ "加入了群聊", "text", "chat", "stem", null, null,
								"1", "", groupRoomId, manager);
					}
				}
				// arg1 selects the kind: 0 is text, 1 is a picture and 2 is a file, with content
				// passed as the attachment argument. Any other value sends nothing but still shows
				// the forwarded toast.
				if (mode==0) {
					// 转发文字
                    chatActivity.sendChatMessage(content, "text", "chat", "chat", null, null,
							"", "", groupRoomId, manager);
				} else if (mode == 1){
					// 转发图片
					chatActivity.sendChatMessage("[图片]", "pic", "chat", "chat", content, "",
							"", "", groupRoomId, manager);
				} else if (mode == 2){
					//转发文件
					chatActivity.sendChatMessage(extra, "file", "chat", "chat", content, "",
							"", "", groupRoomId, manager);
				}
				ToastUtils.showWaitDialog(R.drawable.reply_succ_icon, "已转发",chatActivity);
			}

			break;
		// File send: the open room becomes the conference name before sendFile. The room number is
		// set to the selected-user count, so 3 selected users give "3".
		case 23:
			if (msg != null) {
				String fileName = (String) msg.obj;
				ProcessChatActivity.conferenceName = chatActivity.roomId;
				chatActivity.sendFile(ProcessChatActivity.conferenceName, "");
				List<ApprovalItem> selectedUsers = BaseApplication.app
						.getSelectedUsers();
				if (selectedUsers != null && selectedUsers.size() > 0) {
					ProcessChatActivity.roomNumber = selectedUsers.size() + "";
				}

			}
			break;
		case 30:
			chatActivity.bottomPanel.setVisibility(View.VISIBLE);
			break;
		// Upload finished: the placeholder whose extra matches tempMessage is removed from both
		// lists, first match only. The file message is then sent with the uploaded name, and
		// tempMessage is cleared.
		case 24:
			String uploadedFileName = (String) msg.obj;
			// The room's joined manager sends the file; a new one only while none is there.
			ChatRoomManager manager = chatActivity.conferenceManager;
			if (manager == null) {
				manager = new ChatRoomManager(chatActivity.getApplicationContext());
				manager.enterRoom(ProcessChatActivity.conferenceName
						+ "@conference.tdoa.com", 1, chatActivity, "");
			}
			if (chatActivity.tempMessage != null) {

				for (int i = 0; i < chatActivity.messageList.size(); i++) {
					if (chatActivity.messageList.get(i).extra.equals(chatActivity.tempMessage.extra)) {
						chatActivity.messageList.remove(i);
						break;
					}
				}
				for (int i = 0; i < chatActivity.tempMessageList.size(); i++) {
					if (chatActivity.tempMessageList.get(i).extra
							.equals(chatActivity.tempMessage.extra)) {
						chatActivity.tempMessageList.remove(i);
						break;
					}
				}
				chatActivity.sendChatMessage(chatActivity.fileName, "file", "chat", "chat",
						uploadedFileName, chatActivity.tempMessage.getExtra(), "", "",
						ProcessChatActivity.conferenceName, manager);
				chatActivity.tempMessage = null;
			}
			DialogUtils.hideDialog();
			break;
		// Approve state flag: 222 sets it to "1", and 223 below sets it back to "0".
		case 222:
			chatActivity.approveState = "1";
			break;
		case 223:
			chatActivity.approveState = "0";
			break;
		// History reload: loads the open room's history and sets needReload.
		case 100:
			chatActivity.loadChatHistory(chatActivity.roomId);
 

			chatActivity.needReload = true;
			break;

		// Member left or removed: the bundle carries userIds and userName. If the name equals the
		// user's own display name, the message announces leaving; otherwise it announces removing
		// that user. Both are sent as type 3 with the ids.
		case 8:
			Bundle bundle = msg.getData();
			String userIds = bundle.getString("userIds");
			String userName = bundle.getString("userName");
			if (UserSessionApplication.appInstance.getUserDisplayName()
					.equals(userName)) {
				chatActivity.sendChatMessage(UserSessionApplication.appInstance
						.getUserDisplayName()
						+ "退出了群聊！", "text", "chat", "stem", null, null, "3",
						userIds, "", chatActivity.conferenceManager);
			} else {
				chatActivity.sendChatMessage(UserSessionApplication.appInstance
						.getUserDisplayName()
						+ "把"
						+ userName
						+ "移出群了", "text", "chat", "stem", null, null, "3",
						userIds, "", chatActivity.conferenceManager);
			}
			break;
		// The comparison uses the current user id, not the display name that case 8 compares.
		case 199:
			String roomCreator = (String) msg.obj;
			// When the creator equals the own user id, the static sendBlocked flag is set and
			// groupIcon, if present, is hidden. Otherwise both are reversed. deleteChatUser runs
			// either way.
			if (roomCreator.equals(UserSessionApplication.appInstance.getCurrentUserId())) {
				ProcessChatActivity.sendBlocked = true;
				if (chatActivity.groupIcon != null) {

					chatActivity.groupIcon.setVisibility(View.GONE);
				}
			}
			else
			{
				ProcessChatActivity.sendBlocked = false;
				if (chatActivity.groupIcon != null) {

					chatActivity.groupIcon.setVisibility(View.VISIBLE);
				}
			}
			chatActivity.deleteChatUser(roomCreator);
			break;
		case 5:
			// Invites the own user id first, then creates the chat user entry with the title.
			chatActivity.conferenceManager.invite(
					BaseApplication.app.getCurrentUserId(), "会话");
			chatActivity.createChatUser(BaseApplication.app.getCurrentUserId(), 3, chatActivity.displayTitle);
			break;
		}
		

	}

}
