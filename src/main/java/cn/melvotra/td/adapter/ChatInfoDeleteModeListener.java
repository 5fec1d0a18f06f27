/*
 * A click sets the grid adapter's delete-mode flag and calls notifyDataSetChanged, so the grid
 * redraws its cells after the flag changes.
 */
package cn.melvotra.td.adapter;

import android.view.View;

class ChatInfoDeleteModeListener implements View.OnClickListener {

	final ChatInfoGridViewAdapter chatInfoAdapter;

	ChatInfoDeleteModeListener(ChatInfoGridViewAdapter chatInfoAdapter) {
		this.chatInfoAdapter = chatInfoAdapter;
	}

	@Override
	public void onClick(View v) {
		// 进入删除模式
		chatInfoAdapter.isInDeleteMode = true;
		chatInfoAdapter.notifyDataSetChanged();
	}

}
