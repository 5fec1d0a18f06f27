/*
 * Cancel handler for the offline dialog; dismisses and clears DialogUtils.currentDialog when set,
 * then prints a message.
 */
package cn.melvotra.td.utils;

import android.view.View;

class OfflineCancelListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {

        if (DialogUtils.currentDialog != null) {
            DialogUtils.currentDialog.dismiss();
            DialogUtils.currentDialog = null;

        }
        System.out.println("取消了");
    }
}
