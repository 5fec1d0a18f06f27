/*
 * Worker thread that joins an existing room for its owner. It trims the room name, builds a new
 * MultiUserChat on the current connection, joins with the user id as nickname, registers the owner
 * as listener and caches it. It then clears joining and reports the code and message to the
 * listener if one was given. On an XMPPException it clears joining and, for a server timeout,
 * resets the connection before printing the error.
 */
package cn.melvotra.td.utils.callback;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.utils.config.LoginManager;
import cn.melvotra.td.utils.config.XmppManager;
import cn.melvotra.td.utils.log.DebugLog;

class RejoinRoomThread extends Thread {
    final ChatRoomManager owner;
    private final String roomName;
    private final MessageListener listener;
    private final int code;
    private final String message;

    RejoinRoomThread(ChatRoomManager owner, String roomName, MessageListener listener, int code, String message) {
        this.owner = owner;
        this.roomName = roomName;
        this.listener = listener;
        this.code = code;
        this.message = message;
    }

    public void run() {
        try {
        	DebugLog.print("开始重新加入房间");
        	DebugLog.print("joinMulti:room=----"+roomName);
        	if(roomName.indexOf("@")!=-1){
        		String []parts=roomName.split("@");
        		owner.roomName=parts[0];
        	
        	}
        	DebugLog.print("room="+owner.roomName+"@conference."+XmppManager.getConnection().getServiceName());
            // Each run builds a fresh room object and replaces the owner's previous one.
            this.owner.muc = new MultiUserChat(XmppManager.getConnection(),owner.roomName+"@conference."+XmppManager.getConnection().getServiceName());
            System.out.println("muc.isJoined()==" + this.owner.muc.isJoined());
            DebugLog.print("没有加入房间，则加入房间UserId()="+UserSessionApplication.appInstance.getCurrentUserId());
            this.owner.muc.join(UserSessionApplication.appInstance.getCurrentUserId());
     
            this.owner.muc.addMessageListener(this.owner);
            this.owner.muc.addParticipantListener(this.owner);
            // Keyed by the trimmed owner.roomName, as CreateRoomThread keys its cache entry.
            BaseApplication.app.putCache(this.owner.roomName, this.owner);
            this.owner.joining = false;
            if (this.listener != null) {
            	DebugLog.print("listen不为空"+this.code+"=="+this.message);
                // The code and message are the type and text passed to enterRoom, such as 1 and
                // the unsent text from ConnectCallback.
                this.listener.onResult(this.code, this.message);
            }else{
            	DebugLog.print("listen为空"+this.code+"=="+this.message);
            }
        } catch (XMPPException e) {
            DebugLog.print("加入房间失败"+e);
            // joining is cleared, so a later login success tries the room again.
            this.owner.joining = false;
            // Only this timeout is handled: a live connection is dropped (disconnect() logs in no
            // more), otherwise getConnection is called. Any other failure is only printed.
            if(e.getMessage().contains("No response from server")){
            	  DebugLog.print("XmppTool   XmppTool.isConnect():"+XmppManager.isConnected());
            	  DebugLog.print("XmppTool  LoginOpenfire.isLogining:"+LoginManager.loggingIn);
            	  if (XmppManager.connection != null && XmppManager.isConnected()) { //如果已经登录成功
                      DebugLog.print("加入房间失败,重新加入房间--");
                      XmppManager.disconnect();
            	  }else{
            		  
                      DebugLog.print("加入房间失败,重新加入房间==");
                      XmppManager.getConnection();
             
            	  }
            
            }
            e.printStackTrace();
        }

    }
}
