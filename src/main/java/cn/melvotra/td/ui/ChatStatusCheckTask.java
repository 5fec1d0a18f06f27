/*
 * A timer task that checks each message in the activity's sendingMessages list against its stored
 * row, looked up by current user id and the message's extra. Messages whose stored enabled flag is
 * "1" are dropped from the list. Any other is marked "-1" in the database and in the displayed
 * list, the activity's timer is cancelled and message 7 goes to the activity's handler.
 */
package cn.melvotra.td.ui;

import android.os.Message;

import java.util.List;
import java.util.TimerTask;

import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.utils.NetworkUtils;

class ChatStatusCheckTask extends TimerTask {
    final ChatActivity activity;

    ChatStatusCheckTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // size() is re-read on each pass because entries are removed inside the loop.
        for (int i = 0; i < activity.sendingMessages.size(); i++) {
            List<WorkOrder> orders = activity.messageDao.findByMsgId(
                    UserSessionApplication.appInstance.getCurrentUserId(), activity.sendingMessages.get(i).getExtra());
            // A message with no stored row stays in the list and is checked again on the next run.
            if(orders!=null&&orders.size()>0){
                if (!orders.get(0).enabled.equals("1")) {// 说明没有发送成功
                    activity.messageDao.updateState(
                            activity.sendingMessages.get(i).getExtra(), "-1");
                    NetworkUtils.isNetworkAvailable(activity);
                    final String extra = activity.sendingMessages.get(i).getExtra();
                    // Walks the displayed list up to the entry with the same extra, on the UI
                    // thread that owns the list. "stem" items with status "0" or "-1" found
                    // before it are removed from the list and the database.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            for (int j = 0; j < activity.messages.size(); j++) {
                                WorkOrder item = activity.messages.get(j);
                                if (item.getExtra()
                                        .equals(extra)) {
                                    item.setEnabled("-1");
                                    break;
                                } else if (item.getName()
                                        .equals("stem")
                                        && (item.enabled
                                        .equals("0") || item.enabled
                                        .equals("-1"))) {
                                    activity.messages.remove(item);
                                    activity.messageDao.deleteByMsgId(item.extra);
                                    j--;
                                }
                            }
                        }
                    });
                    // Cancelling stops later scheduled runs, but this loop goes on, so each
                    // further unsent entry repeats the marking, the cancel and the message.
                    activity.timer.cancel();
                    Message msg2 = new Message();
                    msg2.what = 7;
                    activity.handler.sendMessage(msg2);
                } else {
                    activity.sendingMessages.remove(activity.sendingMessages
                            .get(i));
                    // Steps back one so the entry that slid into index i after the removal is not
                    // skipped.
                    i--;
                }
            }
        }
    }
}
