package cn.melvotra.td.utils.config;

import android.os.Message;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.chat.MessageDao;
import cn.melvotra.td.dao.chat.OfficeDao;
import cn.melvotra.td.dao.chat.SelectPersonDao;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.TimeFormatUtils;
import cn.melvotra.td.utils.log.DebugLog;

import org.json.JSONException;

class IncomingMessageListener implements MessageListener {
	final LoginSessionListener listener;

	IncomingMessageListener(LoginSessionListener listener) {
		this.listener = listener;
	}

	
	@Override
	public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message msg) {
		DebugLog.print("LoginOpenfire--登录之后监听到消息=================="+ msg.getBody());

			try {
				TypedJsonObject obj = new TypedJsonObject(msg.getBody());
				String chatOrPush=obj.getString("chatOrPush");
				String contentChat=obj.getString("contentChat");
				String msgId=obj.getString("msgId");
				String typeChat = obj.getString("typeChat");
				
				System.out.println("监听到的消息是:===================="+contentChat);
				
				android.os.Message mes = new android.os.Message();  
				mes.obj = msg;
				String to = msg.getFrom();
				String from;
				String userId = "";
				if(to.indexOf("/") != -1){
					from = to.split("/")[1];
					if(from.equals("iphone")){
						from = msg.getTo().split("/")[1];
					}
					if(to.indexOf("@") != -1){
						userId = to.split("@")[0];
					}
				}else{
					from = to.split("@")[0];
					}
				System.out.println("监听到的消息message.getTo()是:===================="+msg.getTo());
				System.out.println("监听到的消息message.getFrom()是:===================="+to);
				System.out.println("监听到的消息userId是:===================="+userId);
				if(BaseApplication.app.getProcessHandler()!=null){
				     if(obj.getString("contentChat")!=null){
				    	System.out.println("handler ---不为空") ;
				    	 if(!userId.equals(UserSessionApplication.appInstance.getCurrentUserId())){
							    BaseApplication.app.getProcessHandler().sendEmptyMessage(8);
							    int number =  PreferenceUtil.loadInt("num", 0);
							    System.out.println("增加之前："+number);
							    PreferenceUtil.saveInt("num", number+1);
							    OfficeDao oD = new OfficeDao(listener.loginManager.context);
							    System.out.println("增加之后："+PreferenceUtil.loadInt("num", 0));
							    int count = PreferenceUtil.loadInt(from, 0);
							    count = count + 1;
							    oD.updateUnreadCount(UserSessionApplication.appInstance.getCurrentUserId(), from, count+"");
							    PreferenceUtil.saveInt(from, count);
							    System.out.println("此时roomNumber:"+PreferenceUtil.loadInt(from, 0));
							    BaseApplication.app.getChatListHandler().sendEmptyMessage(1);
					    }else{
					    	 BaseApplication.app.getChatListHandler().sendEmptyMessage(1);
					    }
					
				}
				}
				String operator;
				if (userId == null || userId.length()<=0){
					userId = UserSessionApplication.appInstance.getCurrentUserId() ;
				}
				if (userId.equals(UserSessionApplication.appInstance.getCurrentUserId())) {
					operator = "OUT";
				} else {
					operator = "IN";
				}

				WorkOrder thisMess = new WorkOrder(userId, contentChat, TimeFormatUtils.getNowDateTime(), operator,typeChat);

				android.os.Message message = new android.os.Message();

				if (BaseApplication.app.getGroupHandler() != null) {
					message.what = 6;
				} else if (BaseApplication.app.getContactHandler() != null) {
					message.what = 6;
				}
				
				message.obj = thisMess;
				
				thisMess.extra = msgId;

				if (chatOrPush.equals("chat")) {
					//聊天消息处理
					String avatar = obj.getString("avatar");
					String depPostName = obj.getString("depPostName");
					String stemOrChat = obj.getString("stemOrChat");

					thisMess.code = obj.getString("serverTime");
					
					thisMess.updateTime = avatar;
					thisMess.endTime = depPostName;
					if(msg.getFrom().indexOf("/") != -1){
						thisMess.dept = from;
					}else{
						thisMess.dept = from;
					}
					thisMess.name = stemOrChat;

					if(obj.has("ivPath")){
						String ivPath = obj.getString("ivPath");
						thisMess.reason = ivPath;
					}
					if (stemOrChat.equals("stem")) {
						
						thisMess.operator = "MIDDLE";
						String conversationState = obj.getString("stemState");
						
						thisMess.tagTwo = conversationState;
						
						if(conversationState.equals("3")){
							String userLeave = obj.getString("deleteUserid") ;
							android.os.Message leaveMessage = new android.os.Message();
							if (BaseApplication.app.getGroupHandler() != null) {
								leaveMessage.what = 199;
							} else if (BaseApplication.app.getContactHandler() != null) {
								leaveMessage.what = 199;
							}
							leaveMessage.obj = userLeave;
							if (BaseApplication.app.getGroupHandler() != null) {
								BaseApplication.app.getGroupHandler().sendMessage(leaveMessage);
							} else if (BaseApplication.app.getContactHandler() != null) {
								BaseApplication.app.getContactHandler().sendMessage(leaveMessage);
							}
							// 是别人发送的，去移除人员
							if (!operator.endsWith("OUT")) {
								System.out.println("别人发送的，去移除人员");
								SelectPersonDao groupDao=new SelectPersonDao(listener.loginManager.context);
								groupDao.deleteByRoomAndUser(from, userLeave);
								if(BaseApplication.app.getMessageHandler()!=null){
									BaseApplication.app.getMessageHandler().sendEmptyMessage(16);
								}
							}
						}else if(conversationState.equals("2")){
							// 是别人发送的，去邀请人员
							if (!operator.endsWith("OUT")) {
								System.out.println("别人发送的，去邀请人员");

								if (BaseApplication.app.getGroupHandler() != null) {
									BaseApplication.app.getGroupHandler().sendEmptyMessage(111);
								}
								
								if(BaseApplication.app.getMessageHandler()!=null){
									BaseApplication.app.getMessageHandler().sendEmptyMessage(15);
								}
							}
						}else if(conversationState.equals("5")){
							
							if (BaseApplication.app.getContactHandler() != null) {
								BaseApplication.app.getContactHandler().sendEmptyMessage(223);
							}
							
						}else if(conversationState.equals("6")){
							
							if (BaseApplication.app.getContactHandler() != null) {
								BaseApplication.app.getContactHandler().sendEmptyMessage(222);
							}
							
						}
					} 
					
					
					if (operator.endsWith("OUT")) {
						System.out.println("是自己发送的，开始去修改状态");
						if (BaseApplication.app.getContactHandler() != null && BaseApplication.app.isUpdateRequired()) {
							message.what = 20;
							System.out.println("ProcessChatActivity是自己发送的，开始去修改状态");
							BaseApplication.app.getContactHandler().sendMessage(message);
						} else if (BaseApplication.app.getGroupHandler() != null) {
							System.out.println("ChatActivity是自己发送的，开始去修改状态");
							message.what = 20;
							BaseApplication.app.getGroupHandler().sendMessage(message);
						}
						MessageDao mDao = new MessageDao(listener.loginManager.context);
						mDao.updateState(thisMess.extra, "1");
					} else {
						
						OfficeDao oD = new OfficeDao(listener.loginManager.context);
						oD.updateTimeDate(UserSessionApplication.appInstance.getCurrentUserId(), from);
						oD.markNew(UserSessionApplication.appInstance.getCurrentUserId(), from);
						MessageDao mDao = new MessageDao(listener.loginManager.context);
						
						if(!mDao.exists(UserSessionApplication.appInstance.getCurrentUserId(), thisMess.extra)){
							mDao.insert(thisMess);
							// 不是自己的消息，入库并刷新
							if (BaseApplication.app.getContactHandler() != null && BaseApplication.app.isUpdateRequired()) {
								BaseApplication.app.getContactHandler().sendMessage(message);
							} else if (BaseApplication.app.getGroupHandler() != null) {
								BaseApplication.app.getGroupHandler().sendMessage(message);
							}
							System.out.println("不是自己的消息，不修改");
						}	
					}

				} else if (chatOrPush.equals("push")) {
					//推送消息处理
				}
				if(BaseApplication.app.getProcessHandler()!=null){
					System.out.println("handler 不为空");
				   BaseApplication.app.getProcessHandler().sendEmptyMessage(8);
				   
				}else{
					System.out.println("handler 为空");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

}
