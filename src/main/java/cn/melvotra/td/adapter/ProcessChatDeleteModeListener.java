/*
 * Switches the process chat grid into delete mode on click and redraws it, so later item clicks
 * take the delete branch.
 */
package cn.melvotra.td.adapter;

import android.view.View;

class ProcessChatDeleteModeListener implements View.OnClickListener {
	final ProcessChatGridViewAdapter adapter;

	ProcessChatDeleteModeListener(ProcessChatGridViewAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		this.adapter.isInDeleteMode = true;
		this.adapter.notifyDataSetChanged();
	}
}
