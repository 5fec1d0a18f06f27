/*
 * Refreshes the clear button's visibility on each touch of the phone screen's view, hiding it when
 * the phone field is empty.
 */
package cn.melvotra.td.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * 监听屏幕的点击事件
 */
class MeUpdataPhoneTouchListener implements OnTouchListener {

	final MeUpdataPhoneActivity activity;
	
	MeUpdataPhoneTouchListener(MeUpdataPhoneActivity activity){
		this.activity=activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 当EditText文本为空时，不显示×按钮
		if (activity.phoneEdit.getText().toString().isEmpty()) {
			activity.clearButton.setVisibility(View.GONE);
		} else {
			activity.clearButton.setVisibility(View.VISIBLE);
		}
		// Returning false leaves the touch unconsumed, so the view still handles it normally.
		return false;
	}

}
