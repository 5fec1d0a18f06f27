/*
 * On touch release, leaves the adapter's delete mode if it is on, redraws the list and consumes
 * the event; otherwise it returns false so the touch passes on.
 */
package cn.melvotra.td.ui;

import android.view.MotionEvent;
import android.view.View;

class DeleteModeTouchListener implements View.OnTouchListener {

	final ChatGroupActivity activity;

	DeleteModeTouchListener(final ChatGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			if (activity.adapter.isInDeleteMode) {
				activity.adapter.isInDeleteMode = false;
				activity.adapter.notifyDataSetChanged();
				return true;
			}
			break;
		}
		return false;
	}

}
