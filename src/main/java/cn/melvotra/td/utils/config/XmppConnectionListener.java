package cn.melvotra.td.utils.config;

import b.b.a.d.k;
import b.b.a.d.m;
import b.b.a.d.o;
import b.b.a.n;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.utils.log.DebugLog;

public class XmppConnectionListener implements n {

	@Override
	public void a() {
		//连接成功
		DebugLog.print("con:连接成功了");
		if(BaseApplication.getAuthToken().equals("ChatActivity")){
			DebugLog.print("con:处理断网重连后，重新自动加入房间ChatActivity");
			BaseApplication.app.getGroupHandler().sendEmptyMessage(100);
		}else if(BaseApplication.getAuthToken().equals("ProcessChatActivity")){
			DebugLog.print("con:处理断网重连后，重新自动加入房间ProcessChatActivity");
			BaseApplication.app.getContactHandler().sendEmptyMessage(100);
		}
		
		if(BaseApplication.app.isDebugMode()){
			DebugLog.print("con:处理断网重连后，办公页面刷新");
			BaseApplication.app.getProcessHandler().sendEmptyMessage(8);
		}
	}

	@Override
	public void a(int retryCount) {
		
	}

	@Override
	public void a(Exception arg0) {
		//连接失败
		DebugLog.print("con:连接失败了" + arg0.getMessage());
		arg0.printStackTrace();
	}

	@Override
	public void b() {
		//连接关闭，重新登录
		DebugLog.print("connectionClosed");
		try {
			DebugLog.print("XmppTool   XmppTool.isConnect():"+XmppManager.isConnected());
			DebugLog.print("XmppTool  LoginOpenfire.isLogining:"+ LoginManager.loggingIn);
			DebugLog.print("XmppTool  con.isConnected():"+ XmppManager.connection.g());
			
			XmppManager.connection
					.b(XmppManager.listener);
			try {
				LoginManager.loggingIn = true;
				XmppManager.connection=null;
				
				XmppManager.getConnection().a(BaseApplication.app.getOrgId(), BaseApplication.app.getAccountName());
				m presence = new m(
						o.available);
				XmppManager.getConnection().a((k) presence);
				LoginManager.loggingIn = false;
			}catch (Exception e) {
				e.printStackTrace();
				if (XmppManager.connection != null) {
					XmppManager.connection.b(XmppManager.listener);
				}
				XmppManager.disconnect();
				LoginManager.loggingIn = false;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}

	
	
	@Override
	public void b(Exception arg0) {
		//连接异常关闭
		if(arg0.getMessage().contains("conflict")){
			DebugLog.print("被挤下线了");
			XmppManager.getConnection();
		}else if(arg0.getMessage().contains("Connection timed out")){
			DebugLog.print("网络超时，openfire将自动重连");
		}else{
			DebugLog.print("离线时间到，休眠了");
			while(XmppManager.getConnection() == null){
				DebugLog.print("while:----connecting");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	
	}

}
