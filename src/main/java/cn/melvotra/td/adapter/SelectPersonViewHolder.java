/*
 * Package-private view references for one person picker row; selectBox holds the row's CheckBox
 * for the selected state.
 */
package cn.melvotra.td.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvotra.td.ui.view.RoundImageView;

/**
 * listitem的对应的引用
 * 
 */
class SelectPersonViewHolder {
  TextView deptView;
  View lineView;
  LinearLayout layout;
  RoundImageView avatarView;
  TextView nameView;
  TextView positionView;
  TextView titleView;
  CheckBox selectBox;
}
