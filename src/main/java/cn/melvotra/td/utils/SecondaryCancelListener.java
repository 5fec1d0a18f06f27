/*
 * Cancel handler for showSecondaryDialog; closes only DialogUtils.secondaryDialog, so a dialog
 * held in currentDialog underneath stays open.
 */
package cn.melvotra.td.utils;

import android.view.View;

class SecondaryCancelListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        System.out.println("取消了");
        if (DialogUtils.secondaryDialog != null) {
            DialogUtils.secondaryDialog.dismiss();
            DialogUtils.secondaryDialog = null;
        }
    }
}
