/*
 * Runs on whatever thread schedules it and hands control back to the activity's handler, which
 * processes code 30 on its own looper.
 */
package cn.melvotra.td.ui;

/**
 * Runnable for delayed posting; it only sends empty code 30 to the chat handler.
 */
class ChatShowBottomPanelTask implements Runnable {
    final ChatActivity activity;

    ChatShowBottomPanelTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(30);
    }
}
