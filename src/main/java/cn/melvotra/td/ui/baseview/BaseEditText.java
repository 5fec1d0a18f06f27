/*
 * EditText that sets the FontUtils typeface in all three constructors, after super, so code-built,
 * inflated and styled instances share one font whatever their XML attributes say.
 */
package cn.melvotra.td.ui.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.melvotra.td.utils.FontUtils;

public class BaseEditText extends EditText {

	public BaseEditText(Context context) {
		super(context);
		setTypeface(FontUtils.getTypeface(context));
	}
	
	public BaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontUtils.getTypeface(context));
	}
	
	public BaseEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FontUtils.getTypeface(context));
	}
}
