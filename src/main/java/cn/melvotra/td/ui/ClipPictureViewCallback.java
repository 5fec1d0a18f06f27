/*
 * Scales and centres the source bitmap in the clip view's box, then shows it in the picture view.
 * It resets the clip bounds, picks one uniform scale, and shifts the image so its centre lands on
 * the box centre, adjusted by the custom top bar height.
 */
package cn.melvotra.td.ui;

import android.widget.ImageView;

import cn.melvotra.td.ui.view.ActionCallback;

class ClipPictureViewCallback implements ActionCallback {

	final ClipPictureActivity activity;
	
	ClipPictureViewCallback(final ClipPictureActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onTriggered() {
		activity.clipView.initClipBounds();

		int clipHeight = activity.clipView.getClipHeight();
		int clipWidth = activity.clipView.getClipWidth();
		int midX = activity.clipView.getClipLeftMargin() + (clipWidth / 2);
		int midY = activity.clipView.getClipTopMargin() + (clipHeight / 2);

		final int bitmapWidth = activity.sourceBitmap.getWidth();
		final int bitmapHeight = activity.sourceBitmap.getHeight();

		// 缩放图片dx1, dy1为图片缩放后，长和宽的一半
		float scaleWidth = clipWidth * 1f / bitmapWidth;
		float scaleHeight = scaleWidth;
		// Portrait or square images fit the clip width, landscape ones the clip height: a 1000x500
		// bitmap in a 600x400 box scales by 400/500 = 0.8 to 800x400, giving dx1 = 400 and dy1 =
		// 200.
		if (bitmapWidth > bitmapHeight) {
			scaleWidth = clipHeight * 1f / bitmapHeight;
			scaleHeight = scaleWidth;
		}
		float dx1 = bitmapWidth * scaleWidth / 2;
		float dy1 = bitmapHeight * scaleHeight / 2;
		float dy2 = activity.clipView.getCustomTopBarHeight() + dy1;
		activity.picView.setScaleType(ImageView.ScaleType.MATRIX);
		// postScale and postTranslate compose onto whatever imageMatrix already holds.
		activity.imageMatrix.postScale(scaleWidth, scaleHeight);
		activity.imageMatrix.postTranslate(midX - dx1, midY - dy2);
		activity.picView.setImageMatrix(activity.imageMatrix);
		// 设置要裁剪的图片
		activity.picView.setImageBitmap(activity.sourceBitmap);
	}

}
