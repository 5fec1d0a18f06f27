/*
 * Submits the flow on click with the current approver's user name and position, so currentApprover
 * must be set before this view can be clicked.
 */
package cn.melvotra.td.ui;

import android.view.View;

class ProcessDesignerSubmitListener implements android.view.View.OnClickListener {

    public void onClick(View v) {
        activity.submitFlow(activity.currentApprover.getUserName(),
                activity.currentApprover.getPosition());
    }

    ProcessDesignerSubmitListener(ProcessDesignerActivity processdesigneractivity) {
        super();
        activity = processdesigneractivity;
    }

    final ProcessDesignerActivity activity;
}
