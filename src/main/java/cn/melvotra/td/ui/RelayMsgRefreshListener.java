/*
 * On click, closes any shown dialog, shows a wait dialog in its place and reruns the activity's
 * onConfirmSelect, the same steps the retry listener takes.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.utils.DialogUtils;

class RelayMsgRefreshListener implements View.OnClickListener {

    public void onClick(View v) {
        DialogUtils.hideDialog();
        DialogUtils.showWaitDialog(activity);
        activity.onConfirmSelect();
    }

    RelayMsgRefreshListener(RelayMsgActivity relaymsgactivity) {
        super();
        activity = relaymsgactivity;
    }

    final RelayMsgActivity activity;
}
