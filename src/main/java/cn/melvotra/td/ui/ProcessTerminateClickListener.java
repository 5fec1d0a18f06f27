/*
 * Handles the confirm button of the terminate-flow dialog. It hides the dialog, then terminates
 * the flow through the chat activity if a network is available, or shows a failure toast.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.NetworkUtils;
import cn.melvotra.td.utils.ToastUtils;

/**
 * 终止流程
 */
class ProcessTerminateClickListener implements View.OnClickListener {
	final ProcessChatActivity chatActivity;

	ProcessTerminateClickListener(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public void onClick(View v) {
		// 取消弹框
		DialogUtils.hideDialog();

		if (NetworkUtils.isNetworkAvailable(chatActivity)) {

			chatActivity.terminateFlow();

		} else {
			ToastUtils.showShortToast("终止流程失败，请检查网络！");
		}
	}
}
