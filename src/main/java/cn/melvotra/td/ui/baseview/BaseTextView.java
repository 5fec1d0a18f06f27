/*
 * TextView that sets the FontUtils typeface after inflation, replacing any typeface given in its
 * XML attributes.
 */
package cn.melvotra.td.ui.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.melvotra.td.utils.FontUtils;

public class BaseTextView extends TextView{
	public BaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontUtils.getTypeface(context));
	}
}
