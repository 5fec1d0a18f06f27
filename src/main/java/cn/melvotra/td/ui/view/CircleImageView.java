/*
 * Masks BaseImageView's content to an oval that fills the view's current width and height, which
 * is a circle when the view is square.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleImageView extends BaseImageView {

	public CircleImageView(Context context) {
		super(context);
	}
	
	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Draws an opaque black oval on a transparent ARGB_8888 bitmap. Only its alpha matters to the
	 * DST_IN mask, and antialiasing softens the edge.
	 */
	public static Bitmap createCircleBitmap(int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF000000);
		RectF circle = new RectF(0, 0, width, height);
		canvas.drawOval(circle, paint);
		return output;
	}

	@Override
	public Bitmap getBitmap() {
		return CircleImageView.createCircleBitmap(getWidth(), getHeight());
	}
}
