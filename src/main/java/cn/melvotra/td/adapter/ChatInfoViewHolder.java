/*
 * Plain holder of the views of one chat info row, including an avatar and a selection CheckBox;
 * its fields are package-private.
 */
package cn.melvotra.td.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.melvotra.td.ui.view.RoundImageView;

class ChatInfoViewHolder {
  TextView nameView;
  TextView contentView;
  TextView statusView;
  TextView timeView;
  RoundImageView avatarView;
  CheckBox selectBox;
  View rootView;
}
