/*
 * Starts the camera or the gallery for the caller's activity; results come back to that activity's
 * onActivityResult, where cropImage passes the chosen picture on as a file path.
 */
package cn.melvotra.td.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import cn.melvotra.td.ui.ClipPictureActivity;

/** Picking a picture (camera or gallery) and handing it to the crop screen. */
public class ImagePicker {

	/**
	 * Offers camera or gallery. The camera writes to the returned file and answers request 0;
	 * the gallery answers requestCode with the picked URI.
	 */
	public static File pickImage(final Activity activity, final int requestCode, File file) {
		// Only a name is made here and it is returned at once, before the user chooses; the camera
		// writes the file later, if picked.
		final File photo = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
							// Request code 0 is fixed whatever requestCode was passed, so the
							// caller tells camera results from gallery results by code.
							activity.startActivityForResult(camera, 0);
						} else {
							Intent pick = new Intent(Intent.ACTION_PICK, null);
							pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(pick, requestCode);
						}
					}
				}).show();
		return photo;
	}

	/** Opens ClipPictureActivity on the picture; it answers request 3 with the cropped bytes. */
	public static void cropImage(Activity activity, Uri uri) {
		Intent intent = new Intent(activity, ClipPictureActivity.class);
		// The crop screen gets a file path worked out from the URI, not the URI itself.
		intent.putExtra("path", FileUtils.getPathFromUri(activity, uri));
		activity.startActivityForResult(intent, 3);
	}
}
