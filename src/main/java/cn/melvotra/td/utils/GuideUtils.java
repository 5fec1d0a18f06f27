/*
 * Keeps at most one guide PopupWindow in a static field. showGuide first dismisses any earlier
 * one, builds the frame, and posts the actual show to the decor view. closeGuide, resetGuide and
 * dismiss all do the same thing: dismiss the window and drop it.
 */
package cn.melvotra.td.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * The first-run overlay: a full-screen picture over the activity. The ok listener goes on the
 * picture, whose tag starts as Integer 1; the cancel listener on a skip button.
 */
public class GuideUtils {

	private static PopupWindow guide;

	public static void showGuide(final Activity activity, View.OnClickListener ok,
			View.OnClickListener cancel, int drawable) {
		dismiss();
		FrameLayout frame = new FrameLayout(activity);
		View picture = new View(activity);
		picture.setBackgroundResource(drawable);
		picture.setTag(1);
		picture.setOnClickListener(ok);
		frame.addView(picture, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Button skip = new Button(activity);
		skip.setText("跳过");
		skip.setOnClickListener(cancel);
		frame.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// Made focusable, so while shown the popup takes key and touch focus from the activity.
		guide = new PopupWindow(frame, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		final View anchor = activity.getWindow().getDecorView();
		// Captured so the posted task can tell whether this window was replaced or dismissed
		// before it ran; it shows only if it is still the current one and the activity is not
		// finishing.
		final PopupWindow shown = guide;
		// The window token exists only once the activity is attached, so the overlay is posted.
		anchor.post(new Runnable() {
			@Override
			public void run() {
				if (shown == guide && !activity.isFinishing()) {
					shown.showAtLocation(anchor, Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	public static void closeGuide() {
		dismiss();
	}

	public static void resetGuide() {
		dismiss();
	}

	public static void dismiss() {
		if (guide != null) {
			guide.dismiss();
			guide = null;
		}
	}
}
