package cn.melvotra.td.utils.config;

import cn.melvotra.td.utils.log.DebugLog;

import b.b.a.d.k;
import b.b.a.d.m;
import b.b.a.d.o;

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
			XmppManager.getConnection().a(userId, sid);

			/* 更新在线状态 */
			m presence = new m(
					o.available);
			XmppManager.getConnection().a((k) presence);

			LoginManager.loggingIn = false;
			
			//登录成功
			if (loginManager.callback != null) {
				loginManager.callback.onLoginSuccess();
			}

			// 设置ChatManagerListener，以监听新的会话
			XmppManager.getConnection().m()
					.a(new LoginSessionListener(loginManager));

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
