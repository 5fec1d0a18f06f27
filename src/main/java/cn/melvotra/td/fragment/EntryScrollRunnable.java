/*
 * Smoothly scrolls the fragment's scroll view to 100 pixels below the confirm button's bottom
 * edge; a bottom of 600 gives target y 700.
 */
package cn.melvotra.td.fragment;

class EntryScrollRunnable implements Runnable {
    final EntryProcessFragment fragment;

    EntryScrollRunnable(EntryProcessFragment entryprocessfragment) {
        super();
        fragment = entryprocessfragment;
    }

    @Override
    public void run() {
        fragment.scrollView.smoothScrollTo(0, fragment.confirmButton.getBottom() + 100);
    }
}
