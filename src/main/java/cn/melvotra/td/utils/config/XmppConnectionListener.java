package cn.melvotra.td.utils.config;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Presence;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.utils.log.DebugLog;

public class XmppConnectionListener implements ConnectionListener {

	@Override
	public void reconnectionSuccessful() {
		//连接成功
		DebugLog.print("con:连接成功了");
		if(BaseApplication.getChatScreen().equals("ChatActivity")){
			DebugLog.print("con:处理断网重连后，重新自动加入房间ChatActivity");
			BaseApplication.app.getGroupHandler().sendEmptyMessage(100);
		}else if(BaseApplication.getChatScreen().equals("ProcessChatActivity")){
			DebugLog.print("con:处理断网重连后，重新自动加入房间ProcessChatActivity");
			BaseApplication.app.getContactHandler().sendEmptyMessage(100);
		}
		
		if(BaseApplication.app.isDebugMode()){
			DebugLog.print("con:处理断网重连后，办公页面刷新");
			BaseApplication.app.getProcessHandler().sendEmptyMessage(8);
		}
	}

	@Override
	public void reconnectingIn(int retryCount) {
		
	}

	@Override
	public void reconnectionFailed(Exception error) {
		//连接失败
		DebugLog.print("con:连接失败了" + error.getMessage());
		error.printStackTrace();
	}

	@Override
	public void connectionClosed() {
		//连接关闭，重新登录（XmppManager.disconnect()自己关闭时不再登录）
		DebugLog.print("connectionClosed");
		if (XmppManager.closing) {
			return;
		}
		try {
			DebugLog.print("XmppTool   XmppTool.isConnect():"+XmppManager.isConnected());
			DebugLog.print("XmppTool  LoginOpenfire.isLogining:"+ LoginManager.loggingIn);
			DebugLog.print("XmppTool  con.isConnected():"+ XmppManager.connection.isConnected());
			
			XmppManager.connection
					.removeConnectionListener(XmppManager.listener);
			try {
				LoginManager.loggingIn = true;
				XmppManager.connection=null;
				
				XmppManager.getConnection().login(BaseApplication.app.getCurrentUserId(), BaseApplication.app.getSid());
				if (XmppManager.sessionListener != null) {
					XmppManager.getConnection().getChatManager().addChatListener(XmppManager.sessionListener);
				}
				Presence presence = new Presence(
						Presence.Type.available);
				XmppManager.getConnection().sendPacket(presence);
				LoginManager.loggingIn = false;
			}catch (Exception e) {
				e.printStackTrace();
				if (XmppManager.connection != null) {
					XmppManager.connection.removeConnectionListener(XmppManager.listener);
				}
				XmppManager.disconnect();
				LoginManager.loggingIn = false;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}

	
	
	@Override
	public void connectionClosedOnError(Exception error) {
		//连接异常关闭
		if(String.valueOf(error.getMessage()).contains("conflict")){
			DebugLog.print("被挤下线了");
			XmppManager.getConnection();
		}else if(String.valueOf(error.getMessage()).contains("Connection timed out")){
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
