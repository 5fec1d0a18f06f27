/*
 * Steps a first-run guide through its pages. Each click swaps the clicked view's background image
 * and advances its Integer tag, and the last click closes the guide through GuideUtils.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.R;
import cn.melvotra.td.utils.GuideUtils;

class ChatGuidePageClickListener implements View.OnClickListener {
	final ProcessChatActivity chatActivity;

	ChatGuidePageClickListener(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public void onClick(View v) {
		// The tag must already hold an Integer. 1 moves to 2, 2 moves to 3, and 3 dismisses the
		// guide. Other values do nothing.
		switch ((Integer) v.getTag()) {
		case 1:

			v.setBackgroundResource(R.drawable.chat_pw2);
			v.setTag(2);
			break;
		case 2:

			v.setBackgroundResource(R.drawable.chat_pw3);
			v.setTag(3);
			break;
		case 3:
			GuideUtils.dismiss();
			break;
		}

	}
}
