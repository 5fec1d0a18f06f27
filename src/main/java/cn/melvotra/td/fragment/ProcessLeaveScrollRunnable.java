/*
 * Smoothly scrolls the ProcessLeaveFragment's scroll view down to 120 pixels past the confirm
 * button's bottom; a bottom of 800 gives y 920.
 */
package cn.melvotra.td.fragment;

class ProcessLeaveScrollRunnable implements Runnable {
    final ProcessLeaveFragment fragment;

    ProcessLeaveScrollRunnable(ProcessLeaveFragment processleavefragment) {
        super();
        fragment = processleavefragment;
    }

    @Override
    public void run() {
        fragment.scrollView.smoothScrollTo(0, fragment.confirmButton.getBottom() + 120);
    }
}
