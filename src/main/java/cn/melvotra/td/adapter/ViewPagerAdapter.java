/*
 * Supplies a FragmentPagerAdapter with three boot page fragments, creating the one for page 0, 1
 * or 2 and passing each the stored context.
 */
package cn.melvotra.td.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.melvotra.td.net.MyFragment;
import cn.melvotra.td.ui.BootPageoneFragment;
import cn.melvotra.td.ui.BootPagethreeFragment;
import cn.melvotra.td.ui.BootPagetwoFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {

	private Context context;

	public ViewPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(final int position) {
		// A position outside 0 to 2 would return null; getCount, fixed at 3, keeps the pager from
		// asking for one.
		MyFragment fragment = null;
		if (position == 0) {
			fragment = new BootPageoneFragment(context);
		} else if (position == 1) {
			fragment = new BootPagetwoFragment(context);
		} else if (position == 2) {
			fragment = new BootPagethreeFragment(context);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
