/*
 * Default confirm handler for showConfirmDialog when no listener is given; dismisses and clears
 * DialogUtils.currentDialog if present.
 */
package cn.melvotra.td.utils;

import android.view.View;

import cn.melvotra.td.utils.log.DebugLog;

class ConfirmCloseLogListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    	if (DialogUtils.currentDialog != null) {
    		DebugLog.print("关闭了");
    		DialogUtils.currentDialog.dismiss();
    		DialogUtils.currentDialog = null;
    	}
    }
}
