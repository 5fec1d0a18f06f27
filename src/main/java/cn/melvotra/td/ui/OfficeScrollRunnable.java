/*
 * Focuses the office list from touch mode and jumps to header count plus 10, so with one header it
 * selects position 11.
 */
package cn.melvotra.td.ui;

class OfficeScrollRunnable implements Runnable {

	final OfficeActivity activity;

	OfficeScrollRunnable(OfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView
				.requestFocusFromTouch();
		activity.listView
				.setSelection(activity.listView
						.getHeaderViewsCount() + 10);
	}
}
