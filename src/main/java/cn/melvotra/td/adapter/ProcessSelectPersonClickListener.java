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
	 * Toggles the clicked row's radio button, then clears the shared selected users list whatever
	 * the new state is.
	 */
	public void onClick(View view) {
		RadioButton button = (RadioButton) view.findViewById(R.id.select_person_cb_select);
		System.out.println("size=" + this.adapter.getSelectUsers().size());
		button.toggle();
		BaseApplication.app.getSelectedUsers().clear();
	}
}
