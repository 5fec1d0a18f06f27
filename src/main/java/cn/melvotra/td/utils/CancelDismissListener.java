/*
 * Click handler that dismisses the dialog held in DialogUtils.currentDialog, if any, and clears
 * that shared slot.
 */
package cn.melvotra.td.utils;

import android.view.View;

class CancelDismissListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        System.out.println("取消了");
        if (DialogUtils.currentDialog != null) {
            DialogUtils.currentDialog.dismiss();
            DialogUtils.currentDialog = null;
        }
    }
}
