package com.my.city.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.my.city.app.Print;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Functions {

	private static final String WEATHER_ICON = "weather_icon.png";

	/**
	 * Image options with the city's placeholder while loading and on failure; rounded corners of
	 * the given radius when rounded.
	 */
	public static DisplayImageOptions getDisplayOptions(Context context, int radius, boolean rounded) {
		BitmapDrawable placeholder = new BitmapDrawable(context.getResources(), Constants.urlPlaceholder);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder).showImageOnFail(placeholder).showImageForEmptyUri(placeholder)
				.cacheInMemory(true).cacheOnDisk(true);
		if (rounded)
			builder.displayer(new RoundedBitmapDisplayer(radius));
		return builder.build();
	}

	/**
	 * Keeps the weather icon for when there is no network.
	 */
	public static void save_weatherIcon(Context context, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), WEATHER_ICON))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Print.log(e);
		}
	}

	/**
	 * The kept weather icon's path, or "" when none is kept.
	 */
	public static String has_weatherIcon(Context context) {
		File icon = new File(context.getFilesDir(), WEATHER_ICON);
		return icon.exists() ? icon.getAbsolutePath() : "";
	}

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
