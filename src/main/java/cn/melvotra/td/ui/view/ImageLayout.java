/*
 * Stacks a centred placeholder image under a full-size ZoomImageView in one frame; the placeholder
 * stays until the zoom view gets a non-null drawable and calls hidePlaceholder on this parent.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Holds a ZoomImageView over a centred placeholder image; the placeholder goes once the image is
 * shown. isBig only picks the placeholder's size (a face or a small loading picture).
 */
public class ImageLayout extends FrameLayout {

	private final ImageView placeholder;

	public ImageLayout(Context context, int placeholderRes, ZoomImageView imageView, int width, int height,
			boolean isBig) {
		super(context);
		placeholder = new ImageView(context);
		placeholder.setImageResource(placeholderRes);
		// The placeholder square is half of the shorter side when isBig is set, otherwise a
		// quarter: for 1080 by 1920 that gives 540 or 270 pixels.
		int size = Math.min(width, height) / (isBig ? 2 : 4);
		addView(placeholder, new LayoutParams(size, size, Gravity.CENTER));
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	void hidePlaceholder() {
		placeholder.setVisibility(GONE);
	}
}
