/*
 * Draws a column of adapter texts centred on the current item and lets a vertical drag move that
 * item. Touch events add the finger's travel to dragged and turn every full item height into a
 * setCurrentItem call. setCurrentItem wraps the index in cyclic mode and clamps it otherwise.
 * Listeners are told when each gesture starts and ends. All sizes come from the text size: one
 * item is twice its height, and the view is four text sizes wide.
 */
package cn.melvotra.td.utils.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.melvotra.td.utils.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: dragging it up or down turns it by whole items; the middle row is
 * the current item.
 */
public class WheelView extends View {
	private NumericWheelAdapter adapter;
	private boolean cyclic;
	/**
	 * Index into the adapter, kept within 0..count-1 by setCurrentItem.
	 */
	private int currentItem;
	private int visibleItems = 5;
	private final List<WheelScrollListener> listeners = new ArrayList<WheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	private float dragged;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter adapter pulls the current item back into range: item 30 with 24 items becomes
		// 23.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void addScrollingListener(WheelScrollListener listener) {
		listeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The double modulo keeps negative indexes in range: -1 with 12 items gives ((-1 % 12)
			// + 12) % 12 = 11.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		currentItem = index;
		invalidate();
	}

	private float itemHeight() {
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) (paint.getTextSize() * 4), widthMeasureSpec);
		int height = resolveSize((int) (itemHeight() * visibleItems), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		float middle = getHeight() / 2f;
		// Draws visibleItems/2 rows above and below the middle row: with 5 the offsets run -2..2,
		// and with 4 they also run -2..2, so five rows are drawn.
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Row i sits i item heights from the centre; adding a third of the text size lowers
			// the baseline toward the row's middle.
			canvas.drawText(adapter.getItemText(index), getWidth() / 2f,
					middle + i * itemHeight() + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			for (WheelScrollListener l : listeners) {
				l.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up makes dragged positive, which steps to higher indexes.
			dragged += lastY - event.getY();
			lastY = event.getY();
			// The cast truncates toward zero and the remainder stays in dragged: with 64 px items,
			// a 150 px drag steps 2 items and keeps 22 px for the next move.
			int steps = (int) (dragged / itemHeight());
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				dragged -= steps * itemHeight();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (WheelScrollListener l : listeners) {
				l.onScrollingFinished(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
