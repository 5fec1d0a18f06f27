/*
 * Resets the PositiveFragment's activity window alpha to 1.0 once the popup it is attached to is
 * dismissed.
 */
package cn.melvotra.td.fragment;

import android.view.WindowManager;
import android.widget.PopupWindow;

class PositiveDismissListener  implements PopupWindow.OnDismissListener {
    final PositiveFragment fragment;

    PositiveDismissListener(PositiveFragment positivefragment) {
        super();
        fragment = positivefragment;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams layoutparams = fragment.getActivity().getWindow().getAttributes();
        // Setting alpha on these attributes is applied only through setAttributes below.
        layoutparams.alpha = 1.0F;
        fragment.getActivity().getWindow().setAttributes(layoutparams);
    }
}
