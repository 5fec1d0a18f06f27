/*
 * Draws one image through a single Matrix. fit() scales the image so all of it shows and centres
 * it; pinches and one-finger drags then post scale and translation onto the same matrix, and
 * keepInside re-centres or clamps after each change. Zoom is measured against fitScale, so a new
 * drawable or a size change starts again at zoom 1. A touch that never passes touchSlop and never
 * adds a second finger counts as a tap.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An image fitted into the screen that can be zoomed with two fingers and dragged with one. A
 * tap is handed to the nearest clickable ancestor (the screen closes itself that way).
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final int screenWidth;
	private final int screenHeight;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final int touchSlop;
	/**
	 * Scale that made the image fit; the matrix scale divided by this is the user's zoom.
	 */
	private float fitScale = 1f;
	private float lastX, lastY, downX, downY;
	/**
	 * Set once the finger strays past touchSlop or a second finger lands; an up with it set is not
	 * a tap.
	 */
	private boolean moved;

	public ZoomImageView(Context context, int screenWidth, int screenHeight) {
		super(context);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable != null && getParent() instanceof ImageLayout) {
			((ImageLayout) getParent()).hidePlaceholder();
		}
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private int viewWidth() {
		return getWidth() > 0 ? getWidth() : screenWidth;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : screenHeight;
	}

	/** Fits the whole image into the view, centred. */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// The smaller ratio keeps the whole image visible: a 2000x1000 image in a 1000x1600 view
		// gets min(0.5, 1.6) = 0.5, so it is 1000x500, and the translate places it 550 px from the
		// top.
		fitScale = Math.min((float) viewWidth() / dw, (float) viewHeight() / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((viewWidth() - dw * fitScale) / 2, (viewHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	/** The current zoom relative to the fitted size. */
	public float getZoom() {
		float[] v = new float[9];
		matrix.getValues(v);
		return v[Matrix.MSCALE_X] / fitScale;
	}

	private void zoom(float factor, float px, float py) {
		float zoom = getZoom();
		// Clamped to between the fitted size and MAX_SCALE: at zoom 3.5 a factor of 1.5 targets
		// 5.25, which is cut to 4, so the factor applied becomes 4/3.5, about 1.14.
		float target = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
		factor = target / zoom;
		matrix.postScale(factor, factor, px, py);
		keepInside();
	}

	/** Keeps the image from leaving an empty border where it is larger than the view. */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		float dx = 0, dy = 0;
		// An axis no wider than the view is centred; a wider one moves only as far as needed to
		// close a gap at one edge, e.g. a 1500 px image with left at 100 in a 1000 px view moves
		// by -100.
		if (r.width() <= viewWidth()) {
			dx = (viewWidth() - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < viewWidth()) {
			dx = viewWidth() - r.right;
		}
		if (r.height() <= viewHeight()) {
			dy = (viewHeight() - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < viewHeight()) {
			dy = viewHeight() - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			moved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
				moved = true;
			}
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInside();
			}
			// Updated on every move, even while not panning, so the next pan step starts from
			// where the finger is now instead of jumping.
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				clickAncestor();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void clickAncestor() {
		ViewParent p = getParent();
		// Climbs the parents and clicks only the first one that has a click listener; if none has
		// one, the tap does nothing.
		while (p instanceof View) {
			View v = (View) p;
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			p = v.getParent();
		}
	}
}
