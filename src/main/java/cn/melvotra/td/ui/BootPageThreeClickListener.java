/*
 * Opens the login screen when the boot page's view is clicked, building the Intent from the
 * fragment's pageContext and starting it through the fragment itself.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.view.View;

class BootPageThreeClickListener implements View.OnClickListener {
	final BootPagethreeFragment fragment;

	BootPageThreeClickListener(BootPagethreeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.pageContext, LoginActivity.class);
		fragment.startActivity(intent);
	}
}
