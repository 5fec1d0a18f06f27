/*
 * Image helpers for an Android app. decodeSampledBitmap reads a file in two passes: first for its
 * bounds, then with a sample size from calculateInSampleSize aimed at 480 by 800. It then enlarges
 * the result fivefold when either side is under 200 pixels. rotateBitmap turns a bitmap by a given
 * number of degrees, and readRotationDegrees maps a file's EXIF orientation tag to 0, 90, 180 or
 * 270, the form rotateBitmap takes. saveBitmap writes a bitmap to a file as PNG, and none of the
 * static methods keep state.
 */
package cn.melvotra.td.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import cn.melvotra.td.utils.log.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * 计算图片解码时的采样率
	 * 
	 * @param options
	 *            ：已读取原图宽高的解码参数
	 * @param reqWidth
	 *            、reqHeight：想要的宽、高
	 * @return 采样率
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		System.out.println(width + "-----------------------------------"
				+ height);
		// Returns 1 unless a side exceeds its target; otherwise the smaller of the two rounded
		// ratios is used, so neither side drops far below its target. Example: 1080 wide and 1920
		// high against 480 by 800 gives round(2.25)=2 and round(2.4)=2, so 2.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 将bitmap 按照给定角度旋转并输出
	 * 
	 * @param angle
	 *            角度值 0 - 360
	 * @param bitmap
	 *            源图片
	 * @return 旋转后的bitmap
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// The rotation is about the origin, but createBitmap recomputes the bounds, so 90 or 270
		// degrees swaps width and height.
		Matrix matrix = new Matrix();
		// 按照给定角度 旋转 bitmap
		matrix.postRotate(angle);
		System.out.println("angle=" + angle);
		// 生成旋转后的bitmap
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmap;
	}

     /**
      * 按采样率解码图片，宽或高小于200时放大5倍
      * 
      * @param filepath
      * @return 解码后的bitmap
      */
	public static Bitmap decodeSampledBitmap(String filepath) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// In this bounds-only pass decodeFile fills outWidth and outHeight without allocating
		// pixels, which calculateInSampleSize needs.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filepath, options);

		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		// This must be reset, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
		int  width =bitmap.getWidth();
		int  height = bitmap.getHeight();
		
		DebugLog.print(width+"===================================="+height); 
		// Both axes are scaled by 5 when either side is below 200, so 150 by 300 becomes 750 by
		// 1500.
		if(height<200 || width < 200){
			float scaleWidth = 1 * 5;
			float scaleHeight = 1 * 5;
			// CreateaMatrixforthemanipulation //
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);  
			DebugLog.print(bitmap.getWidth()+"===================================="+bitmap.getHeight());
		}
		return bitmap;

}
	public static void saveBitmap(Bitmap bitmap, File file) {
		  try {
		   // PNG is lossless, so Android ignores the quality value 70 here.
		   bitmap.compress(Bitmap.CompressFormat.PNG, 70, new FileOutputStream(file));
		  } catch (FileNotFoundException e) {
		   e.printStackTrace();
		  }	 
	 }
	/** 读取图片EXIF信息中的旋转角度 */
	 public static int readRotationDegrees(String path) {
	        int rotation = 0;
	        try {
	            ExifInterface exif = new ExifInterface(path);
	            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
	                    ExifInterface.ORIENTATION_NORMAL);
	            // Flipped or transposed orientations, a missing tag and a read error all leave 0.
	            switch (ori) {
	                case ExifInterface.ORIENTATION_NORMAL:
	                    rotation = 0;
	                    break;
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                    rotation = 90;
	                    break;
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                    rotation = 180;
	                    break;
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                    rotation = 270;
	                    break;
	            }
	            
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return rotation;
	    }
}
