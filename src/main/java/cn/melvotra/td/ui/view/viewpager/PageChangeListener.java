/*
 * One callback per tap, with the banner mapped from the page index and the view that was tapped.
 */
package cn.melvotra.td.ui.view.viewpager;

import android.view.View;

import cn.melvotra.td.model.BannerPage;

/**
 * Told when a banner page is tapped; index is the page's place among the looping pages.
 */
public interface PageChangeListener {
	void onItemClick(BannerPage banner, int index, View pageView);
}
