package cn.melvotra.td.adapter;

import android.view.View;
import android.widget.RadioButton;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;

class ProcessSelectPersonClickListener implements View.OnClickListener {
	final ProcessSelectPersonAdapter adapter;

	ProcessSelectPersonClickListener(ProcessSelectPersonAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Clears the shared selected users list, then toggles the clicked row's radio button, whose
	 * check listener adds the row's user.
	 */
	public void onClick(View view) {
		RadioButton button = (RadioButton) view.findViewById(R.id.select_person_cb_select);
		System.out.println("size=" + this.adapter.getSelectUsers().size());
		BaseApplication.app.getSelectedUsers().clear();
		button.toggle();
	}
}
