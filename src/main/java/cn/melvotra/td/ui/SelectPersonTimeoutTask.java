/*
 * Timer task posting empty message 10 to the activity's handler, which shows the group-chat
 * failure dialog.
 */
package cn.melvotra.td.ui;

import java.util.TimerTask;

class SelectPersonTimeoutTask extends TimerTask {
    final SelectPersonActivity activity;

    SelectPersonTimeoutTask(SelectPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(10);
    }
}
