/*
 * LoginCallback that enterRoom uses when the connection is down. On login it sets owner.joining
 * and calls enterRoom again, which, now connected, starts a RejoinRoomThread. If joining is
 * already set it only logs, and a failed login is only logged.
 */
package cn.melvotra.td.utils.callback;

import cn.melvotra.td.utils.config.LoginCallback;
import cn.melvotra.td.utils.log.DebugLog;

class ReconnectCallback implements LoginCallback {
	final ChatRoomManager owner;
	private final String roomName;
	private final int type;
	private final MessageListener listener;
	private final String message;

	ReconnectCallback(ChatRoomManager owner, String roomName, int type,
			MessageListener listener, String message) {
		this.owner = owner;
		this.roomName = roomName;
		this.type = type;
		this.listener = listener;
		this.message = message;
	}

	public void onLoginSuccess() {
		if (!this.owner.joining) {
			this.owner.joining = true;
			this.owner.enterRoom(this.roomName, this.type, this.listener,
					this.message);
		} else {
			DebugLog.print("创建房间失败");
		}
	}

	public void onLoginFailed() {
		DebugLog.print("登陆失败");
	}
}
