/*
 * Page listener that enables the child view's children on pages 0 and 2 and disables them on page
 * 1; other positions, or a null child view, change nothing.
 */
package cn.melvotra.td.utils;

class ChildLockPageListener extends SimplePageChangeListener {
	final CustomViewAbove viewAbove;

	ChildLockPageListener(CustomViewAbove viewAbove) {
		this.viewAbove = viewAbove;
	}

	@Override
	public void onPageSelected(int position) {
		if (viewAbove.childView != null) {
			switch (position) {
			case 0:
			case 2:
				viewAbove.childView.setChildrenEnabled(true);
				break;
			case 1:
				viewAbove.childView.setChildrenEnabled(false);
				break;
			}
		}
	}
}
