/*
 * Smoothly scrolls the login scroll view to the bottom edge of loginLayout, measured in its parent
 * when the runnable runs.
 */
package cn.melvotra.td.ui;

class ScrollToBottomRunnable implements Runnable {

	final LoginActivity activity;
	
	ScrollToBottomRunnable(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.scrollView.smoothScrollTo(0, activity.loginLayout.getBottom());
	}

}
