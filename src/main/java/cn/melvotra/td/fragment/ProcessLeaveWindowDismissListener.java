/*
 * Another dismiss handler for ProcessLeaveFragment popups: it sets the host activity window's
 * alpha back to 1.0 so the window is fully opaque.
 */
package cn.melvotra.td.fragment;

import android.view.WindowManager;
import android.widget.PopupWindow;

class ProcessLeaveWindowDismissListener  implements PopupWindow.OnDismissListener {
    final ProcessLeaveFragment fragment;

    ProcessLeaveWindowDismissListener(ProcessLeaveFragment processleavefragment) {
        super();
        fragment = processleavefragment;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams layoutparams1 = fragment.getActivity().getWindow().getAttributes();
        layoutparams1.alpha = 1.0F;
        // The alpha change reaches the window only through this setAttributes call.
        fragment.getActivity().getWindow().setAttributes(layoutparams1);
    }
}
