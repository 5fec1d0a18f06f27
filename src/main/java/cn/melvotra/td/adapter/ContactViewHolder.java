/*
 * Plain holder of one row's child views, so an adapter can find them once and reuse them when the
 * row is recycled.
 */
package cn.melvotra.td.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.melvotra.td.ui.view.RoundImageView;

/**
 * The views of one colleague row (fragment_colleague_item).
 */
class ContactViewHolder {
	TextView catalogView;
	RoundImageView avatarView;
	TextView nicknameView;
	TextView developmentView;
	TextView positionView;
	CheckBox selectBox;
	View lineView;
}
