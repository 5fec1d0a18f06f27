/*
 * Holds a process row's title, detail and icon views plus the ProcessAdapter passed at
 * construction.
 */
package cn.melvotra.td.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ProcessViewHolder {
	final ProcessAdapter adapter;
	TextView titleView;
	TextView detailView;
	ImageView iconView;

	ProcessViewHolder(ProcessAdapter adapter) {
		this.adapter = adapter;
	}
}
