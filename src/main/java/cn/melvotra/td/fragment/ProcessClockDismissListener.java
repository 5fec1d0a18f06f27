/*
 * Brings the ProcessClockFragment's activity window back to full opacity (alpha 1.0) when its
 * popup is dismissed.
 */
package cn.melvotra.td.fragment;

import android.view.WindowManager;
import android.widget.PopupWindow;

class ProcessClockDismissListener implements PopupWindow.OnDismissListener {
    final ProcessClockFragment fragment;

    ProcessClockDismissListener(ProcessClockFragment processclockfragment) {
        super();
        fragment = processclockfragment;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams layoutparams = fragment.getActivity().getWindow().getAttributes();
        // The window picks up the new alpha only when the attributes are written back below.
        layoutparams.alpha = 1.0F;
        fragment.getActivity().getWindow().setAttributes(layoutparams);
    }
}
