/*
 * Handles the main screen's messages. Code 0 calls connectOpenFire, and code 1 refreshes the
 * unread badge from the stored "num" count and "NewsRed" flag.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.utils.log.DebugLog;

class MainMessageHandler extends Handler {

	final MainActivity activity;
	
	MainMessageHandler(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // start connection
			activity.connectOpenFire();
			break;

		case 1:// show new message num
			DebugLog.print("获取未读消息条目");
			// The badge is shown first; the checks below hide it or set its text.
			activity.officeNewsText.setVisibility(View.VISIBLE);
			System.out.println("sp:" + PreferenceUtil.loadInt("num", 0));
			// A negative stored count is saved back as 0, so it then falls into the zero case.
			if (PreferenceUtil.loadInt("num", 0) < 0) {
				PreferenceUtil.saveInt("num", 0);
				activity.officeNewsText.setVisibility(View.GONE);
			}

			// Badge rules by count: 0 shows an ellipsis only when NewsRed is "1", else it hides.
			// Above 99 shows "99", so 150 shows "99". Counts from 1 to 99 show as they are, so 7
			// shows "7".
			if (PreferenceUtil.loadInt("num", 0) == 0) {
				if (PreferenceUtil.loadString("NewsRed", "") != null) {
					if (PreferenceUtil.loadString("NewsRed", "").equals("1")) {
						activity.officeNewsText.setText("…");
						activity.officeNewsText.setVisibility(View.VISIBLE);
					} else {
						activity.officeNewsText.setVisibility(View.GONE);
					}
				} else {
					activity.officeNewsText.setVisibility(View.GONE);
				}
			} else if (PreferenceUtil.loadInt("num", 0) > 99) {
				activity.officeNewsText.setText("99");
				activity.officeNewsText.setVisibility(View.VISIBLE);
			} else {
				activity.officeNewsText.setText(PreferenceUtil.loadInt("num", 0) + "");
				activity.officeNewsText.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

}
