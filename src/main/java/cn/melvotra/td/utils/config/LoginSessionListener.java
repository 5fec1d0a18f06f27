package cn.melvotra.td.utils.config;

import b.b.a.c_2;
import b.b.a.g_2;

class LoginSessionListener implements g_2 {
	final LoginManager loginManager;

	LoginSessionListener(LoginManager loginManager) {
		this.loginManager = loginManager;
	}

	@Override
	public void a(final c_2 chat, boolean flag) {
		// 为chat设置消息监听
		chat.a(new IncomingMessageListener(this));
	}
}
