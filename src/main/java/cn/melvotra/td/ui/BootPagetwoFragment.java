/*
 * Middle guide page: it reuses the first page's layout and only swaps the background of its
 * bootpage_ll container.
 */
package cn.melvotra.td.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.melvotra.td.R;
import cn.melvotra.td.net.MyFragment;

/**
 * 类描述：第二次滑动引导页面
 */
@SuppressLint("ValidFragment")
public class BootPagetwoFragment extends MyFragment {
	private Context pageContext;

	public BootPagetwoFragment(Context context) {
		this.pageContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(this.pageContext, R.layout.bootpage_one_fragment,
				null);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.bootpage_ll);
		// Replacing the background after inflation is what makes this page differ from the first
		// one, which inflates the same layout.
		ll.setBackgroundResource(R.drawable.welcome_bg2);
		return v;
	}
}
