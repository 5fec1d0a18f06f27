/*
 * Reacts to integer codes on the chat group screen by changing the activity's loading overlay,
 * timers, member list and title through its package fields. Code 2 invites the selected users and
 * starts a 20000 ms timer that posts code 3, and code 10 starts a 2000 ms timer that posts code 1.
 * Codes 0, 1, 3 and 8 hide the overlay and cancel timers. Removal takes two steps: code 4 saves
 * the IDs and names to preferences and starts removal, and code 8 later reads those IDs back,
 * deletes the local rows and clears them.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.dao.chat.SelectPersonDao;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.ListJoinUtils;
import cn.melvotra.td.utils.callback.ChatRoomManager;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.List;
import java.util.Timer;

class ChatGroupHandler extends Handler{
	
	/**
	 * 持有访问Activity的引用
	 */
	final ChatGroupActivity activity;
	
	ChatGroupHandler(final ChatGroupActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void dispatchMessage(Message msg) {
		// The base dispatch runs first, so any message callback or handleMessage override sees the
		// message before the switch below reacts to its code.
		super.dispatchMessage(msg);
		switch (msg.what) {
		case 0:
			// 移除人员超时
			activity.loadingView.setVisibility(View.GONE);
			// The dialog is shown only while the activity is not finishing, so none is opened on a
			// closing screen.
			if (!activity.isFinishing()) {
				DialogUtils.showNoCancelDialog(activity, "移除人员失败", "网络异常,请检查网络");
			}
			if (activity.addMemberTimer != null) {
				activity.addMemberTimer.cancel();
			}
			if (activity.syncTimer != null) {
				activity.syncTimer.cancel();
			}
			if (activity.timeoutTimer != null) {
				activity.timeoutTimer.cancel();
			}
			break;
		// Unlike codes 0 and 3, no dialog is shown and timeoutTimer is left running.
		case 1:
			// 刷新列表超时
			activity.loadingView.setVisibility(View.GONE);
			if (activity.addMemberTimer != null) {
				activity.addMemberTimer.cancel();
			}
			if (activity.syncTimer != null) {
				activity.syncTimer.cancel();
			}
			break;
		case 2:
			// 将选中的联系人加入聊天室
			DebugLog.print("刷新列表");
			activity.loadingView.setVisibility(View.VISIBLE);
			activity.loadingTitleView.setText("正在添加");
			activity.loadingSubView.setText("联系人");
			// If nothing cancels addMemberTimer within 20000 ms, code 3 shows the add failure. Each
			// run cancels the previous addMemberTimer and replaces it with a new Timer.
			if (activity.addMemberTimer != null) {
				activity.addMemberTimer.cancel();
			}
			activity.timeoutTask = new AddMemberTimeoutTask(this);
			activity.addMemberTimer = new Timer();
			activity.addMemberTimer.schedule(activity.timeoutTask, 20000);
			DebugLog.print("会议室加入成员");
			List<ApprovalItem> users = BaseApplication.app.getSelectedUsers();
			BaseApplication.app.setRelayUsers(users);
			// Builds a comma-joined ID list with no trailing comma: users u1, u2 and u3 give
			// "u1,u2,u3", and an empty selection gives an empty string.
			StringBuilder sb = new StringBuilder();
			DebugLog.print("该聊天室的成员有：" + users.size());
			for (int i = 0; i < users.size(); i++) {
				String userId = users.get(i).getUserCode();
				DebugLog.print("多人聊天页面中每一个人id:" + userId);
				// A new ChatRoomManager is made for each user and stored on the activity, so after
				// the loop the field holds the one made for the last user.
				activity.chatRoomManager = new ChatRoomManager(
						activity.getApplicationContext());
				activity.chatRoomManager.invite(userId,"会话");
				if (i == users.size() - 1) {
					sb.append(userId);
				} else {
					sb.append(userId + ",");
				}
			}
			// Only mode 1 passes the joined IDs and names to addMembers.
			if (activity.mode == 1) {
				activity.addMembers(sb.toString(), 10,
						ListJoinUtils.joinNames(users));
			}
			break;
		case 3:
			// 添加人员超时
			activity.loadingView.setVisibility(View.GONE);

			if (!activity.isFinishing()) {
				DialogUtils.showNoCancelDialog(activity, "添加人员失败", "网络异常,请检查网络");
			}
			
			if (activity.addMemberTimer != null) {
				activity.addMemberTimer.cancel();
			}
			if (activity.syncTimer != null) {
				activity.syncTimer.cancel();
			}
			if (activity.timeoutTimer != null) {
				activity.timeoutTimer.cancel();
			}
			
			break;
		case 4:
			// 保存待移除人员并发起移除
			Bundle ids = msg.getData();
			String userIds = ids.getString("userIds");
			String userName = ids.getString("userName");
			// 将选中人员的id保存在本地，用于在最终提交的时候使用
			PreferenceUtil.saveString(
					"userIds", userIds);
			PreferenceUtil.saveString(
					"userName", userName);
			// Removal starts only after both values are saved, because code 8 reads userIds back
			// to delete the local rows.
			activity.removeMembers(userIds);
			break;
		case 5:
			// 消息适配器传来进入individualInfo页面的信息
			DebugLog.print("聊天适配器传来进入个人信息页面的消息");
			// msg.obj must be a ApprovalItem, or the cast throws.
			ApprovalItem ci = (ApprovalItem) msg.obj;
			Intent i = new Intent(activity, PersonalInfoActivity.class);
			i.putExtra("user", ci);
			activity.overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			activity.startActivity(i);
			break;
		case 6:
			// 进入选人界面
			Intent it = new Intent(activity, SelectPersonActivity.class);
			// The room ID and process type pass straight through, and CHATTYPE is always "1" here.
			it.putExtra("roomId", activity.roomId);
			it.putExtra("CHATTYPE", "1");
			it.putExtra("processType", activity.processType);
			activity.overridePendingTransition(R.drawable.out_of_right,
					R.drawable.out_of_left);
			activity.startActivity(it);
			break;
		case 8:
			// 踢人成功
			DebugLog.print("成功踢人操作");
			// Deletes with the IDs saved by code 4, or with an empty string if none were saved.
			SelectPersonDao sdao = new SelectPersonDao(
					activity.getApplicationContext());
			// 从数据库中删除对应本地的人员数据信息
			sdao.deleteByRoomAndUser(
					activity.roomId,
					PreferenceUtil.loadString(
							"userIds", ""));
			// 刷新适配器和界面人员数目
			List relays = sdao.queryByRoom(activity.roomId);
			activity.adapter.setDataList(relays);
			activity.adapter.notifyDataSetChanged();
			activity.loadingView.setVisibility(View.GONE);
			// With processType "no" the title carries the count, so three members give "聊天信息 (3)";
			// otherwise the count goes to tempNumberView.
			if (activity.processType.equals("no")) {
				activity.titleView.setText("聊天信息 (" + relays.size() + ")");
			} else {
				activity.titleView.setText("流程信息");
				activity.tempNumberView.setText("共有" + relays.size()
						+ "位相关人员");
			}

			// The saved pair is cleared once the local delete is done.
			PreferenceUtil.saveString(
					"userIds", "");
			PreferenceUtil.saveString(
					"userName", "");
			if (activity.addMemberTimer != null) {
				activity.addMemberTimer.cancel();
			}
			if (activity.syncTimer != null) {
				activity.syncTimer.cancel();
			}
			if (activity.timeoutTimer != null) {
				activity.timeoutTimer.cancel();
			}
			break;
		// Code 1 follows after 2000 ms unless syncTimer is cancelled first; the new task also
		// replaces timeoutTask.
		case 10:
			DebugLog.print("刷新列表");
			activity.timeoutTask = new RefreshTimeoutTask(this);
			activity.syncTimer = new Timer();
			activity.syncTimer.schedule(activity.timeoutTask, 2000);
			break;
		case 15:
			activity.loadMembers(activity.roomId);
			break;
		case 16:
			// 从本地数据库刷新成员列表
			SelectPersonDao sdao2 = new SelectPersonDao(
					activity.getApplicationContext());
			List members = sdao2
					.queryByRoom(activity.roomId);
			activity.adapter.setDataList(members);
			activity.adapter.notifyDataSetChanged();
			// Unlike code 8, both the title count and tempNumberView are set whatever the
			// processType.
			activity.titleView.setText("聊天信息 (" + members.size() + ")");
			activity.tempNumberView.setText("共有" + members.size() + "位相关人员");
			break;
		default:
			break;
		}
	}
	
}
