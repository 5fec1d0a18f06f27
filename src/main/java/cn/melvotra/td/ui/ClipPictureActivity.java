/*
 * Lets the user drag and pinch-zoom a picture, named by the "path" extra, under a clip frame, then
 * returns the framed part as JPEG bytes. onCreate decodes a scaled copy of the file and closes the
 * screen if that fails, then registers a layout listener and wires the title bar. onTouch rebuilds
 * imageMatrix from savedMatrix plus the current gesture on every move. On save, captureClipArea
 * grabs the whole window's drawing and cuts out the ClipView's rectangle; the bytes go back under
 * "data" with RESULT_OK.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.ui.view.ClipView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class ClipPictureActivity extends MyActivity implements
		View.OnClickListener, View.OnTouchListener {
	ImageView picView;
	ClipView clipView;
	private TextView titleRightText;
	private TextView titleLeftText;
	private RelativeLayout titleLeftLayout;
	private ImageView titleLeftIcon;
	/**
	 * imageMatrix is what picView shows; savedMatrix keeps its value from the start of a gesture,
	 * so each move is applied to a fixed base instead of adding up.
	 */
	Matrix imageMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	/**
	 * Gesture state set in onTouch: 0 means no gesture, 1 a one-finger drag, 2 a two-finger zoom.
	 */
	private int touchMode = 0;
	Bitmap sourceBitmap;
	
	/**
	 * startPoint is the first finger at ACTION_DOWN; midPoint and oldDistance are the centre and
	 * spacing of two fingers when a zoom starts, and oldDistance is the divisor for the zoom
	 * factor.
	 */
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	private float oldDistance = 1f;

	@Override
	protected void loadData() {
		super.loadData();
		titleLeftLayout = (RelativeLayout) findViewById(R.id.me_rl_left);
		titleLeftIcon = (ImageView) findViewById(R.id.me_iv_title_left);
		titleLeftText = (TextView) findViewById(R.id.me_tv_title_left);
		titleRightText = (TextView) findViewById(R.id.me_tv_title_right);
		titleLeftLayout.setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
		titleLeftText.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		titleLeftText.setText("图片裁剪");
		titleRightText.setText("保存");
	}

	/**
	 * Straight-line distance between pointers 0 and 1, so the event must carry at least two
	 * pointers; for (0,0) and (30,40) it returns 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Creates the ClipView with the given bar height and a callback holding this activity, and
	 * lays it over the whole content area; captureClipArea reads clipView, so this must run before
	 * saving.
	 */
	void addClipView(int toolbarHeight) {
		clipView = new ClipView(ClipPictureActivity.this);
		clipView.setCustomTopBarHeight(toolbarHeight);
		clipView.setCallback(new ClipPictureViewCallback(this));
		addContentView(clipView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Writes the average of pointers 0 and 1 into the given point; for (10,20) and (30,60) that is
	 * (20,40).
	 */
	private void calcMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}


	/**
	 * 获取裁剪框内截图
	 */
	private Bitmap captureClipArea() {
		// The decor view's drawing covers the status bar, but the clip margins are measured below
		// it, so the visible frame's top is added to the top margin before cropping.
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		bitmap = Bitmap.createBitmap(bitmap, clipView.getClipLeftMargin(),
				clipView.getClipTopMargin() + statusBarHeight,
				clipView.getClipWidth(), clipView.getClipHeight());
		// The decor view's cache is dropped once the crop has been made.
		view.destroyDrawingCache();
		return bitmap;
	}

	// 按原图比例缩放，较短的一边为 maxWidth
	public Bitmap decodeScaledBitmap(String filePath, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		int actualWidth = options.outWidth;
		int actualHeight = options.outHeight;
		float aspectRatio = (float)actualWidth / (float)actualHeight;
		int desiredWidth;
		int desiredHeight = maxWidth;
		
		if (actualWidth > actualHeight) {
			desiredWidth = (int)(aspectRatio * maxWidth);
		} else {
			desiredWidth = maxWidth;
			desiredHeight = (int)(maxWidth / aspectRatio);
		}
		// The scales stay 0 when the picture already fits the target, e.g. 300x200 against
		// 750x500. A sample size of 0 decodes at full size.
		float widthScale = 0.0f;
		float heightScale = 0.0f;
		if (actualWidth > desiredWidth || actualHeight > desiredHeight) {
		    widthScale = (float) actualWidth / (float) desiredWidth;
		    heightScale = (float) actualHeight / (float) desiredHeight;
		}

		options.inJustDecodeBounds = false;
		// The larger ratio is cut to an int, and the decoder rounds it down to a power of two, so
		// a ratio of 3 samples by 2.
		options.inSampleSize = (int) Math.max(widthScale, heightScale);
		WeakReference<Bitmap> ref = new WeakReference<Bitmap>(
				BitmapFactory.decodeFile(filePath, options));
		bitmap = ref.get();
		// If the full decode yields nothing, the caller gets null.
		if (bitmap == null) {
			return null;
		}

		// The final step sets the exact target size, so small pictures are scaled up as well as
		// down.
		bitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight,
				true);
		return bitmap;
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// All three left title views close the screen without a result; the right title text saves
		// the crop.
		switch (v.getId()) {
		case R.id.me_rl_left:
			finish();
			break;
		case R.id.me_iv_title_left:
			finish();
			break;
		case R.id.me_tv_title_left:
			finish();
			break;
		case R.id.me_tv_title_right:
			// The crop is compressed as JPEG at quality 50, and the caller finds the bytes under
			// "data".
			Bitmap clippedBitmap = captureClipArea();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			clippedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			byte[] bitmapArray = baos.toByteArray();
			Intent clipIntent = new Intent();
			clipIntent.putExtra("data", bitmapArray);
			setResult(RESULT_OK, clipIntent);
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clippicture_activity);

		picView = (ImageView) findViewById(R.id.src_pic);
		picView.setOnTouchListener(this);
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		// With no path, an empty one or a file that is no picture, sourceBitmap stays null and the
		// screen closes without a result.
		if(path != null && path.length() > 0){
			// The shorter side of the decoded picture is 500 pixels.
			sourceBitmap = decodeScaledBitmap(path, 500);
		}
		if (sourceBitmap == null) {
			finish();
			return;
		}
		
		// The listener gets this activity; it is registered only after a bitmap has been decoded.
		ViewTreeObserver observer = picView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ClipPictureLayoutListener(this));
		
		// Runs after the decode check, so a failed decode returns before the title views are
		// touched.
		loadData();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Masking the action makes a second finger's down and up show up as POINTER_DOWN and
		// POINTER_UP, whatever the pointer index.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(imageMatrix);
			startPoint.set(event.getX(), event.getY());
			// Saves the matrix and the touch point, so moves are measured from where the finger
			// landed.
			touchMode = 1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture, so a finger left down does not drag until the
			// next ACTION_DOWN.
			touchMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(event);
			// Zoom starts only when the fingers are more than 10 pixels apart, which keeps tiny
			// spacings out of the divisor.
			if (oldDistance > 10f) {
				savedMatrix.set(imageMatrix);
				calcMidPoint(midPoint, event);
				touchMode = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				imageMatrix.set(savedMatrix);
				// Drag offset is the finger's total travel from startPoint, applied to the saved
				// matrix.
				imageMatrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);
			} else if (touchMode == 2) {
				float newDistance = spacing(event);
				if (newDistance > 10f) {
					imageMatrix.set(savedMatrix);
					// The factor is the current spacing over the starting one, about the starting
					// midpoint; 100 to 150 pixels gives 1.5.
					float scale = newDistance / oldDistance;
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}
		// The matrix is applied after every event, and returning true keeps later events of the
		// gesture coming to this listener.
		view.setImageMatrix(imageMatrix);
		return true;
	}

}
