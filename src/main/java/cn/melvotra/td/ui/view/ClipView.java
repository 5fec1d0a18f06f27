/*
 * Layout drives everything here. Each onLayout recomputes the frame from the current size. The
 * getters expose that frame to the activity, and onDraw paints around whatever bounds were last
 * computed. The callback fires on the first layout with a non-zero width and a callback set.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The crop frame of ClipPictureActivity: a square of two thirds of the shorter side, centred
 * below the title bar, with the rest dimmed. Once it has a size it calls its callback, which
 * fits the picture into the frame.
 */
public class ClipView extends View {

	private int customTopBarHeight;
	private int clipLeftMargin, clipTopMargin, clipWidth, clipHeight;
	private ActionCallback callback;
	/**
	 * Set on the first qualifying layout, so the callback runs once per view instance even across
	 * later relayouts.
	 */
	private boolean triggered;
	private final Paint paint = new Paint();

	public ClipView(Context context) {
		super(context);
	}

	public void setCustomTopBarHeight(int customTopBarHeight) {
		this.customTopBarHeight = customTopBarHeight;
	}

	public int getCustomTopBarHeight() {
		return customTopBarHeight;
	}

	public void setCallback(ActionCallback callback) {
		this.callback = callback;
	}

	public void initClipBounds() {
		int width = getWidth();
		// The top bar height is subtracted so the square is centred in the area below it.
		int height = getHeight() - customTopBarHeight;
		// Example: on a 1080x1920 view with a 120 top bar, height is 1800, so the side is 1080 * 2
		// / 3 = 720, the left margin is 180 and the top margin is 120 + 540 = 660.
		clipWidth = clipHeight = Math.min(width, height) * 2 / 3;
		clipLeftMargin = (width - clipWidth) / 2;
		clipTopMargin = customTopBarHeight + (height - clipHeight) / 2;
	}

	public int getClipLeftMargin() {
		return clipLeftMargin;
	}

	public int getClipTopMargin() {
		return clipTopMargin;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		initClipBounds();
		if (!triggered && getWidth() > 0 && callback != null) {
			triggered = true;
			callback.onTriggered();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The dimming is drawn as four rectangles above, left of, right of and below the frame, so
		// the frame itself stays clear.
		int right = clipLeftMargin + clipWidth, bottom = clipTopMargin + clipHeight;
		paint.setStyle(Paint.Style.FILL);
		// The 0xaa alpha makes the black partly transparent, so the picture still shows through
		// outside the frame.
		paint.setColor(0xaa000000);
		canvas.drawRect(0, customTopBarHeight, getWidth(), clipTopMargin, paint);
		canvas.drawRect(0, clipTopMargin, clipLeftMargin, bottom, paint);
		canvas.drawRect(right, clipTopMargin, getWidth(), bottom, paint);
		canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
		// The white 2-pixel outline is drawn last so it sits on top of the dimmed edges.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		canvas.drawRect(clipLeftMargin, clipTopMargin, right, bottom, paint);
	}
}
