/*
 * Reacts to one row's radio button in the process person picker. Checking highlights the row and
 * appends its member to the shared selected users; unchecking only clears the highlight. Both
 * cases redraw the adapter.
 */
package cn.melvotra.td.adapter;

import android.widget.CompoundButton;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.utils.log.DebugLog;

class ProcessSelectPersonCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final int index;
	final ProcessSelectPersonAdapter adapter;
	private final ApprovalItem member;
	private final int position;
	ProcessSelectPersonCheckListener(ProcessSelectPersonAdapter adapter, int position, ApprovalItem member, int index) {
		this.adapter = adapter;
		this.position = position;
		this.member = member;
		this.index = index;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked) {
			this.adapter.highlightPosition = this.position;
			BaseApplication.app.getSelectedUsers().add(this.member);
		} else {
			// -1 means no row is highlighted; the member stays in the shared list.
			this.adapter.highlightPosition = -1;
			DebugLog.print("执行2" + this.index);
		}
		this.adapter.notifyDataSetChanged();
		
	}
}
