/*
 * Hides the activity's loading view when a message with what 0 arrives; every other message code
 * is ignored, and the view change runs on this handler's looper thread.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 隐藏对话框
 */
class MeInfoHideHandler extends Handler {
	final MeInfoActivity activity;

	MeInfoHideHandler(MeInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.loadingView.setVisibility(View.GONE);
		}
	}
}
