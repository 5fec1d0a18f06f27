/*
 * Keeps the current page and moves itself to match: page 0 shifts the content right by the menu
 * width to show the menu, and page 1 puts it back at 0. Each change is reported to pageListener.
 */
package cn.melvotra.td.utils;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The content side of a SlidingMenu. Page 0 shows the menu, page 1 the content.
 */
public class CustomViewAbove extends FrameLayout {
	CustomViewBehind childView;
	private PageChangeListener pageListener = new ChildLockPageListener(this);
	private int currentPage = 1;

	public CustomViewAbove(Context context, CustomViewBehind behind) {
		super(context);
		childView = behind;
	}

	int getCurrentItem() {
		return currentPage;
	}

	void setCurrentItem(int page, int menuWidth) {
		currentPage = page;
		setTranslationX(page == 0 ? menuWidth : 0);
		pageListener.onPageSelected(page);
	}
}
