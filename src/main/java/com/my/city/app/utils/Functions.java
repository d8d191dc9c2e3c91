package com.my.city.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.kml.KmlContainer;
import com.google.maps.android.kml.KmlPolygon;
import com.my.city.app.Fragment_WebView;
import com.my.city.app.PDFActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.FrequencyOption;
import com.my.city.app.beans.NoticeCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class Functions {

	private static final String WEATHER_ICON = "weather_icon.png";

	/** A colour code such as "#FF8800", or the default when it is not one. */
	public static int getParseColor(String colorCode, int defaultColor) {
		try {
			return Color.parseColor(colorCode);
		} catch (RuntimeException e) {
			return defaultColor;
		}
	}

	/** Whether a screen reader is on. */
	public static boolean isAccessibleOn(Context context) {
		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
	}

	public static double getDistanceInMeter(Location from, Location to) {
		return from.distanceTo(to);
	}

	public static double getDistanceMile(Location from, Location to) {
		return from.distanceTo(to) / 1609.344;
	}

	/** A number from its text; 0 when it is not one. */
	public static double getDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Puts an event in the device's first calendar; a recurring one repeats as its frequency says
	 * (every N weeks on its days, or monthly on its dates).
	 */
	public static void addEvent(Activity activity, long start, long end, String title, String description, String location,
			boolean isRecurring, FrequencyOption frequency) {
		ContentValues event = new ContentValues();
		event.put(CalendarContract.Events.CALENDAR_ID, 1);
		event.put(CalendarContract.Events.DTSTART, start);
		event.put(CalendarContract.Events.TITLE, title);
		event.put(CalendarContract.Events.DESCRIPTION, description);
		event.put(CalendarContract.Events.EVENT_LOCATION, location);
		event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		if (isRecurring && frequency != null) {
			String rule = !frequency.getDayOfWeek().isEmpty()
					? "FREQ=WEEKLY;INTERVAL=" + Math.max(1, (int) getDouble(frequency.getNumberOfWeeks())) + ";BYDAY=" + TextUtils.join(",", frequency.getDayOfWeek())
					: "FREQ=MONTHLY;BYMONTHDAY=" + TextUtils.join(",", frequency.getMonthDates());
			event.put(CalendarContract.Events.RRULE, rule);
			event.put(CalendarContract.Events.DURATION, "PT" + (end - start) / 60000 + "M");
		} else {
			event.put(CalendarContract.Events.DTEND, end);
		}
		activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
	}

	/** Writes a downloaded KML file into the folder. */
	public static void saveKml(File dir, byte[] data, String fileName) throws IOException {
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
			out.write(data);
		}
	}

	/** Adds every polygon point of the KML to the bounds; returns how many there are. */
	public static int accessContainers(Iterable<KmlContainer> containers, LatLngBounds.Builder builder) {
		int points = 0;
		for (List<LatLng> polygon : getPolygons(containers))
			for (LatLng point : polygon) {
				builder.include(point);
				points++;
			}
		return points;
	}

	public static List<List<LatLng>> getPolygons(Iterable<KmlContainer> containers) {
		List<List<LatLng>> polygons = new ArrayList<>();
		for (KmlContainer container : containers)
			for (KmlPolygon polygon : container.getPolygons())
				polygons.add(polygon.getOuterBoundaryCoordinates());
		return polygons;
	}

	/** Whether the point lies inside one of the polygons (ray casting). */
	public static boolean liesOnPolygon(List<List<LatLng>> polygons, LatLng point) {
		for (List<LatLng> polygon : polygons) {
			boolean inside = false;
			for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
				LatLng a = polygon.get(i), b = polygon.get(j);
				if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
						&& point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude)
					inside = !inside;
			}
			if (inside)
				return true;
		}
		return false;
	}

	public static boolean validateEmail(String email) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/** A US phone number: ten digits, however they are written. */
	public static boolean chkPhoneNumber(String phone) {
		return phone.replaceAll("[^0-9]", "").length() == 10;
	}

	public static String formatAsCurrency(double amount) {
		return java.text.NumberFormat.getCurrencyInstance(java.util.Locale.US).format(amount);
	}

	/**
	 * Opens a PDF in the device's PDF app, or in the app's own PDF page when there is none.
	 */
	public static void openDefaultPDFApplicationFromUrl(Context context, String url) {
		Intent viewer = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "application/pdf");
		if (viewer.resolveActivity(context.getPackageManager()) == null)
			viewer = new Intent(context, PDFActivity.class).putExtra("url", url).putExtra("title", "");
		context.startActivity(viewer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static String trim(String text) {
		return text == null ? "" : text.trim();
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null)
			hideKeyboard(activity, focus);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** A plain dialog of a title, a message and one button that closes it. */
	public static void showSimpleDialog(Context context, String title, String message, String button) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}

	/**
	 * The state of the open menu, for the page that a category page opens.
	 */
	public static Bundle getCommonBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("menu_type", Constants.menuType);
		bundle.putString("parent_id", Constants.parent_id);
		bundle.putString("parent_name", Constants.parent_name);
		bundle.putString("content_id", Constants.content_id);
		bundle.putInt("obj_type", Constants.objType);
		return bundle;
	}

	/**
	 * The notice category "All" that the notice board adds in front of a menu's categories.
	 */
	public static NoticeCategory createLocalNoticeCategoryObject(String menuId) {
		NoticeCategory category = new NoticeCategory();
		category.setNotice_cat_id(menuId);
		category.setMenu_id(menuId);
		category.setName("All");
		return category;
	}

	/**
	 * The local category is the one whose id is its menu's.
	 */
	public static boolean isLocalNoticeCategoryObject(NoticeCategory category) {
		return category != null && category.getNotice_cat_id().equals(category.getMenu_id());
	}

	/**
	 * Opens a web address: links marked "#mycivic" in the app's browser, the others in the
	 * device's browser. isMainUrl tells that the address is a menu's own, not a followed link.
	 */
	public static void openWebURL(Activity activity, String url, boolean isMainUrl) {
		if (url.endsWith("#mycivic")) {
			Intent intent = new Intent(activity, Fragment_WebView.class);
			intent.putExtra("param_URL", url.substring(0, url.length() - "#mycivic".length()));
			activity.startActivity(intent);
			return;
		}
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (browser.resolveActivity(activity.getPackageManager()) != null)
			activity.startActivity(browser);
		else
			showToast(activity, activity.getString(R.string.no_application_avail));
	}

	/**
	 * Whether an app that opens this address (a package name or an app's own link) is installed.
	 */
	public static boolean appInstalledOrNot(Context context, String url) {
		PackageManager pm = context.getPackageManager();
		if (!url.contains(":"))
			return pm.getLaunchIntentForPackage(url) != null;
		String scheme = Uri.parse(url).getScheme();
		return !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
				&& new Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(pm) != null;
	}

	public static void openApp(Context context, String url) {
		Intent intent = url.contains(":") ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
				: context.getPackageManager().getLaunchIntentForPackage(url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void shareIntent(Context context, String text) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(share, null));
	}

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
