/*
 * Handles message 0 by clearing and hiding the list's result text. It then hides the header with a
 * negative top padding equal to its height, shows the arrow, and sets the state to Pull_Down.
 * Other messages are ignored.
 */
package cn.melvotra.td.ui.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class RefreshHandler extends Handler {

	final RefreshListView refreshList;

	RefreshHandler(RefreshListView refreshList) {

		this.refreshList = refreshList;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 0:

			refreshList.resultText.setText("");

			refreshList.resultLayout.setVisibility(View.GONE);
			System.out.println("执行到了不显示文本");

			refreshList.headerView.setPadding(0, -refreshList.headerHeight, 0, 0);
			refreshList.arrowImage.setVisibility(View.VISIBLE);

			refreshList.state = RefreshState.Pull_Down;

			break;

		}

	}

}
