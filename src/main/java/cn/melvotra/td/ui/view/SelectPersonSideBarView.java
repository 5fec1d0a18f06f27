/*
 * Draws a vertical strip of A to Z and '#', one equal band per letter. While a finger is down it
 * shows the touched letter in a hint TextView and scrolls a ListView to that letter's section.
 * Touches map to a band using the band height found during drawing. The list's adapter serves as
 * the SectionIndexer and is looked up once and kept. setListView and setTextView supply the list
 * and hint before any touch.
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
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;

/**
 * 侧边文字相关view
 */
public class SelectPersonSideBarView extends View {

	/**
	 * 侧边文字数组
	 */
	private char[] letters;

	/**
	 * 上下文环境Activity
	 */
	private Activity activity;

	/**
	 * 视图宽度
	 */
	private int viewWidth;

	/**
	 * 视图高度
	 */
	private int viewHeight;

	/**
	 * 字母的高度
	 */
	private int letterHeight;

	/**
	 * 当前选中的索引
	 */
	private int selectedIndex = -1;

	private SectionIndexer sectionIndexer = null;

	/**
	 * ListView
	 */
	private ListView listView;

	private TextView letterHint;

	/**
	 * 文字大小
	 */
	private final int textSizeSp = 12;

	private SelectPersonLetterListener letterListener;

	/**
	 * Fixed at class load: 27 times the app's font scale, truncated, in pixels; a scale of 1.15
	 * gives 31.
	 */
	private static final int LETTER_TEXT_SIZE = (int) (27 * BaseApplication.app
			.getFontScale());

	/**
	 * The size is read only on the first draw; later resizes are not picked up.
	 */
	private boolean needsSizeUpdate = true;

	public SelectPersonSideBarView(Activity activity) {
		super(activity);
		this.activity = activity;
		initLetters();
	}

	public SelectPersonSideBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initLetters();
	}

	public SelectPersonSideBarView(Context context, AttributeSet attrs) {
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

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		super.onDraw(canvas);

		if (needsSizeUpdate) {
			viewHeight = getHeight();
			viewWidth = getWidth();
			needsSizeUpdate = false;
		}
		letterHeight = viewHeight / letters.length;

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.parseColor(getResources().getString(
					R.color.public_text_title_black)));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(LETTER_TEXT_SIZE);
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// The letter is centred horizontally with its baseline at the bottom of band i. With a
			// 540 px height letterHeight is 20, so 'A' sits on y = 20.
			float xPos = viewWidth / 2 - paint.measureText(letters, i, 1) / 2;
			float yPos = letterHeight * i + letterHeight;
			canvas.drawText(letters, i, 1, xPos, yPos, paint);
			// reset clears every setting, which is why each pass sets color, typeface and size
			// again.
			paint.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		int y = (int) event.getY();
		// With 20 px bands, y = 105 gives 5 ('F'); a finger below the strip is clamped to 26
		// ('#'), one above it to 0.
		int index = y / letterHeight;
		if (index >= letters.length) {
			index = letters.length - 1;
		} else if (index < 0) {
			index = 0;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			letterHint.setVisibility(View.VISIBLE);
			this.setBackgroundResource(R.drawable.sidebar_background);
			letterHint.setText("" + letters[index]);

			// Covers a list whose adapter was not yet set when setListView ran.
			if (sectionIndexer == null) {
				sectionIndexer = (SectionIndexer) listView.getAdapter();
			}
			int position = -1;
			if (sectionIndexer != null) {
				// The char is widened to its code, so 'F' arrives as 70.
				position = sectionIndexer.getPositionForSection(letters[index]);
			}
			if (position == -1) {
				return true;
			}
			listView.setSelection(position);
		} else {
			letterHint.setVisibility(View.INVISIBLE);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.setBackgroundResource(R.color.sidebar_white);
		}
		return true;
	}

	public void setListView(ListView _list) {
		listView = _list;
		sectionIndexer = (SectionIndexer) _list.getAdapter();
	}

	public void setOnTouchingLetterChangedListener(
			SelectPersonLetterListener onTouchingLetterChangedListener) {
		this.letterListener = onTouchingLetterChangedListener;
	}

	public void setTextView(TextView letterHint) {
		this.letterHint = letterHint;
	}
}
