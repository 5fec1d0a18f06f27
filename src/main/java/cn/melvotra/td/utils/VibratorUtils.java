/*
 * Vibrates for 100 ms using a Vibrator cached from the first context passed in.
 */
package cn.melvotra.td.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {
	
	private static Vibrator vibrator = null;
	
	public static void vibrate(Context ctx) {
		if (vibrator == null) {
			vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(100);
	}
}
