/*
 * Draws a vertical A to Z and '#' index strip and, while touched, shows the letter in a hint
 * TextView and moves a ListView to that letter's section. onDraw splits the height into one band
 * per letter, and onTouchEvent maps the finger's y through the same band height, so a draw comes
 * before touches. The section indexer is read again from the list's adapter on every press or
 * move. setListView and setTextView must be called before the first touch.
 */
package cn.melvotra.td.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;

/**
 * 侧边栏文字相关视图
 */
public class SideBarView extends View {
	/**
	 * 侧边栏数组
	 */
	private char[] letters;

	/**
	 * 活动上下文视图
	 */
	private Activity activity;

	/**
	 * 当前视图的宽度
	 */
	private int viewWidth;

	/**
	 * 当前视图的高度
	 */
	private int viewHeight;

	/**
	 * 文字的高度
	 */
	private int letterHeight;

	/**
	 * 选中的文字索引
	 */
	private int selectedIndex = -1;

	private SectionIndexer sectionIndexer = null;

	/**
	 * listView
	 */
	private ListView listView;

	/**
	 * 显示文字的View
	 */
	private TextView letterHint;

	/**
	 * 文字的大小
	 */
	private final int textSizeSp = 12;

	/**
	 * 触摸字母改变的监听
	 */
	private SideBarLetterListener letterListener;

	/**
	 * Fixed at class load: 27 times the app's font scale, truncated, used as pixels; a scale of
	 * 1.15 gives 31.
	 */
	private static final int LETTER_TEXT_SIZE = (int) (27 * BaseApplication.app
			.getFontScale());

	/**
	 * 是否需要改变视图的大小
	 */
	private boolean needsSizeUpdate = true;

	public SideBarView(Activity activity) {
		super(activity);
		this.activity = activity;
		initLetters();
	}

	public SideBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLetters();
	}

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		initLetters();
	}

	/**
	 * 初始化文字数组
	 */
	private void initLetters() {
		letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
				'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
				'V', 'W', 'X', 'Y', 'Z', '#' };
	}

	/**
	 * 画内容
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Paint实例，涉及到绘图层面的具体样式属性
		Paint paint = new Paint();

		// 调用View的onDraw(canvas)方法
		super.onDraw(canvas);

		// 视图大小是否改变
		if (needsSizeUpdate) {
			// 计算当前视图的高度
			viewHeight = getHeight();

			// 计算当前视图的宽度
			viewWidth = getWidth();

			// 所需大小不用改变
			needsSizeUpdate = false;
		}

		// 文字的高度
		letterHeight = viewHeight / letters.length;

		// 遍历所有的文字进行绘画
		for (int i = 0; i < letters.length; i++) {
			// 设置画笔的颜色
			paint.setColor(Color.parseColor(getResources().getString(
					R.color.public_tsidebarview)));
			// 设置画笔的粗体
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// 抗锯齿
			paint.setAntiAlias(true);

			// The size is set in pixels.
			paint.setTextSize(LETTER_TEXT_SIZE);

			// 选中的索引相当于当前的索引
			if (i == selectedIndex) {
				// 蓝色
				paint.setColor(Color.parseColor("#3399ff"));

				// 粗体显示
				paint.setFakeBoldText(true);
			}

			// x坐标等于中间-字符串宽度的一半
			float xPos = viewWidth / 2 - paint.measureText(letters, i, 1) / 2;
			// The baseline sits at the bottom of band i: with a 540 px height letterHeight is 20,
			// so 'A' sits on y = 20 and '#' on y = 540.
			float yPos = letterHeight * i + letterHeight;

			canvas.drawText(letters, i, 1, xPos, yPos, paint);
			// Each letter starts again from default paint, so only the selected index keeps the
			// blue fake-bold style.
			paint.reset();
		}
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// 获取事件Y坐标
		int y = (int) event.getY();

		// 触摸事件发生的letter
		int index = y / letterHeight;
		// With 20 px bands, y = 105 gives 5 ('F'); a finger below the strip is clamped to 26
		// ('#'), one above it to 0.
		if (index >= letters.length) {
			index = letters.length - 1;
		} else if (index < 0) {
			index = 0;
		}

		// 触摸事件摁下或者移动
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			letterHint.setVisibility(View.VISIBLE);
			this.setBackgroundResource(R.drawable.sidebar_background);
			letterHint.setText("" + letters[index]);

			// Read on every touch, since a sync installs a new adapter. A list with header or
			// footer views wraps its adapter in HeaderViewListAdapter; the SectionIndexer is the
			// wrapped adapter.
			sectionIndexer = (SectionIndexer) ((HeaderViewListAdapter) listView
					.getAdapter()).getWrappedAdapter();
			int position = -1;
			if (sectionIndexer != null) {
				// The char is widened to its code, so 'F' reaches getPositionForSection as 70.
				position = sectionIndexer.getPositionForSection(letters[index]);
			}
			// No match leaves the list where it is, but true is still returned so the gesture
			// stays with this view.
			if (position == -1) {
				return true;
			}
			listView.setSelection(position);

		} else {
			letterHint.setVisibility(View.INVISIBLE);
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifting the finger restores the plain background; the else branch above has already
			// hidden the hint.
			this.setBackgroundResource(R.color.sidebar_white);
		}
		return true;
	}

	public void setListView(ListView _list) {
		listView = _list;
		// Only a starting value; onTouchEvent replaces it from the list's adapter on each press or
		// move.
		sectionIndexer = (SectionIndexer) _list.getAdapter();
	}

	public void setOnTouchingLetterChangedListener(
			SideBarLetterListener onTouchingLetterChangedListener) {
		this.letterListener = onTouchingLetterChangedListener;
	}

	public void setTextView(TextView letterHint) {
		this.letterHint = letterHint;
	}
}
