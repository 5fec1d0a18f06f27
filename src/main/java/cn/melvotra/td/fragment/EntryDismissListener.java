/*
 * Restores the host activity window to full opacity when an EntryProcessFragment popup is
 * dismissed.
 */
package cn.melvotra.td.fragment;

import android.view.WindowManager;
import android.widget.PopupWindow;

class EntryDismissListener implements PopupWindow.OnDismissListener {
    final EntryProcessFragment fragment;

    EntryDismissListener(EntryProcessFragment entryprocessfragment) {
        super();
        fragment = entryprocessfragment;
    }

    @Override
    public void onDismiss() {
        // The alpha only takes effect once the edited attributes are passed back to setAttributes.
        WindowManager.LayoutParams layoutparams = fragment.getActivity().getWindow().getAttributes();
        layoutparams.alpha = 1.0F;
        fragment.getActivity().getWindow().setAttributes(layoutparams);
    }
}
