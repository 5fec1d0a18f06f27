/*
 * Click handler for single-button dialogs: when DialogUtils.currentDialog is set, it logs,
 * dismisses the dialog and clears the shared slot.
 */
package cn.melvotra.td.utils;

import android.view.View;

import cn.melvotra.td.utils.log.DebugLog;

class ConfirmCloseListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (DialogUtils.currentDialog != null) {
            DebugLog.print("关闭了");
            DialogUtils.currentDialog.dismiss();
            DialogUtils.currentDialog = null;
        }
    }
}
