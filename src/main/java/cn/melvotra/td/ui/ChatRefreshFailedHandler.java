/*
 * Handler that ends the chat screen's pull-to-refresh with result 1. Any message triggers it, and
 * it does nothing while loadingHistory is true.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

class ChatRefreshFailedHandler extends Handler {
    final ChatActivity activity;

    ChatRefreshFailedHandler(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Same guard as ChatRefreshDoneHandler, but the refresh is finished with 1.
        if (activity.refreshLayout != null && (!activity.loadingHistory)) {
            activity.refreshLayout.finishRefresh(1);
        }
    }
}
