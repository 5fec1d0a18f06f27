package cn.melvotra.td.utils.config;

import android.content.Context;
import android.os.Handler;

import cn.melvotra.td.utils.log.DebugLog;

/**
 * 登录openfire服务器<br>
 * 登录放置在子线程当中，并提供登录失败或成功的接口回调<br>
 */
public class LoginManager {
	public static boolean loggingIn = false; 

	Context context;
	Handler handler = new LoginHandler(this);
	
	LoginCallback callback;

	public LoginManager() {
	}
	
	public LoginManager(Context context, LoginCallback callback){
		this.context = context;
		this.callback = callback;
	}

	

	public void login(String userId, String sid) {
		if(loggingIn){
			return;
		}
		if (XmppManager.connection != null) {
			DebugLog.print("已经登陆openfire了，不再登陆");
		} else{
			new Thread(new LoginTask(this, userId, sid)).start();
		}
	}

	
}
