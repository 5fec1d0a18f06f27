/*
 * Draws its drawable into an offscreen bitmap, masks it with a shape bitmap that subclasses supply
 * through getBitmap, and paints the result. The composed bitmap is held only weakly. It is rebuilt
 * on a later draw once it has been collected or recycled, or once invalidate has dropped it. The
 * mask is held strongly and is rebuilt only after invalidate recycles it.
 */
package cn.melvotra.td.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class BaseImageView extends ImageView {

    private static final String TAG = BaseImageView.class.getSimpleName();

    /**
     * DST_IN keeps the image already drawn only where the mask is opaque, scaled by the mask's
     * alpha.
     */
    private static final Xfermode XFER_DST_IN = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private Paint paint;

    /**
     * Mask from getBitmap. Invalidate recycles it without clearing the field, so onDraw checks
     * isRecycled before reusing it.
     */
    private Bitmap cachedBitmap;

    private WeakReference cachedRef;

    protected Context context;


    public BaseImageView(Context context) {
        super(context);
        initContext(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void invalidate() {
        // Drops the composed image and frees the mask, so both are rebuilt at the view's current
        // size on the next draw.
        cachedRef = null;
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
        }
        super.invalidate();
    }

    public abstract Bitmap getBitmap();

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
        } else {
            int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            try {
                Bitmap b = null;
                if (cachedRef != null) {
                    b = (Bitmap) cachedRef.get();
                }
                if (null == b || b.isRecycled()) {
                    Drawable drawable = getDrawable();
                    if (drawable != null) {
                        int imageWidth = drawable.getIntrinsicWidth();
                        int imageHeight = drawable.getIntrinsicHeight();
                    	b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas2 = new Canvas(b);
                        // Scales the image to cover the whole view, anchored top-left. A 100×100
                        // image in a 200×100 view gets scale max(2, 1) = 2 and bounds 200×200, so
                        // the lower half falls outside the bitmap.
                        float scale = Math.max(getWidth() * 1.0f / imageWidth,
                                getHeight() * 1.0f / imageHeight);
                        drawable.setBounds(0, 0, (int) (scale * imageWidth), (int) (scale * imageHeight));
                        drawable.draw(canvas2);
                        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                            cachedBitmap = getBitmap();
                        }
                        paint.reset();
                        paint.setFilterBitmap(false);
                        paint.setXfermode(XFER_DST_IN);
                        canvas2.drawBitmap(cachedBitmap, 0, 0, paint);
                        cachedRef = new WeakReference(b);
                        // Calls the superclass method, not this class's override, so the bitmap
                        // just built is not discarded.
                        super.invalidate();
                    }
                }
                // Nothing is drawn when there is neither a cached image nor a drawable to build
                // one from.
                if (b == null) {
                    return;
                }
                paint.setXfermode(null);
                canvas.drawBitmap(b, 0, 0, paint);
            } catch (Exception e) {
                System.gc();
            } finally {
                canvas.restoreToCount(saved);
            }
        }
    }
}
