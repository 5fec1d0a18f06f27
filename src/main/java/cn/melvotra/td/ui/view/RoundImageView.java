/*
 * Clips the view's drawing to a rounded rectangle. draw paints a white rounded rectangle into an
 * offscreen layer and opens a second layer whose paint uses SRC_IN. It then draws the view into
 * that layer, so only pixels inside the rectangle survive. onLayout keeps bounds at the view's
 * size.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

	/**
	 * 状态周围矩形边框的范围
	 */
	private final RectF bounds = new RectF();

	/**
	 * 圆角矩形的角度
	 */
	private float radius = 6.0f; // 6.0 in dip

	/**
	 * 此类利用 Paint 类来渲染图形
	 */
	private final Paint maskPaint = new Paint();

	/**
	 * 此类利用 Paint 类来渲染图层的背景
	 */
	private final Paint bgPaint = new Paint();

	public RoundImageView(Context context) {
		super(context);

		// 使用此类初始化时创建圆形角
		initPaints();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 使用此类初始化时创建圆形角
		initPaints();
	}

	// 初始化圆角矩形的弧度
	private void initPaints() {

		// 设置抗锯齿
		maskPaint.setAntiAlias(true);

		// 设置混合模式 SRC_IN
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// 设置抗锯齿
		bgPaint.setAntiAlias(true);

		// 设置画笔颜色为白色
		bgPaint.setColor(Color.WHITE);

		// Turns the 6 dp default into pixels, e.g. 12 px at density 2.
		radius = radius * this.getResources().getDisplayMetrics().density;

	}

	@Override
	public void draw(Canvas canvas) {

		// 启动对配置图层离屏缓冲区,设置好画笔和范围后出现离屏缓冲区
		canvas.saveLayer(bounds, bgPaint, Canvas.ALL_SAVE_FLAG);

		// 设置层的背景,并设置好对图层的高度和宽度
		canvas.drawRoundRect(bounds, radius, radius, bgPaint);

		// 激活 Xfermode
		canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);

		// 重载父类的draw()函数,为(在离屏缓冲中)源图像
		super.draw(canvas);

		// 恢复画布到之前保存的状态
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// bounds must match the current size, or the mask would cover the wrong area after a
		// resize.
		super.onLayout(changed, left, top, right, bottom);

		// 获取视图宽度和高度
		final int w = getWidth();
		final int h = getHeight();

		// 初始化bounds的范围
		bounds.set(0, 0, w, h);
	}

	/**
	 * 设置弧度角大小
	 */
	public void setRectAdius(float radius) {
		// The value is used as pixels with no density scaling, unlike the default.
		this.radius = radius;
		invalidate();
	}
}
