/*
 * Handles the confirm button of the close-case dialog. It hides the dialog, then closes the flow
 * through the chat activity if a network is available, or shows a failure toast.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.NetworkUtils;
import cn.melvotra.td.utils.ToastUtils;

/**
 * 结案
 */
class CaseCloseClickListener implements View.OnClickListener {
	final ProcessChatActivity chatActivity;

	CaseCloseClickListener(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public void onClick(View v) {
		// 取消弹框
		DialogUtils.hideDialog();
		// The network is checked after the dialog is hidden, so the dialog closes whether or not
		// endFlow runs.
		if (NetworkUtils.isNetworkAvailable(chatActivity)) {

			chatActivity.endFlow();

		}else {
			ToastUtils.showShortToast("结案流程失败，请检查网络！");
		}
	}
}
