/*
 * LoginCallback that sendMessage uses when the connection is down: after login it re-enters the
 * owner's last room with code 1, passing on the listener and the unsent message, and it neither
 * checks nor sets owner.joining. A failed login is only logged.
 */
package cn.melvotra.td.utils.callback;

import cn.melvotra.td.utils.config.LoginCallback;
import cn.melvotra.td.utils.log.DebugLog;

class ConnectCallback implements LoginCallback {
	final ChatRoomManager owner;
	private final MessageListener listener;
	private final String message;

	ConnectCallback(ChatRoomManager owner, MessageListener listener, String message) {
		this.owner = owner;
		this.listener = listener;
		this.message = message;
	}

	public void onLoginSuccess() {
		DebugLog.print("onExcuceSucess info=====================成功");
		// join multi with last joined room
		this.owner.enterRoom(this.owner.roomName, 1, this.listener,
				this.message);
	}

	public void onLoginFailed() {
		DebugLog.print("登陆失败");
	}
}
