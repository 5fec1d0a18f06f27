package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

class ChatLoadNextHandler extends Handler {
    final ChatActivity activity;

    ChatLoadNextHandler(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Same guard as the previous-page handler, but the refresh is finished with 1.
        if (activity.refreshLayout != null && (!activity.loadingHistory)) {
            activity.refreshLayout.finishRefresh(1);
        }
    }
}
