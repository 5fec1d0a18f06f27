/*
 * Scrolls the ProcessOvertimeFragment's scroll view smoothly to 120 pixels below the confirm
 * button's bottom edge, with x held at 0; a bottom of 500 gives y 620.
 */
package cn.melvotra.td.fragment;

class ProcessOvertimeScrollRunnable  implements Runnable {
    final ProcessOvertimeFragment fragment;

    ProcessOvertimeScrollRunnable(ProcessOvertimeFragment processovertimefragment) {
        super();
        fragment = processovertimefragment;
    }

    @Override
    public void run() {
        fragment.scrollView.smoothScrollTo(0, fragment.confirmButton.getBottom() + 120);
    }
}
