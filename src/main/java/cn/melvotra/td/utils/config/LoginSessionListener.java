package cn.melvotra.td.utils.config;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;

class LoginSessionListener implements ChatManagerListener {
	final LoginManager loginManager;

	LoginSessionListener(LoginManager loginManager) {
		this.loginManager = loginManager;
	}

	@Override
	public void chatCreated(final Chat chat, boolean flag) {
		// 为chat设置消息监听
		chat.addMessageListener(new IncomingMessageListener(this));
	}
}
