/*
 * Opens a colleague's card, clicks the avatar and drives the resulting ZoomImageView with
 * synthetic touch events. A two-finger spread must push the zoom above 1.5, a one-finger drag must
 * change the matrix's x translation, and a plain tap must finish the activity. touch builds
 * single-pointer events, event builds one- or two-pointer events, and pinch chains the full down,
 * pointer-down, moves, pointer-up and up sequence through event.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.ui.view.ZoomImageView;

/** Issue 5 job 9: an avatar opens full size; it zooms with two fingers, drags with one, a tap closes. */
@RunWith(RobolectricTestRunner.class)
public class ZoomImgTest {

	@Test
	public void avatarZoomsDragsAndClosesOnTap() {
		AppTestSupport.awaitServer();
		Intent card = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class)
				.putExtra("user", GroupTestSupport.colleague("10003", "王强", "wangqiang@example.com"));
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, card).setup().get();
		info.findViewById(R.id.personal_info_iv_head).performClick();
		ZoomImgActivity zoom = AppTestSupport.next(ZoomImgActivity.class);
		// The views are found by position: the layout's child 1 is the ZoomImageView and child 0
		// is the view that must stop being visible once loading ends.
		ViewGroup layout = (ViewGroup) ((ViewGroup) zoom.findViewById(R.id.twill)).getChildAt(0);
		final ZoomImageView image = (ZoomImageView) layout.getChildAt(1);
		// The image loads asynchronously; the wait ends when it has a drawable and child 0 is
		// hidden.
		assertTrue("image loaded", AppTestSupport.waitFor(() -> image.getDrawable() != null
				&& layout.getChildAt(0).getVisibility() != android.view.View.VISIBLE, 10000));

		// Each finger moves from 40 to 160 px from the centre, so the distance between them grows
		// from 80 to 320 px, four times the starting spread.
		pinch(image, 40, 160);
		assertTrue(image.getZoom() > 1.5f);
		float[] before = values(image);
		// A one-finger drag by (40, 20) made after the zoom; only the x translation is asserted to
		// have changed.
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_MOVE, 140, 120);
		touch(image, MotionEvent.ACTION_UP, 140, 120);
		assertFalse(before[Matrix.MTRANS_X] == values(image)[Matrix.MTRANS_X]);
		assertFalse(zoom.isFinishing());

		// A down and an up at the same point with no move between them count as a tap, which
		// closes the viewer.
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_UP, 100, 100);
		assertTrue(zoom.isFinishing());
	}

	static float[] values(ZoomImageView image) {
		float[] v = new float[9];
		image.getImageMatrix().getValues(v);
		return v;
	}

	static void touch(ZoomImageView image, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Two fingers moving apart on a horizontal line through the view's centre. */
	static void pinch(ZoomImageView image, float from, float to) {
		// Events dispatched straight to the view use its own coordinates, so the centre is half
		// its width and height.
		float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, cx - from, cy, cx + from, cy));
		// Pointer index 1 in the action's index bits reports the second finger going down; every
		// event of the gesture shares the first finger's down time.
		image.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, cx - from, cy, cx + from, cy));
		// Moves in 20 px steps: with 40 and 160 this sends d = 40, 60, ..., 160, seven moves. If
		// the gap were not a multiple of 20, the last move would stop short of to while the
		// pointer-up still reports to.
		for (float d = from; d <= to; d += 20)
			image.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 2, cx - d, cy, cx + d, cy));
		// The second finger lifts first, then ACTION_UP with a pointer count of 1 ends the gesture
		// at the first finger's position.
		image.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, cx - to, cy, cx + to, cy));
		image.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 1, cx - to, cy, cx + to, cy));
	}

	static MotionEvent event(long down, int action, int pointers, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		// Room for two pointers; pointer i gets id i and the position in row i.
		float[][] xy = { { x0, y0 }, { x1, y1 } };
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i][0];
			coords[i].y = xy[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The event time is 10 ms past now, so it never precedes the down time. The trailing
		// arguments give metaState 0, buttonState 0, x and y precision 1, and device id, edge
		// flags, source and flags all 0.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis() + 10, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
