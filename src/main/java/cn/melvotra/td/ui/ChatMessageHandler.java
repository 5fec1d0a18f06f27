/*
 * Reacts to numbered messages sent to a chat screen and turns each code into calls on the
 * ChatActivity it holds. Those calls post system notices for invites, group creation, leaving and
 * renaming, and filter incoming and sent messages by room id. Other codes forward content to
 * another room, finish or fail file uploads, and switch between online and offline modes. Most
 * branches read or write the activity's fields and the static shareRoomId, offlineMode and
 * uploading flags, so the activity's chat manager, lists and views must exist before the matching
 * message arrives.
 */
package cn.melvotra.td.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.ListJoinUtils;
import cn.melvotra.td.utils.NetworkUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.callback.ChatRoomManager;
import cn.melvotra.td.utils.callback.MessageListener;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.List;

class ChatMessageHandler extends Handler {

     ChatMessageHandler(ChatActivity chatactivity) {
        super();
        activity = chatactivity;
    }

    /**
     * The base dispatch runs first; the switch then acts on msg.what, and any code not listed
     * below is ignored.
     */
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 0: // 邀请成员进群
                DebugLog.print("chat会议室加入成员");
                String invitedNames;
                if (msg != null) {
                    // The obj is the invitees' names as one string, which becomes part of the
                    // notice: with obj "A,B" the text is the display name followed by "邀请了A,B进群".
                    invitedNames = (String) msg.obj;
                } else {
                    invitedNames = "";
                }
                DebugLog.print((new StringBuilder()).append("邀请人数:").append(invitedNames).toString());
                activity.sendChatMessage((new StringBuilder(String.valueOf(UserSessionApplication.appInstance.getUserDisplayName()))).append("邀请了").append(invitedNames).append("进群").toString(), "text", "chat", "stem", null, null, "2", "", "", activity.chatManager);
                break;
            case 3:
                // Marks the chat as type "1" and fills in the partner from the intent's "user"
                // extra and a new chat manager only when each is still null, so existing ones are
                // kept before the room name is requested.
                activity.chatType = "1";
                if (activity.chatUser == null)
                		activity.chatUser = (ApprovalItem) activity.getIntent().getSerializableExtra("user");
                if (activity.chatManager == null)
                		activity.chatManager = new ChatRoomManager(activity.getApplicationContext());
                activity.requestRoomName();
                break;
            case 4: // 创建是单聊
                DebugLog.print("创建是单聊");
                // Invites the single chat partner and records the user id plus the partner as the
                // room's users.
                if (activity.chatUser != null) {
                		activity.chatManager.invite(activity.chatUser.getUserCode(), "会话");
                		activity.addChatUsers((new StringBuilder())
							.append(BaseApplication.app.getCurrentUserId()).append(",").append(activity.chatUser.getUserCode()).toString(), 3,
							"");
                }
                break;
            case 5:// 创建多聊房间并加入人数
                DebugLog.print("创建多聊房间并加入人数");
                activity.chatType = "1";
                if (activity.chatUser != null) {
                		// The partner is invited with the group label first, then the loop invites
                		// each selected user on its own.
                		activity.chatManager.invite(activity.chatUser.getUserCode(),
						"群聊会话");
                    DebugLog.print((new StringBuilder()).append("创建多聊房间BaseApplication.app.getTempUserList()=").append(BaseApplication.getSelectedUsers().size()).toString());
					List<ApprovalItem> list = BaseApplication.getSelectedUsers();
					StringBuilder stringbuilder = new StringBuilder();
					for (int i = 0; i < list.size(); i++) {
                        String userId = list.get(i).getUserCode();
                        DebugLog.print((new StringBuilder()).append("多人聊天页面中每一个人id:").append(userId).toString());
                        activity.chatManager.invite(userId, "会话");
						// Ids are joined with commas and no trailing comma, so selected users A
						// and B give "A,B".
						if (i == list.size() - 1)
                            stringbuilder.append(userId);
						else
                            stringbuilder.append((new StringBuilder(
											String.valueOf(userId))).append(",")
									.toString());
					}

                    // Members passed to addChatUsers are the user id, the chat partner, then every
                    // selected user, in that order.
                    activity.addChatUsers((new StringBuilder(String.valueOf(BaseApplication.app.getCurrentUserId()))).append(",").append(activity.chatUser.getUserCode()).append(",").append(stringbuilder.toString()).toString(), 3, "");
                    // The notice names the selected users through ListJoinUtils.joinNames and
                    // carries "1" where the invite notice of case 0 carries "2".
                    activity.sendChatMessage((new StringBuilder(String.valueOf(UserSessionApplication.appInstance.getUserDisplayName()))).append("创建并邀请了").append(ListJoinUtils.joinNames(list)).append("加入了群聊").toString(), "text", "chat", "stem", null, null, "1", "", "", activity.chatManager);
                }
                break;
            case 6: // 普通消息(收)
                WorkOrder workorder;
                workorder = (WorkOrder) msg.obj;
                System.out.println((new StringBuilder()).append("22====roomId").append(activity.roomId).toString());
				// With no room id and no shareRoomId, every incoming message is shown. Otherwise
				// only messages whose dept matches one of them are shown.
				if ((TextUtils.isEmpty(activity.roomId)
						&& TextUtils.isEmpty(ChatActivity.shareRoomId))) {
                    activity.addMessageToList(workorder);
				} else {
					// A message matching neither room id is kept off the list, but it can still
					// raise the notification below.
					if (workorder.dept.equals(activity.roomId)) {
                        activity.addMessageToList(workorder);
					} else if (workorder.dept.equals(ChatActivity.shareRoomId)) {
                        activity.addMessageToList(workorder);
					}
				}

				// A notification is raised only for incoming ("IN") messages, while the preference
				// isCheck1 is "true" (its default when unset) and the activity is finishing.
				if (workorder.operator.equals("IN")) {
						if (PreferenceUtil.loadString("isCheck1", "true").equals("true") && activity.isFinishing()) {
						DebugLog.print((new StringBuilder()).append("收到的roomID======================================").append(workorder.dept).toString());
                        activity.notifyIncomingMessage(workorder, "/flowWorkItem.action?", "selectWorkItemByAll", "2");
					}
				}
                break;
            case 7: // 刷新消息
                    // Redraws the list, then scrolls to the last message.
                    activity.adapter.notifyDataSetChanged();
                    activity.listView.setSelection(activity.messages.size() - 1);
                break;
            case 8: // 退群
                // Bundle keys "userIds" and "userName" describe who left; if that name equals the
                // current display name the notice says the user quit, otherwise it says the
                // current user removed them, and both carry "3" with the user ids.
                Bundle userinfor = msg.getData();
				String userCode = userinfor.getString("userIds");
                String userName = userinfor.getString("userName");
                if (UserSessionApplication.appInstance.getUserDisplayName().equals(userName)) {
                    activity.sendChatMessage((new StringBuilder())
                            .append(UserSessionApplication.appInstance.getUserDisplayName()).append("退出了群聊！")
							.toString(), "text",
							"chat", "stem", null, null, "3", userCode, "",
                            activity.chatManager);
				} else {
                    activity.sendChatMessage((new StringBuilder())
                            .append(UserSessionApplication.appInstance.getUserDisplayName()).append("把").append(userName).append("移出群了").toString(),
							"text", "chat",
							"stem", null, null, "3", userCode, "", activity.chatManager);
				}
                break;
            case 20: // 发送结果
                    workorder = ((WorkOrder) (msg.obj));
                // A send result is marked sent when the screen has no room id, or when its dept
                // equals the room id; results for other rooms are ignored.
                if (!TextUtils.isEmpty(activity.roomId)) {
						if (workorder.dept.equals(activity.roomId))
                            activity.markSent(workorder);
                } else 
                	activity.markSent(workorder);
                break;
            case 21: // 修改群名
                String roomname = "";
                if (msg != null) {
                    roomname = (String) msg.obj;
                }
                activity.sendChatMessage((new StringBuilder())
                        .append(UserSessionApplication.appInstance.getUserDisplayName()).append("修改群名为“").append(roomname)
						.append("”").toString(), "text",
						"chat", "stem", null, null, "", "", "", activity.chatManager);
                break;
            case 22: // 转发给指定用户
                if (msg != null) {
                    workorder = (WorkOrder) msg.obj;
					// arg1 picks the content type (0 text, 1 picture, 2 file), while dept, reason
					// and status carry the target room id, the content and the file name, as
					// RelayMsgForwardListener fills them.
					int contentType = msg.arg1;
                    DebugLog.print((new StringBuilder()).append("======").append(workorder).toString());
                    DebugLog.print((new StringBuilder()).append("=====").append(activity.roomId).toString());
                    String roomId1 = workorder.getDept();
                    String content1 = workorder.getReason();
                    String fileName1 = workorder.getStatus();
                    DebugLog.print((new StringBuilder()).append("=========content========").append(content1).toString());
                    // Takes the manager joined on an earlier pass and clears the field at once, so
                    // each joined manager serves one forward only.
                    ChatRoomManager chatmanager = forwardManager;
                    forwardManager = null;
                    // The target room is joined only when connected; otherwise sendChatMessage
                    // receives a null manager. Once joined, this message comes again to send.
                    if (chatmanager == null && NetworkUtils.isConnected(activity)) {
                        final ChatRoomManager joining = new ChatRoomManager(activity.getApplicationContext());
                        // A copy is needed because the message being handled is recycled once
                        // dispatch returns; Message.obtain copies what, both args, obj and data.
                        final Message again = Message.obtain(msg);
                        joining.enterRoom((new StringBuilder()).append(roomId1).append("@muc.chat.example").toString(), 1, new MessageListener() {
                            public void onResult(int status, String content) {
                                // Whatever status the join reports, the manager is stored and the
                                // copy is sent back through this handler, whose second pass finds
                                // forwardManager set and takes the send path below.
                                forwardManager = joining;
                                sendMessage(again);
                            }
                        }, "");
                        break;
                    }
					// With arg2 1 and more than one selected user, the group-created notice goes
					// to the target room before the content; RelayMsgForwardListener sends 0.
					if (msg.arg2 == 1) {
						List<ApprovalItem> list = BaseApplication
                                .getSelectedUsers();
						if (list != null && list.size() > 1) {
							activity.sendChatMessage(
								    (new StringBuilder(String
											    .valueOf(UserSessionApplication.appInstance
                                                        .getUserDisplayName())))
											    .append("创建并邀请了")
											    .append(
                                                                ListJoinUtils
                                                                        .joinNames(list))
											    .append("加入了群聊").toString(),
										    "text",
											    "chat", "stem",
										    null, null, "1", "", roomId1,
										    chatmanager);
						}
					}

					// 0是文本消息1是图片消息2是文件消息
					if (contentType == 0) {
                        activity.sendChatMessage(content1, "text", "chat", "chat",
								null, null, "", "", roomId1, chatmanager);
					} else if (contentType == 1) {
                        activity.sendChatMessage("[图片]",
								"pic", "chat", "chat",
								content1, "", "", "", roomId1, chatmanager);
					} else if (contentType == 2) {
                        activity.sendChatMessage(fileName1,
								"file", "chat", "chat",
								content1, "", "", "", roomId1, chatmanager);
					}
					ToastUtils.showWaitDialog(R.drawable.reply_succ_icon, "已转发",
                            activity);
                }
                break;
			case 23:
                if (msg != null) {
                    // Stores the current room id in the static shareRoomId and uploads the shared
                    // file for that room.
                    ChatActivity.shareRoomId = activity.roomId;
                    activity.sendFile(ChatActivity.shareRoomId, "");
					List<ApprovalItem> list1 = BaseApplication
                            .getSelectedUsers();
					// roomNumber becomes the selected count as text, for example 4 users give "4";
					// with none selected the old value stays.
					if (list1 != null && list1.size() > 0) {
                        activity.roomNumber = (new StringBuilder()).append(list1.size())
										.toString();
					}
				}
				break;
			case 24:
                String urlPath = (String) msg.obj;
                // The file goes to this screen's room (shareRoomId = roomId): its joined manager
                // sends it; a new one only while the room is not joined yet.
                ChatRoomManager chatmanager1 = activity.chatManager;
                if (chatmanager1 == null) {
                    chatmanager1 = new ChatRoomManager(activity.getApplicationContext());
				chatmanager1.enterRoom(
                        (new StringBuilder(String.valueOf(ChatActivity.shareRoomId)))
						.append("@muc.chat.example").toString(), 1,
                        activity, "");
                }
                // When an upload placeholder exists, its entries are dropped from messages and
                // pendingMessages by matching extra, then the file is sent with the same extra and
                // the uploaded URL.
                if (activity.tempMessage != null) {
                    DebugLog.print((new StringBuilder()).append("listMsg.size()=====================").append(activity.messages.size()).toString());
                    for (int i = 0; i < activity.messages.size(); i++) {
                        if (activity.messages.get(i).extra.equals(activity.tempMessage.extra)) {
                            // Only the first match is removed, and the break stops the loop before
                            // the shifted indexes are read.
                            activity.messages.remove(i);
							break;
						}
					}

                    for (int i = 0; i < activity.pendingMessages.size(); i++) {
                        if (((WorkOrder) activity.pendingMessages.get(i)).extra.equals(activity.tempMessage.extra)) {
                            activity.pendingMessages.remove(i);
							break;
						}
					}

                    activity.sendChatMessage(activity.fileName, "file", "chat", "chat", urlPath, activity.tempMessage.getExtra(), "", "", ChatActivity.shareRoomId, chatmanager1);
                    DebugLog.print((new StringBuilder()).append("listMsg.size()=====================").append(activity.messages.size()).toString());
                    // Clearing tempMessage means a repeated code 24 only hides the dialog.
                    activity.tempMessage = null;
                }
                // The wait dialog is hidden even when no file was pending.
                DialogUtils.hideDialog();
                break;
            case 25: // 上传图片,文件失败的消息状态更新
                List<WorkOrder> msgs = (List) msg.obj;
				if (msgs != null) {
					for (int i = 0; i < msgs.size(); i++) {
                        // Each failed message is stored with state "-1" and shown as failed;
                        // afterwards the pending queue is emptied as a whole.
                        activity.messageDao.updateState((msgs
								.get(i)).extra, "-1");
                        activity.markFailed(msgs.get(i));
					}
                    activity.pendingMessages.clear();
                    activity.listView.setSelection(activity.listView.getBottom());
				}
				// The uploading flag is cleared even when obj is null.
				ChatActivity.uploading = false;
                break;
            case 26: // 上传图片
                Bitmap bitmap = (Bitmap) msg.obj;
                activity.sendImage(bitmap);
                break;
            case 30:
                activity.bottomLayout.setVisibility(View.VISIBLE);
                break;
            case 50:
                WorkOrder message = (WorkOrder) msg.obj;
                // The resend dialog is given the failed message together with the activity's
                // clickListener.
                activity.dialog = DialogUtils.showExitSignDialog(activity.context, "",
						"重新发送信息?", "取消", "重发", false,
                        activity.clickListener, message);
                break;
            case 100:
                // loadMoreFlag is set only after loadHistory returns.
                activity.loadHistory(activity.roomId);
                activity.loadMoreFlag = true;
                break;
            case 111:
                ChatActivity.offlineMode = false;
                if (activity.rightIcon != null) {
                    activity.rightIcon.setVisibility(View.VISIBLE);
                }
                // Going online resets pageIndex to 0, makes a fresh chat manager and enters the
                // room with the activity as listener before the history is reloaded.
                activity.pageIndex = 0;
                activity.chatManager = new ChatRoomManager(activity.getApplicationContext());
                System.out.println((new StringBuilder()).append("会议室为空").append(activity.roomId).toString());
                activity.chatManager.enterRoom((new StringBuilder(String.valueOf(activity.roomId))).append("@muc.chat.example").toString(), 2, activity, null);
                activity.loadHistory(activity.roomId);
                break;
            case 199:
                String orgId = (String) msg.obj;
                // If obj equals the current user's id, the screen goes offline and hides the
                // right icon; any other id keeps it online.
                if (orgId.equals(UserSessionApplication.appInstance.getCurrentUserId())) {
                    ChatActivity.offlineMode = true;
                    if (activity.rightIcon != null) {
                        activity.rightIcon.setVisibility(View.GONE);
                    }
                } else {
                    ChatActivity.offlineMode = false;
                    if (activity.rightIcon != null) {
                        activity.rightIcon.setVisibility(View.VISIBLE);
                    }
                }
                // The user id is removed from the chat users in both cases.
                activity.removeChatUsers(orgId);
                break;            
        }
    }

    /**
     * The chat screen that every case reads from and writes to.
     */
    final ChatActivity activity;
    /** The forward's room manager, set once its room is joined (case 22). */
    ChatRoomManager forwardManager;
}
