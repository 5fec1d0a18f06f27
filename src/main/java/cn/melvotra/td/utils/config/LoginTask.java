package cn.melvotra.td.utils.config;

import cn.melvotra.td.utils.log.DebugLog;

import org.jivesoftware.smack.packet.Presence;

/**
 * 登录任务<br>
 * 在子线程中进行登录。
 * 
 */
class LoginTask implements Runnable {
	final LoginManager loginManager;
	private final String userId;
	private final String sid;

	LoginTask(LoginManager loginManager, String userId, String sid) {
		this.loginManager = loginManager;
		this.userId = userId;
		this.sid = sid;
	}

	@Override
	public void run() {
		LoginManager.loggingIn = true;
		loginManager.handler.sendEmptyMessage(1);
		/* 开始连接openfire服务器 */
		try {
			DebugLog.print("userID：" + userId + " sid=" + sid);
			XmppManager.getConnection().login(userId, sid);

			// 设置ChatManagerListener，以监听新的会话（在线状态之前，离线消息随在线状态送达）
			XmppManager.sessionListener = new LoginSessionListener(loginManager);
			XmppManager.getConnection().getChatManager()
					.addChatListener(XmppManager.sessionListener);

			/* 更新在线状态 */
			Presence presence = new Presence(
					Presence.Type.available);
			XmppManager.getConnection().sendPacket(presence);

			LoginManager.loggingIn = false;
			
			//登录成功
			if (loginManager.callback != null) {
				loginManager.callback.onLoginSuccess();
			}

			LoginManager.loggingIn = false;

		} catch (Exception e) {
			e.printStackTrace();
		//登录失败	
			XmppManager.disconnect();
			loginManager.handler.sendEmptyMessage(2);
			if (loginManager.callback != null) {
				loginManager.callback.onLoginFailed();
			}

			LoginManager.loggingIn = false;
		}
	}
}
