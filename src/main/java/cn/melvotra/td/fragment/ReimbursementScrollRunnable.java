/*
 * Scrolls the fragment's scroll view to 80 pixels below the confirm button's bottom edge; it needs
 * layout to have run first, since getBottom() is 0 before that.
 */
package cn.melvotra.td.fragment;

class ReimbursementScrollRunnable implements Runnable {

	final ReimbursementFragment fragment;

	ReimbursementScrollRunnable(ReimbursementFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.scrollView.smoothScrollTo(0, fragment.confirmButton.getBottom() + 80);
	}
	
}
