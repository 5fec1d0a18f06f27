/*
 * On click, closes any shown dialog, shows a wait dialog in its place and calls the activity's
 * onConfirmSelect again, as the refresh listener does.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.utils.DialogUtils;

class RelayMsgRetryListener implements View.OnClickListener {

    public void onClick(View v) {
        DialogUtils.hideDialog();
        DialogUtils.showWaitDialog(activity);
        activity.onConfirmSelect();
    }

    RelayMsgRetryListener(RelayMsgActivity relaymsgactivity) {
        super();
        activity = relaymsgactivity;
    }

    final RelayMsgActivity activity;
}
