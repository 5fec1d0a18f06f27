/*
 * Closes the approve list screen when submit is tapped and returns result code 123 to the starting
 * activity.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.utils.log.DebugLog;

class ApproveListSubmitListener implements View.OnClickListener {
    final ProcessApproveListActivity approveListActivity;

    ApproveListSubmitListener(ProcessApproveListActivity approveListActivity) {
        this.approveListActivity = approveListActivity;
    }

    public void onClick(View v) {
        // The selected users are not put into the result. They stay in BaseApplication, and only
        // their count is logged.
        DebugLog.print("提交==========" + BaseApplication.getSelectedUsers().size());
        // setResult is called before finish so the code is delivered with the closing activity.
        approveListActivity.setResult(123);
        approveListActivity.finish();
    }
}
