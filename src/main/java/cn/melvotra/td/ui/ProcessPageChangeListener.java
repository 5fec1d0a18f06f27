/*
 * Receives banner page clicks for the process screen; while the view pager is displayed it derives
 * a position one below the page index, so page 1 gives 0.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.model.BannerPage;
import cn.melvotra.td.ui.view.viewpager.PageChangeListener;

class ProcessPageChangeListener implements PageChangeListener {

	final ProcessActivity1 activity;

	ProcessPageChangeListener(ProcessActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(BannerPage banner, int pageIndex, View pageView) {

		// 判断是否是已经display的pager
		if (activity.viewPager.isDisplayed()) {
			int position = pageIndex - 1;

		}
	}
}
