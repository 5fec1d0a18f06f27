/*
 * Last guide page: it inflates the bootpage_two_fragment layout and hooks a
 * BootPageThreeClickListener, given this fragment, to the login image.
 */
package cn.melvotra.td.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melvotra.td.R;
import cn.melvotra.td.net.MyFragment;

/**
 * 类描述：第三次滑动引导页面
 */
@SuppressLint("ValidFragment")
public class BootPagethreeFragment extends MyFragment {
	Context pageContext;

	public BootPagethreeFragment(Context c) {
		this.pageContext = c;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(this.pageContext,
				R.layout.bootpage_two_fragment, null);
		// The cast needs bootpage_iv_login in that layout to be an ImageView, or a
		// ClassCastException is thrown.
		ImageView v = (ImageView) view.findViewById(R.id.bootpage_iv_login);
		v.setOnClickListener(new BootPageThreeClickListener(BootPagethreeFragment.this));
		return view;
	}
}
