/*
 * Click listener whose only action is to ask the activity to open the wireless settings screen.
 */
package cn.melvotra.td.ui;

import android.view.View;

class ProcessActivityClickListener implements View.OnClickListener {
    final ProcessActivity1 activity;

    ProcessActivityClickListener(ProcessActivity1 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.openWirelessSettings();
    }
}
