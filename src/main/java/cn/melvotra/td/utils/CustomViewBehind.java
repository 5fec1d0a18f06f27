/*
 * One flag decides touch handling: while disabled, this frame intercepts and consumes every event,
 * so its children get none; while enabled, it takes nothing and leaves touches to the children.
 */
package cn.melvotra.td.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The menu side of a SlidingMenu; its children take touches only while the menu shows.
 */
public class CustomViewBehind extends FrameLayout {
	private boolean childrenEnabled = true;

	public CustomViewBehind(Context context) {
		super(context);
	}

	public void setChildrenEnabled(boolean enabled) {
		childrenEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return !childrenEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return !childrenEnabled;
	}
}
