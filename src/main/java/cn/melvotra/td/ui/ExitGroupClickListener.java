package cn.melvotra.td.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.utils.DialogUtils;

class ExitGroupClickListener implements View.OnClickListener {

	final ChatGroupActivity activity;
	
	ExitGroupClickListener(final ChatGroupActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Message message = new Message();
		message.what = 4;
		// Only when online, the user's own ID and name go out as code 4 data. Leaving then
		// follows the member-removal path, and the activity finishes without waiting for the
		// result.
		if (activity.isNetworkConnected(activity)) {
			Bundle bundle = new Bundle();
			bundle.putString("userIds",
					UserSessionApplication.appInstance.getCurrentUserId());
			bundle.putString("userName",
					UserSessionApplication.appInstance.getUserDisplayName());
			message.setData(bundle);
			BaseApplication.app.getMessageHandler().sendMessage(message);
			activity.finish();
		} else {
			// Any open dialog is hidden before the failure dialog is shown.
			DialogUtils.hideDialog();
			DialogUtils.showNoCancelDialog(activity, "退出群聊失败", "");
		}
	}

}
