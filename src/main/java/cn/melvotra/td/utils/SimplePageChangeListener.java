/*
 * No-op implementation of PageChangeListener, so subclasses override only the callbacks they need.
 */
package cn.melvotra.td.utils;

public class SimplePageChangeListener implements PageChangeListener {

    @Override
    public void onPageSelected (int pos) {

    }

	@Override
	public void onPageScrolled(int position, float percentOffset, int positionOffsetPixels) {
		
	}
}
