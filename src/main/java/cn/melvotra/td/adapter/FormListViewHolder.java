/*
 * Holds the views of one form list row plus the FormListAdapter passed to its constructor; the
 * public view fields are assigned after construction.
 */
package cn.melvotra.td.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class FormListViewHolder {

	final FormListAdapter adapter;

	FormListViewHolder(FormListAdapter formListAdapter) {
		this.adapter = formListAdapter;
	}

	public LinearLayout detailLayout;
	public LinearLayout descriptionLayout;
	public TextView titleView;
	public TextView authorView;
	public TextView dateView;
	public TextView creatorView;
	public TextView descriptionView;
}
