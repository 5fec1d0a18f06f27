/*
 * Holds one chat room session (room name, MultiUserChat and nickname) that CreateRoomThread and
 * RejoinRoomThread fill in from worker threads. sendMessage sends through the room while
 * connected. When the connection is down it logs in with a ConnectCallback, and when no room
 * object exists it re-enters the stored room, at most five times. enterRoom joins through a
 * RejoinRoomThread when connected, or logs in first with a ReconnectCallback. createRoom starts a
 * CreateRoomThread only on a live connection.
 */
package cn.melvotra.td.utils.callback;

import android.content.Context;
import android.os.Handler;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;

import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.utils.config.LoginManager;
import cn.melvotra.td.utils.config.XmppManager;
import cn.melvotra.td.utils.log.DebugLog;

public class ChatRoomManager implements PacketListener {

	String roomName;
	MultiUserChat muc;
	String nickname;
	private Context context;
	private final int maxRetries = 5;
	/**
	 * Counts re-entries made by sendMessage while muc is null; once it reaches maxRetries,
	 * sendMessage stops re-entering and drops a live connection instead.
	 */
	private int retryCount = 0;

	private Handler handler = new ChatHandler(this);

	/**
	 * Set true by ReconnectCallback and cleared when a join thread ends or a create thread finishes
	 * without exception. While it is true, further login successes don't start another enterRoom.
	 */
	boolean joining;

	public ChatRoomManager(Context context) {
		super();
		this.joining = false;
		this.context = context;
	}

	/**
	 * Both worker threads register this object as the room's message and participant listener, so
	 * incoming packets arrive here.
	 */
	@Override
	public void processPacket(Packet packet) {
		// 收到的数据包不做处理
	}

	public void sendMessage(final String info, final int type,
			final MessageListener listener) {
		if (muc != null) {
			if (XmppManager.isConnected()) {
				try {
					muc.sendMessage(info);
					DebugLog.print("message  info======================" + info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				new LoginManager(context, new ConnectCallback(this, listener,
						info)).login(UserSessionApplication.appInstance
						.getCurrentUserId(), UserSessionApplication.appInstance
						.getSid());
			}
		} else {
			if (retryCount < maxRetries) {
				retryCount++;
				// The unsent info is not sent after the join; RejoinRoomThread hands it to
				// listener.onResult together with type.
				this.enterRoom(roomName, type, listener, info);
				DebugLog.print("聊天室已经过期,正在重新连接... ...");
			} else {
				DebugLog.print("聊天室已经过期,连接失败");
				if (XmppManager.connection != null && XmppManager.isConnected()) {
					XmppManager.disconnect();
				}
			}
		}
	}

	public void enterRoom(final String roomName, final int type,
			final MessageListener listener, final String message) {
		if (XmppManager.isConnected()) {
			new RejoinRoomThread(this, roomName, listener, type, message)
					.start();
		} else {
			System.out.println("MultiChat==重新连接房间");
			new LoginManager(context, new ReconnectCallback(this, roomName,
					type, listener, message)).login(
					UserSessionApplication.appInstance.getCurrentUserId(),
					UserSessionApplication.appInstance.getSid());
		}
	}

	public void createRoom(final String roomName,
			final RoomReadyListener callback, final boolean persistent,
			final String subject) {
		if (XmppManager.isConnected()) {
			new CreateRoomThread(this, roomName, subject, persistent,
					callback).start();
		} else {
			// Without a connection the callback is never called.
			System.out.println("创建聊天室失败");
		}

	}

	// 邀请入住会议
	public void invite(String userId, String reason) {
		// Inviting the current user's own user id is skipped.
		if (!userId.equals(UserSessionApplication.appInstance.getCurrentUserId())) {
			DebugLog.print("正在邀请");
			if (muc != null) {
				// The bare user id is turned into a JID with a fixed domain; with no room object
				// the invite is only logged.
				muc.invite(userId + "@" + "im.example", reason);
			} else if (muc == null) {
				System.out.println("muc为空");
			}
		}
	}


}
