/*
 * Confirm handler for the offline dialog: closes DialogUtils.currentDialog, then hands work to the
 * application's relay handler.
 */
package cn.melvotra.td.utils;

import android.view.View;

import cn.melvotra.td.application.BaseApplication;

class ConfirmMessageListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (DialogUtils.currentDialog != null) {
            DialogUtils.currentDialog.dismiss();
            DialogUtils.currentDialog = null;
        }
        // Message 5 is posted on every click, even when no dialog was open.
        BaseApplication.app.getRelayHandler().sendEmptyMessage(5);
    }
}
