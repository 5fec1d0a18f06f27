/*
 * Worker thread that creates a multi-user chat room for its owner and makes it ready. It creates
 * and unlocks the room, sets the subject, and submits a configuration built from the server's
 * defaults plus fixed settings. It then registers the owner as listener, caches it under the room
 * name, clears joining and calls onReady. Any XMPPException stops the run after printing, leaving
 * joining and the owner fields set so far as they are, and the callback is not called.
 */
package cn.melvotra.td.utils.callback;

import android.os.Message;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.model.ApprovalRecord;
import cn.melvotra.td.utils.TimeFormatUtils;
import cn.melvotra.td.utils.config.XmppManager;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.Iterator;

class CreateRoomThread extends Thread {
	final ChatRoomManager owner;
	private final String roomName;
	private final String subject;
	private final boolean persistent;
	private final RoomReadyListener callback;

	CreateRoomThread(ChatRoomManager owner, String roomName, String subject, boolean persistent,
			RoomReadyListener callback) {
		this.owner = owner;
		this.roomName = roomName;
		this.subject = subject;
		this.persistent = persistent;
		this.callback = callback;
	}

	public void run() {
		try {
			this.owner.roomName = roomName;
			// The room address is roomName@conference.<service name>, and the new object replaces
			// any earlier room object on the owner.
			this.owner.muc = new MultiUserChat(XmppManager.getConnection(),
					this.roomName + "@conference."
							+ XmppManager.getConnection().getServiceName());
			
			
			DebugLog.print("开始创建聊天室时的sessionid:==============================" + UserSessionApplication.appInstance.getSid());
			// The current user id serves as the room nickname.
			this.owner.muc.create(UserSessionApplication.appInstance.getCurrentUserId());
		
			System.out.println("创建聊天室成功");
			// An empty submit form accepts the server's default settings, which under the
			// multi-user chat standard unlocks a newly created room so others can enter.
			Form form = new Form(Form.TYPE_SUBMIT);
			this.owner.muc.sendConfigurationForm(form);

			this.owner.muc.changeSubject(subject);
			// 获取聊天室配置表
			Form submitForm = this.owner.muc
					.getConfigurationForm();
			// The answer form starts empty; the loop below fills it with each field's default
			// before the fixed settings override some of them.
			Form answerForm = submitForm.createAnswerForm();
			Iterator<FormField> fields = submitForm.getFields();

			// Fields of type hidden, and fields where getVariable() is null, are not copied.
			while (fields.hasNext()) {
				FormField field = fields.next();
				if (!"hidden".equals(field.getType())
						&& field.getVariable() != null) {
					answerForm.setDefaultAnswer(field.getVariable());
				}
			}

			// Each of these variables has to appear in the form the server returned.
			answerForm.setAnswer("muc#roomconfig_persistentroom", persistent); // 永久房间

			answerForm.setAnswer("muc#roomconfig_membersonly", false); // 不仅限成员

			answerForm.setAnswer("muc#roomconfig_allowinvites", true); // 允许成员邀请其他
			answerForm.setAnswer("muc#roomconfig_enablelogging", true); // 群聊会话日志进行归档

			answerForm.setAnswer("x-muc#roomconfig_reservednick", true); // 用户使用保留昵称

			answerForm.setAnswer("x-muc#roomconfig_canchangenick", false); // 不允许修改昵称

			answerForm.setAnswer("x-muc#roomconfig_registration", false); // 不允许用户注册房间

			this.owner.muc.sendConfigurationForm(answerForm);
			this.owner.muc.addMessageListener(this.owner);
			this.owner.muc.addParticipantListener(this.owner);
			this.owner.nickname = BaseApplication.app.getUserDisplayName();
			ApprovalRecord notice = new ApprovalRecord();
			notice.setStatus(this.owner.nickname);
			notice.setDepartment(TimeFormatUtils.getNowDateTime());
			notice.setCategory(this.owner.roomName);
			notice.setFormCode(this.owner.nickname);
			if (BaseApplication.app.isUpdateRequired()) {
				DebugLog.print("OfficeObstract.CLASS_PROCESS-2");
				notice.setPriority("2");
			} else {
				DebugLog.print("OfficeObstract.CLASS_MULTI_CHAT-1");
				notice.setPriority("1");
			}
			Message msg = new Message();
			msg.obj = notice;

			// Cached under owner.roomName, the same key RejoinRoomThread uses.
			BaseApplication.app.putCache(this.owner.roomName, this.owner);
			this.owner.joining = false;
			if (this.callback != null) {
				this.callback.onReady();
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}
}
