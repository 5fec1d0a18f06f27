/*
 * Plain holder of one chat member row's views, including a count text view.
 */
package cn.melvotra.td.adapter;

import android.widget.TextView;

import cn.melvotra.td.ui.view.RoundImageView;

class ChatMemberViewHolder {
  RoundImageView avatarView;
  TextView contentView;
  TextView nameView;
  TextView statusView;
  TextView timeView;
  TextView countView;
}
