/*
 * Dismisses the guide overlay and stores both first-run flags as the string "false".
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.utils.GuideUtils;

class ChatFirstRunClickListener implements View.OnClickListener {
final ProcessChatActivity chatActivity;

ChatFirstRunClickListener(ProcessChatActivity chatActivity) {
	this.chatActivity = chatActivity;
}
	@Override
	public void onClick(View v) {

		GuideUtils.dismiss();
		// These are stored as text, not booleans. One tap writes the main-activity key as well as
		// the chat key.
		PreferenceUtil.saveString("isFirstMainActivity",
				"false");
		PreferenceUtil.saveString("isFirsProcessChat",
				"false");
		
	}

}
