/*
 * Moves a guide view through two clicks, keyed by its Integer tag. Tag 1 swaps in the main_pw2
 * background and sets tag 2, and tag 2 closes the guide.
 */
package cn.melvotra.td.ui;

import android.view.View;

import cn.melvotra.td.R;
import cn.melvotra.td.utils.GuideUtils;

class MainTabClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	MainTabClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {

		// The tag must be a non-null Integer; other integer values make the click do nothing.
		switch ((Integer) v.getTag()) {
		case 1:
				v.setBackgroundResource(R.drawable.main_pw2);
				v.setTag(2);
			break;
		case 2:
			GuideUtils.closeGuide();
			break;
		}
	}

}
