/*
 * Callbacks for a page being selected and for scroll progress between pages.
 */
package cn.melvotra.td.utils;

public interface PageChangeListener {
    void onPageSelected(int position);
	void onPageScrolled(int postion ,float percentOffset, int positionOffsetPixels);
}
