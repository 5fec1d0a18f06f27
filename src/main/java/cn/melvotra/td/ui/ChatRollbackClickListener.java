/*
 * Handles the confirm button of the return-flow dialog. It hides the dialog, then returns the flow
 * through the chat activity if a network is available, or shows a failure toast.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.NetworkUtils;
import cn.melvotra.td.utils.ToastUtils;

class ChatRollbackClickListener implements View.OnClickListener {
	final ProcessChatActivity chatActivity;

	ChatRollbackClickListener(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public void onClick(View v) {
		// 取消弹框
		DialogUtils.hideDialog();

			// Checked after hiding the dialog, so the dialog closes even when returnFlow is
			// skipped.
			if (NetworkUtils.isNetworkAvailable(chatActivity)) {
				chatActivity.returnFlow();
			} else {
				ToastUtils.showShortToast("退回流程失败，请检查网络！");
			}
	}
}
