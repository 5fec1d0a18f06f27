/*
 * Drives the people picker for starting a group chat. Code 1 opens the created room in
 * ChatActivity, and code 10 reports a network failure and stops the timeout timer. Code 11 stops
 * the delay timer and asks an open chat screen to post the invite notice. Code 0 redraws the strip
 * of selected colleagues and the confirm count. The selection comes from BaseApplication's shared
 * list, read afresh in each case.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.adapter.HorizontalListAdapter;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.log.DebugLog;

class RelaySelectPeopleHandler extends Handler {

    RelaySelectPeopleHandler(RelaySelectPeopleActivity relayselectpeopleactivity) {
        super();
        activity = relayselectpeopleactivity;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
        case 1: 
        	DebugLog.print("跳转成功");
            String roomId = (String)msg.obj;
            activity.loadingView.setVisibility(View.GONE);
            Intent intent1 = new Intent(activity, ChatActivity.class);
            intent1.putExtra("CHATTYPE", "1");
            intent1.putExtra("roomId", roomId);
            // Room size is the selected count plus 2, written as text: 3 selected users give "5".
            String roomNumber = BaseApplication.getSelectedUsers().size() + 2 + "";
            intent1.putExtra("roomNumber", roomNumber);
            intent1.putExtra("state", 2);
            intent1.putExtra("way", 1);
            activity.startActivity(intent1);
            activity.finish();
            break; 

        case 10: 
            activity.loadingView.setVisibility(View.GONE);
            DialogUtils.showNoCancelDialog(activity.context, "发起群聊失败", "网络异常,请检查网络");
            if(activity.timeoutTimer != null)
                activity.timeoutTimer.cancel();
            break;

        case 11: 
            activity.delayTimer.cancel();
            // Only one chat screen is told: ChatActivity's group handler wins when both are set,
            // and nothing is sent when neither is.
            if(BaseApplication.chatActivity != null)
            {
                Message message1 = new Message();
                message1.obj = PreferenceUtil.loadString("tempUsers", "");
					DebugLog.print("选择的人数为："+ PreferenceUtil.loadString("tempUsers", ""));
                // Code 0 with the "tempUsers" string as obj is the invite notice that
                // ChatMessageHandler builds in its case 0.
                message1.what = 0;
					BaseApplication.app.getGroupHandler().sendMessage(message1);
            } else
            if(BaseApplication.processChatActivity != null)
            {
                Message message1 = new Message();
                message1.obj = PreferenceUtil.loadString("tempUsers", "");
					DebugLog.print("选择的人数为："+PreferenceUtil.loadString("tempUsers", ""));
                message1.what = 0;
					BaseApplication.app.getContactHandler().sendMessage(message1);
            }
            break;

        case 0: 
				DebugLog.print("横向listview要更新的集合大小为：" + BaseApplication.getSelectedUsers().size());
            // Old item views are removed before a new adapter over the current selection is set.
            activity.colleagueListView.removeAllViewsInLayout();
            activity.defaultAdapter = new HorizontalListAdapter(activity.getApplicationContext(), BaseApplication.getSelectedUsers(), activity.bitmapUtils);
            activity.colleagueListView.setImageAdapter(activity.defaultAdapter);
				// 设置确定按钮
				// The confirm button shows the selection count, for example "确定(3)".
				activity.rightButton.setText("确定(" + BaseApplication.getSelectedUsers().size() + ")");
            break;
        }
    }

    final RelaySelectPeopleActivity activity;
}
