/*
 * Cancel handler for the logout dialog: when DialogUtils.currentDialog is set, it is dismissed and
 * the slot reset to null.
 */
package cn.melvotra.td.utils;

import android.view.View;

class CancelHideListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        System.out.println("取消了");
        if (DialogUtils.currentDialog != null) {
            DialogUtils.currentDialog.dismiss();
            DialogUtils.currentDialog = null;
        }
    }
}
