package com.my.city.app.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.my.city.app.Print;

public class Functions {

	/**
	 * Wraps an HTML fragment in a page that fits the screen. In iframe mode every iframe and
	 * image takes the page's width. bold makes the text bold; fontSize in px, or "-1" for the
	 * default size.
	 */
	public static String getHtmlData(String html, boolean iframe, boolean bold, String fontSize) {
		StringBuilder style = new StringBuilder("body{margin:8px;word-wrap:break-word;");
		if (bold)
			style.append("font-weight:bold;");
		if (!"-1".equals(fontSize))
			style.append("font-size:").append(fontSize).append("px;");
		style.append("} img{max-width:100%;height:auto;}");
		if (iframe)
			style.append(" iframe,img{width:100%;}");
		return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<style>" + style + "</style></head><body>" + html + "</body></html>";
	}

	/**
	 * Turns the bitmap read from path upright, as the photo's EXIF orientation says.
	 */
	public static Bitmap imageOrientationValidator(Bitmap bitmap, String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		} catch (Exception e) {
			Print.log(e);
		}
		return bitmap;
	}
}
