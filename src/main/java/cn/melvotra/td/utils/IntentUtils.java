/*
 * Builds a view intent for a local file, choosing the MIME type from the text after the last dot.
 */
package cn.melvotra.td.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Intents to open a downloaded file with another app. */
public class IntentUtils {

	/** ACTION_VIEW of the file, typed from its extension (the kinds FileUtils gives icons to). */
	public static Intent getOpenFileIntent(String path) {
		String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
		String type = "*/*";
		if (ext.equals("doc") || ext.equals("docx")) {
			type = "application/msword";
		} else if (ext.equals("xls") || ext.equals("xlsx")) {
			type = "application/vnd.ms-excel";
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			type = "application/vnd.ms-powerpoint";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}
}
