/*
 * A timer task that logs the activity's tempMessage and posts message 25, carrying the
 * pendingMessages object, to the activity's handler, which handles it on its own thread.
 */
package cn.melvotra.td.ui;

import android.os.Message;

import java.util.TimerTask;

import cn.melvotra.td.utils.log.DebugLog;

class ChatStatusUpdateTask extends TimerTask {
    final ChatActivity activity;

    ChatStatusUpdateTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DebugLog.print("==================================更新状态"+activity.tempMessage);
        Message msg2 = new Message();
        msg2.what = 25;
        msg2.obj = activity.pendingMessages;
        activity.handler.sendMessage(msg2);
    }
}
