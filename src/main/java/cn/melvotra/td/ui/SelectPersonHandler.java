/*
 * Handles messages for the person-picking screen. Message 0 rebuilds the horizontal strip of
 * chosen users and the confirm count; 1 opens a group chat for the room id in msg.obj and closes
 * this screen; 10 reports a failure and stops the timeout timer; 11 stops the delay timer and
 * forwards the saved "tempUsers" string as message 0 to the group or contact handler. Other codes
 * are ignored.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melvotra.td.adapter.HorizontalListAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.log.DebugLog;

class SelectPersonHandler extends Handler {
    final SelectPersonActivity activity;

    SelectPersonHandler(SelectPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:// 横向
                DebugLog.print("横向listview要更新的集合大小为："
                        + BaseApplication.app.getSelectedUsers().size());
                // Old child views are cleared before a new adapter is built from the current
                // selection, so the strip shows only that list.
                activity.colleagueListView.removeAllViewsInLayout();
                activity.defaultAdapter = new HorizontalListAdapter(
                        activity.getApplicationContext(), BaseApplication.app.getSelectedUsers(),activity.bitmapUtils);
                activity.colleagueListView.setImageAdapter(activity.defaultAdapter);


                // Example: three chosen users give "确定(3)".
                activity.rightButton.setText("确定(" + BaseApplication.app.getSelectedUsers().size() + ")");
                break;
            case 1:
                DebugLog.print("跳转成功");
                // msg.obj must be a String, or this cast throws ClassCastException.
                String groupRoomId = (String) msg.obj;
                activity.loadingView.setVisibility(View.GONE);
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("CHATTYPE", "1");// 传递聊天类型
                intent.putExtra("roomId", groupRoomId);
                // The count passed is the selection size plus 2, sent as a string; 3 chosen users
                // give "5".
                intent.putExtra("roomNumber", BaseApplication.app.getSelectedUsers().size()
                        + 2 + "");
                intent.putExtra("state", 2);
                intent.putExtra("way", 1);
                activity.startActivity(intent);
                activity.finish();
                break;
            case 10:
                activity.loadingView.setVisibility(View.GONE);
                DialogUtils.showNoCancelDialog(activity.context, "发起群聊失败", "网络异常,请检查网络");
                // The null check lets this case run even when no timeout timer was created.
                if (activity.timeoutTimer != null) {
                    activity.timeoutTimer.cancel();
                }
                break;
            case 11:
                activity.delayTimer.cancel();
                // At most one handler is sent the message: the chat branch needs processType "no",
                // the process-chat branch "yes"; any other value, or a null target activity, sends
                // nothing.
                if(BaseApplication.app.chatActivity!=null&&activity.processType.equals("no")){
                    Message message=new Message();
                    message.obj= PreferenceUtil.loadString("tempUsers","");
                    DebugLog.print("mchatActivity选择的人数为："+PreferenceUtil.loadString("tempUsers",""));
                    message.what=0;
                    BaseApplication.app.getGroupHandler().sendMessage(message);
                }else if(BaseApplication.app.processChatActivity!=null&&activity.processType.equals("yes")){
                    Message message=new Message();
                    message.obj= PreferenceUtil.loadString("tempUsers","");
                    DebugLog.print("mprocessChatActivity选择的人数为："+PreferenceUtil.loadString("tempUsers",""));
                    message.what=0;
                    BaseApplication.app.getContactHandler().sendMessage(message);
                }
                break;
            default:
                break;
        }
    }
}
