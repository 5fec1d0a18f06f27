/*
 * Stacks a menu layer under a content layer in one FrameLayout and switches between the two. The
 * constructor wraps the menu in a CustomViewBehind and the content in a CustomViewAbove that is
 * given the behind view. It starts with the menu hidden and the above view on item 1.
 * isMenuShowing and toggle then treat item 0 of viewAbove as meaning the menu is open.
 */
package cn.melvotra.td.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the content: toggle() slides the content aside to show the menu, or back.
 */
public class SlidingMenu extends FrameLayout {
	private final CustomViewBehind viewBehind;
	private final CustomViewAbove viewAbove;

	public SlidingMenu(Activity activity, View content, View menu) {
		super(activity);
		viewBehind = new CustomViewBehind(activity);
		viewAbove = new CustomViewAbove(activity, viewBehind);
		viewBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(viewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewBehind.setVisibility(View.INVISIBLE);
		viewAbove.setCurrentItem(1, 0);
	}

	public boolean isMenuShowing() {
		return viewAbove.getCurrentItem() == 0;
	}

	public void toggle() {
		// The target page decides visibility: the menu is shown before the slide that opens it and
		// hidden as soon as a closing slide starts.
		int page = isMenuShowing() ? 1 : 0;
		viewBehind.setVisibility(page == 0 ? View.VISIBLE : View.INVISIBLE);
		// The content stays visible at the right edge, a sixth of the width.
		viewAbove.setCurrentItem(page, getWidth() * 5 / 6);
	}
}
