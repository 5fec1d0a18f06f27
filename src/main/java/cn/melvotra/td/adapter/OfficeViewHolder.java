/*
 * Caches one office row's avatar and five text views for adapter reuse; it has no behaviour.
 */
package cn.melvotra.td.adapter;

import android.widget.TextView;

import cn.melvotra.td.ui.view.RoundImageView;

/** Views of one office_list_item row. */
class OfficeViewHolder {
	RoundImageView avatarView;
	TextView processView, nameView, contentView, timeView, numberView;
}
