/*
 * Row-level click for the person picker. The view passed in must contain the
 * select_person_cb_select CheckBox, or the cast result is null and toggle throws.
 */
package cn.melvotra.td.adapter;

import android.view.View;
import android.widget.CheckBox;

import cn.melvotra.td.R;

/**
 * 点击listitem时
 * 
 */
class SelectPersonClickListener implements View.OnClickListener {

	final SelectPersonAdapter adapter;

	SelectPersonClickListener(SelectPersonAdapter selectPersonAdapter) {
		this.adapter = selectPersonAdapter;
	}

	public void onClick(View view) {
		// 切换checkbox状态，由checkbox的监听处理选中逻辑
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_person_cb_select);
		checkBox.toggle();
	}
}
