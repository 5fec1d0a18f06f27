/*
 * Compresses to JPEG at quality 80 in memory and returns the bytes as one line of Base64; NO_WRAP
 * leaves out line breaks.
 */
package cn.melvotra.td.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Image encoding for uploads. */
public class ImageUtils {

	/** Base64 text of the bitmap as JPEG. */
	public static String encodeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
