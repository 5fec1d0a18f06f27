/*
 * Measures itself to the config's dp size and draws the whole switch in onDraw from isChecked: the
 * track colour, which side the thumb is on, and an on/off label in the free part. setConfiguration
 * triggers a new measure and a redraw.
 */
package cn.melvotra.td.ui.view.switchButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a thumb; a tap toggles it (CompoundButton), and
 * its size and corners come from a SwitchButtonConfig.
 */
public class SwitchButton extends CompoundButton {

	private SwitchButtonConfig config;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		config = SwitchButtonConfig.fromDensity(context.getResources().getDisplayMetrics().density);
	}

	public void setConfiguration(SwitchButtonConfig config) {
		this.config = config;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so layout params cannot stretch or shrink the switch; the
		// default 32x18 dp comes out as 96x54 px at density 3.
		setMeasuredDimension(config.px(config.width), config.px(config.height));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = config.px(config.radius);
		int w = getWidth(), h = getHeight(), gap = config.px(2);
		paint.setColor(isChecked() ? Color.rgb(76, 217, 100) : Color.rgb(204, 204, 204));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// The thumb is a square of side h - 2*gap that moves to the right end when checked: with
		// w=96, h=54 and gap=6 it spans 48 to 90. The label is centred in the w - h wide part the
		// thumb leaves free.
		float left = isChecked() ? w - h + gap : gap;
		paint.setColor(Color.WHITE);
		rect.set(left, gap, left + h - 2 * gap, h - gap);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setTextSize(config.px(config.textSize));
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		float textX = isChecked() ? (w - h) / 2f : w - (w - h) / 2f;
		canvas.drawText(isChecked() ? "开" : "关", textX, h / 2f - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
