/*
 * Closes the process designer screen on click by finishing the activity passed to the constructor.
 */
package cn.melvotra.td.ui;

import android.view.View;

class ProcessDesignerBackListener implements View.OnClickListener {

    public void onClick(View v) {
        activity.finish();
    }

    ProcessDesignerBackListener(ProcessDesignerActivity processdesigneractivity) {
        super();
        activity = processdesigneractivity;
    }

    final ProcessDesignerActivity activity;
}
