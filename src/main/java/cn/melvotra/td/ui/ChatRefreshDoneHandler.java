/*
 * Handler that ends the chat screen's pull-to-refresh as finished. It ignores the message content,
 * so any message sent to it has the same effect.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

class ChatRefreshDoneHandler extends Handler {
    final ChatActivity activity;

    ChatRefreshDoneHandler(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The refresh is finished with 0 only if the layout exists and loadingHistory is false.
        if (activity.refreshLayout != null && (!activity.loadingHistory)) {
            activity.refreshLayout.finishRefresh(0);
        }
    }
}
