/*
 * Keeps the three dot indicators of a boot page pager in step with the selected page. Only
 * onPageSelected acts: it switches the chosen page's dot to the focused image and its neighbours'
 * dots to unfocused, then stores the position in the activity's currentPage.
 */
package cn.melvotra.td.ui;

import android.support.v4.view.ViewPager;

import cn.melvotra.td.R;

/* 切换页面时更新页面指示器 */
public class BootPageChangeListener implements ViewPager.OnPageChangeListener {
	/**
	 * Kept so the listener can swap the indicator images and record the current page.
	 */
	final BootPageActivity activity;

	public BootPageChangeListener(BootPageActivity activity) {
		this.activity = activity;
	}

	/**
	 * Scroll progress is ignored; the indicators change only when a page is selected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only pages 0 to 2 change indicators; any other position still updates currentPage below.
		switch (position) {
		// Only the neighbouring indicator 1 is reset here; indicator 2 is left as it is.
		case 0: {
			activity.pageIndicator0.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.page_indicator_focused));
			activity.pageIndicator1.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.page_indicator_unfocused));
			break;
		}

		// The middle page has two neighbours, so both outer indicators are reset.
		case 1: {
			activity.pageIndicator1.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.page_indicator_focused));
			activity.pageIndicator0.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.page_indicator_unfocused));
			activity.pageIndicator2.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.page_indicator_unfocused));
			break;
		}

		// The last page has only one neighbour, so only indicator 1 is reset and indicator 0 keeps
		// its image.
		case 2:
			activity.pageIndicator2.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.page_indicator_focused));
			activity.pageIndicator1.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.page_indicator_unfocused));
			break;
		}
		// Recorded after the indicators change, for every selected position.
		activity.currentPage = position;
	}

	/**
	 * State changes are ignored as well.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
