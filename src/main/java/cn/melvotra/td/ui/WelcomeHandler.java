/*
 * On message 1, passes the activity's shared uri to startRelayActivity if one is set, otherwise
 * opens the main screen and finishes the welcome activity.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class WelcomeHandler extends Handler {
    final WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Normal dispatch runs first, so this routing follows any handleMessage work.
        super.dispatchMessage(msg);
        if (msg.what == 1) {
            if (activity.shareUri != null) {
                activity.startRelayActivity(activity.shareUri);
            } else {
                Intent i = new Intent(activity, MainActivity.class);
                activity.startActivity(i);
                activity.finish();
            }

        }
    }
}
