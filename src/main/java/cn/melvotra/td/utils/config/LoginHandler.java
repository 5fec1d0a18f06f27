package cn.melvotra.td.utils.config;

import android.os.Handler;
import android.os.Message;

class LoginHandler extends Handler {
	final LoginManager loginManager;

	LoginHandler(LoginManager loginManager) {
		this.loginManager = loginManager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		}
	}
}
