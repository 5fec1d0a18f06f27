/*
 * When a ProcessLeaveFragment popup closes, makes the host activity window fully opaque again by
 * setting alpha 1.0.
 */
package cn.melvotra.td.fragment;

import android.view.WindowManager;
import android.widget.PopupWindow;

class ProcessLeaveDismissListener implements PopupWindow.OnDismissListener {
    final ProcessLeaveFragment fragment;

    ProcessLeaveDismissListener(ProcessLeaveFragment processleavefragment) {
        super();
        fragment = processleavefragment;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams layoutparams = fragment.getActivity().getWindow().getAttributes();
        layoutparams.alpha = 1.0F;
        // setAttributes is what pushes the changed alpha to the window.
        fragment.getActivity().getWindow().setAttributes(layoutparams);
    }
}
