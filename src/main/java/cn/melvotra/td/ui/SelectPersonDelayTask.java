/*
 * Serves as a one-shot delay. The timer thread only signals the activity's handler, which leaves
 * the UI work to run on that handler's thread.
 */
package cn.melvotra.td.ui;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and posts code 11. The handler then cancels delayTimer and forwards the
 * stored users.
 */
class SelectPersonDelayTask extends TimerTask {
    final SelectPersonActivity activity;

    SelectPersonDelayTask(SelectPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(11);
    }
}
