/*
 * Plain holder of one process person picker row's views, with a RadioButton for single selection;
 * its fields are package-private.
 */
package cn.melvotra.td.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melvotra.td.ui.view.RoundImageView;

class ProcessSelectPersonViewHolder {
	TextView deptView;
	View itemView;
	LinearLayout layout;
	RadioButton selectButton;
	RoundImageView avatarView;
	TextView nameView;
	TextView timeView;
	TextView titleView;
}
