/*
 * Scrolls the fragment's scroll view to 120 pixels below the confirm button's bottom; run it after
 * layout, because getBottom() is 0 until then.
 */
package cn.melvotra.td.fragment;

class TurnoverScrollRunnable implements Runnable {

	final TurnoverProcessFragment fragment;

	TurnoverScrollRunnable(TurnoverProcessFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.scrollView.smoothScrollTo(0, fragment.confirmButton.getBottom() + 120);
	}
	
}
