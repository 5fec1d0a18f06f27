/*
 * Opens the personal info screen for the tapped colleague, passing the adapter's user at that
 * position as the "user" extra.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.melvotra.td.R;

class ColleagueItemClickListener implements AdapterView.OnItemClickListener {

	final ColleagueFragment fragment;
	
	ColleagueItemClickListener(final ColleagueFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The intent, the start and the transition all use the fragment activity's parent, so that
		// activity must have one.
		Intent i = new Intent(fragment.getActivity().getParent(),
				PersonalInfoActivity.class);
		i.putExtra("user", fragment.adapter.getUser(position));
		fragment.getActivity().getParent().startActivity(i);
		fragment.getActivity()
				.getParent()
				.overridePendingTransition(R.drawable.out_of_right,
						R.drawable.out_of_left);
	}

}
