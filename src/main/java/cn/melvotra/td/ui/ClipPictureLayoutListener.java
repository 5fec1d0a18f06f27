/*
 * Waits for the picture view's first global layout, then unregisters itself so it runs once and
 * adds the clip view at the picture's top offset.
 */
package cn.melvotra.td.ui;

import android.view.ViewTreeObserver;

class ClipPictureLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ClipPictureActivity activity;
	
	ClipPictureLayoutListener(final ClipPictureActivity activity){
		this.activity = activity;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		activity.picView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		activity.addClipView(activity.picView.getTop());
	}

}
