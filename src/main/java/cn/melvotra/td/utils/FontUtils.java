/*
 * Caches the Typeface in a static field on the first call; assets come from the application
 * context, and later calls ignore the context they are given.
 */
package cn.melvotra.td.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app-wide typeface of the base text views, loaded once from assets/fonts/default.ttf.
 */
public class FontUtils {

	private static Typeface typeface;

	public static Typeface getTypeface(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/default.ttf");
		}
		return typeface;
	}
}
