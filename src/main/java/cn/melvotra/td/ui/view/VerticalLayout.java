package cn.melvotra.td.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that sets a fixed background colour when constructed.
 */
public class VerticalLayout extends LinearLayout {


	public VerticalLayout(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#d6e2e8"));
		setOrientation(VERTICAL);
	}
}
