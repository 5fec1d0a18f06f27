/*
 * Resets the host activity's window alpha to 1 when a PurchasingFragment popup is dismissed,
 * clearing any transparency given to the window while the popup was open.
 */
package cn.melvotra.td.fragment;

import android.view.WindowManager;
import android.widget.PopupWindow;

class PurchasingDismissListener implements PopupWindow.OnDismissListener {

	final PurchasingFragment fragment;

	PurchasingDismissListener(PurchasingFragment fragment) {
		this.fragment = fragment;
	}

	// Restore the window's full opacity once the popup closes.
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams params = fragment.getActivity().getWindow().getAttributes(); 
		params.alpha=1f; 
		// Writing the params back is what applies the change; editing alpha alone does not update
		// the window.
		fragment.getActivity().getWindow().setAttributes(params);  
	}
	
}
