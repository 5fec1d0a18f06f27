/*
 * Paints a bitmap decoded from a resource through a caller-set matrix instead of ImageView's own
 * drawing. setImageResourceAndBitmap must be called for anything to appear, and setImageMatrix
 * then moves or scales it.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.melvotra.td.utils.log.DebugLog;

/**
 * 一个可以通过获取matrix矩阵对图片进行移动/缩放的ImageView
 *
 */
public class MatrixImageView extends ImageView {

    private Bitmap bitmap = null;

    private Matrix imageMatrix = null;

    public MatrixImageView(Context context) {
        super(context);

        imageMatrix = new Matrix();
        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageMatrix = new Matrix();
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            DebugLog.print("mBitmap != null");
            // super.onDraw is not called, so only the bitmap decoded by setImageResourceAndBitmap is
            // painted, through the stored matrix. With no bitmap, nothing is drawn.
            canvas.drawBitmap(bitmap, imageMatrix, null);
        } else {
            DebugLog.print("mBitmap == null");
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Matrix.set copies the values, so later edits to the caller's matrix have no effect until
        // this is called again.
        imageMatrix.set(matrix);
        super.setImageMatrix(matrix);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    public void setImageResourceAndBitmap(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        // Plain setImageResource leaves bitmap unchanged; only this method changes what onDraw
        // paints.
        super.setImageResource(resId);
    }

}
