/*
 * Button whose XML-inflation constructor replaces its typeface with the one FontUtils returns for
 * the context.
 */
package cn.melvotra.td.ui.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import cn.melvotra.td.utils.FontUtils;

public class BaseButton extends Button {
	public BaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontUtils.getTypeface(context));
	}
}
