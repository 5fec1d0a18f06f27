/*
 * Logout confirm handler: if DialogUtils.currentDialog is set, it is dismissed and cleared, and
 * message 0 goes to the application's info handler.
 */
package cn.melvotra.td.utils;

import android.view.View;

import cn.melvotra.td.application.BaseApplication;

class OfflineConfirmListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (DialogUtils.currentDialog != null) {
            DialogUtils.currentDialog.dismiss();
            DialogUtils.currentDialog = null;
            BaseApplication.app.getInfoHandler().sendEmptyMessage(0);
        }
    }
}
