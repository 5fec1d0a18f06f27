/*
 * Refreshes the clear button's visibility on each touch of the nickname screen's view, hiding it
 * when the nickname field is empty.
 */
package cn.melvotra.td.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * 监听屏幕的点击事件
 */
class MeUpdataNickTouchListener implements OnTouchListener {

	final MeUpdataNickActivity activity;
	
	MeUpdataNickTouchListener(MeUpdataNickActivity activity){
		this.activity=activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 当EditText文本为空时，不显示×按钮
		if (activity.nickEdit.getText().toString().isEmpty()) {
			activity.clearButton.setVisibility(View.GONE);
		} else {
			activity.clearButton.setVisibility(View.VISIBLE);
		}
		// Returning false leaves the touch unconsumed, so the view still handles it normally.
		return false;
	}

}
