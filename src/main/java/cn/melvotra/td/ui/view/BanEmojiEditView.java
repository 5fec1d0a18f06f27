/*
 * Edit field built on BaseEditText that attaches an EmojiBanTextWatcher to itself in every
 * constructor. containsInvalidChar gives a static check for characters outside the accepted set.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.melvotra.td.ui.baseview.BaseEditText;

public class BanEmojiEditView extends BaseEditText{
    	int lastSelectionEnd ;
    	String lastText;
    	boolean filtered;
    	private Context context;
		public BanEmojiEditView(Context context) {
			super(context);
			this.context=context;
			installTextWatcher();
		}
		public BanEmojiEditView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context=context;
			installTextWatcher();
		}
		public BanEmojiEditView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.context=context;
			installTextWatcher();
		}
		private void installTextWatcher()
		{
			addTextChangedListener(new EmojiBanTextWatcher(this));
		}
		

	    /**
	     * Scans char by char and stops at the first rejected one, so an empty string returns
	     * false. Characters above U+FFFF are stored as two surrogate chars in D800–DFFF, so any
	     * emoji stored that way makes this return true.
	     */
	    public static boolean containsInvalidChar(String s) {
	        int len = s.length();
	        for (int i = 0; i < len; i++) {
	            char c = s.charAt(i);
	            if (!isValidChar(c)) {
	                return true;
	            }
	        }
	        return false;
	    }

	    private static boolean isValidChar(char c) {
	    	  // Accepts NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. Other control chars,
	    	  // surrogates and FFFE/FFFF are rejected.
	    	  return (c == 0x0) ||  (c == 0x9)
	                  || (c == 0xA) || (c == 0xD) || ((c >= 0x20) && (c <= 0xD7FF))
	                  || ((c >= 0xE000) && (c <= 0xFFFD))
	                  || ((c >= 0x10000) && (c <= 0x10FFFF));
	    }
	
}
