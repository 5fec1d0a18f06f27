/*
 * Public holder of a relay message row's views, keeping the RelayMsgAdapter passed to its
 * constructor in a final field.
 */
package cn.melvotra.td.adapter;

import android.widget.TextView;

import cn.melvotra.td.ui.view.RoundImageView;

public class RelayMsgViewHolder {
	public TextView contentView;
	public TextView titleView;
	public TextView nameView;
	public RoundImageView avatarView;

	public RelayMsgViewHolder(RelayMsgAdapter relayMsgAdapter) {
		this.adapter = relayMsgAdapter;
	}

	final RelayMsgAdapter adapter;
}
