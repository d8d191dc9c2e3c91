/*
 * Utils holds app-wide constants and mutable display flags, plus static helpers for dates, phone
 * numbers and button visibility. Each date helper builds a fresh SimpleDateFormat in the default
 * locale and time zone, parses with one pattern and formats with another. Parse failures are
 * swallowed, and the method returns null, an empty string or 0 depending on which one it is. The
 * button helpers read the static showCityNo_bt flag, so that flag must be set before they run for
 * it to take effect.
 */
package com.my.city.app.utils;

import android.os.Build;
import android.view.View;
import android.widget.Button;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Unlike the final keys below, these two are plain static fields that can be reassigned at
	 * runtime.
	 */
	public static String city_UDID      = "YOUR_CITY_UDID";
	public static String SAVED_CITY_UDID = "YOUR_CITY_UDID";

	public static final boolean isPreviewApp = false;
	public static final boolean isPreview = false;
	public static final boolean isNamePreviewAPP = false;
	
	public static final boolean IS_WHITE_LABEL_APPS = false;
	public static final boolean isCIVIC_LIVE_APP = false;
	public static final boolean isCIVIC_CITY_APP = false;

	/**
	 * These display flags are mutable statics; among them, only showCityNo_bt is read in this
	 * class, by setCityNumber.
	 */
	public static boolean showBottomTwo = true;
	public static boolean showCall_bt = true;
	public static boolean showWeather_info = true;

	public static boolean showMenu_bt = true;
	public static boolean showNewsFeed_info = true;
	public static boolean showCityNo_bt = false;

	
	public static String calendar_MenuId = "458";
	

	/**
	 * Built once at class load from the device's Android release and manufacturer, followed by a
	 * fixed WebKit/Chrome tail.
	 */
	public static final String USER_AGENT = "Mozilla/5.0 (Linux;"
			+ " Android" + android.os.Build.VERSION.RELEASE + "; "
			+ android.os.Build.MANUFACTURER + ")"
			+ " AppleWebKit/537.36 (KHTML, like Gecko)"
			+ " Chrome/83.0.4103.106 Mobile Safari/537.36";
	

	public static final String appName = "mycity";

	public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
	
	public static final String IronworkersLocal416 = "YOUR_APP_KEY";

	public static final String lable_1 = "Please select a city to continue";

	public static final String lable_2 = "Please enter a city name to continue";

	public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
		
	public static boolean isValet_CityInfo = false;
	public static boolean isValet_Menu = false;
	public static boolean isValet_number = false;

	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}

	/**
	 * Converts day/month/year to a full month name, e.g. "07/01/2017" becomes "January 07 , 2017"
	 * in an English locale; five M letters still give the full name. Unparseable input returns
	 * null, not an empty string.
	 */
	public static String parseDate(String date) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
		String inputText = date;
		String date_to_string = null;
		try {
			Date date2 = inputFormat.parse(inputText);
			inputFormat = new SimpleDateFormat("MMMMM dd , yyyy");
			date_to_string = inputFormat.format(date2);
		} catch (ParseException p) {

		}
		return date_to_string;
	}

	/**
	 * Formats the current moment as, e.g., "January 07, 2017"; the Calendar only supplies the
	 * current time in millis.
	 */
	public static String getCurDate() {
		Calendar c = Calendar.getInstance();
		Date currentTime = new Date(c.getTimeInMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
		String formattedDate = sdf.format(currentTime);
		return formattedDate;
	}

	/**
	 * Weekday name of the current moment in the default locale, e.g. "Saturday".
	 */
	public static String getDay() {
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
		return dayFormat.format(new Date());
	}

	/**
	 * Reads month/day/year, so "01/07/2017" gives "Saturday"; a parse failure returns an empty
	 * string. Parsing is lenient by default, so an out-of-range month such as 13 rolls into the
	 * next year instead of failing.
	 */
	public static String getDay(String date) {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		String string = "";
		try {

			Date d2 = format.parse(date);
			SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
			string = dayFormat.format(d2);
		} catch (ParseException e) {
		}
		return string;
	}
	
	/**
	 * "01/07/2017" becomes "Sat 07 Jan,2017". Any exception, not just ParseException, is caught
	 * and yields an empty string.
	 */
	public static String getHeaderFormat(String date) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
		String inputText = date;
		String date_to_string = "";
		try {
			Date date2 = inputFormat.parse(inputText);
			inputFormat = new SimpleDateFormat("EEE dd MMM,yyyy"); 
			date_to_string = inputFormat.format(date2);
		} catch (Exception p) {
		}
		return date_to_string;
	}

	/**
	 * "01/07/2017" becomes "Saturday,07"; failure returns null.
	 */
	public static String parseDate1(String date) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
		String inputText = date;
		String date_to_string = null;
		try {
			Date date2 = inputFormat.parse(inputText);
			inputFormat = new SimpleDateFormat("EEEE,dd");

			date_to_string = inputFormat.format(date2);
		} catch (ParseException p) {

		}
		return date_to_string;
	}

	
	/**
	 * Supplies month/day/year as the date pattern.
	 */
	public static long getMilli(String date, String time) {
		return getMilli(date, time, "MM/dd/yyyy");
	}
	
	/**
	 * Appends " HH:mm" to the given pattern and joins date and time with a space, so
	 * ("01/07/2017", "06:30") is read as 06:30 in the device's default time zone. Setting that
	 * Date on a GMT calendar does not shift the instant, so the result equals the parsed Date's
	 * epoch millis; a parse failure returns 0.
	 */
	public static long getMilli(String date, String time, String inputFormat) {
		SimpleDateFormat inputFormat_ = new SimpleDateFormat(inputFormat + " HH:mm");
		long milli = 0;
		try {
			Date d_i = inputFormat_.parse(date + " " + time);	
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			calendar.setTime(d_i);
			milli = calendar.getTimeInMillis();

		} catch (ParseException p) {

		}
		return milli;
	}
	
	/**
	 * The example input becomes "07 Jan"; failure returns an empty string.
	 */
	public static String getOpinion_Hformate(String date) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //2017-01-07 06:56:29
		String date_to_string = "";
		try {
			Date d_i = inputFormat.parse(date);
			inputFormat = new SimpleDateFormat("dd MMM");
			date_to_string = inputFormat.format(d_i);
		} catch (ParseException p) {
		}
		return date_to_string;
	}

	/**
	 * Same input pattern as getOpinion_Hformate, but the output is "Jan 07, 2017".
	 */
	public static String getOpinion_Dateformate(String date) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //2017-01-07 06:56:29
		String date_to_string = "";
		try {
			Date d_i = inputFormat.parse(date);
			inputFormat = new SimpleDateFormat("MMM dd, yyyy");
			date_to_string = inputFormat.format(d_i);
		} catch (ParseException p) {
		}
		return date_to_string;
	}
	/**
	 * Formats epoch millis in the default zone, e.g. "Sat 01/07/2017".
	 */
	public static String getMilli2BulletinFormat(long D_time){
		String formatedDate = "";
		try{
			Date date = new Date(D_time);
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MM/dd/yyyy");
			formatedDate = dateFormat.format(date);
		}catch(Exception e){
		}
		return formatedDate;
	}

	/**
	 * Produces the same pattern that the two opinion helpers parse, so its output can be passed
	 * back to them.
	 */
	public static String getMilli2OpinionFormat(long D_time){
		String formatedDate = "";
		try{
			Date date = new Date(D_time);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatedDate = dateFormat.format(date);
		}catch(Exception e){
		}
		return formatedDate;
	}
	
	/**
	 * Splits a 12-character string by fixed positions: characters 0–2, 4–5 and 8–11 go to slots 0,
	 * 1 and 2, and characters 3, 6 and 7 are skipped. Null or any other length returns three empty
	 * strings.
	 */
	public static String[] getFDate(String date) {
		String[] datestring ={"","",""};

		if (date != null && date.length()==12) {
			String week = date.substring(0, 3);
			String month = date.substring(4, 6);
			if (month.startsWith("0")) {
			}
			String year = date.substring(8, 12);
			datestring[0] = week;
			datestring[1] = month;
			datestring[2] = year;
		}

		return datestring;
	}
	
	/**
	 * General parse-then-format; only ParseException is caught, and it gives an empty string.
	 */
	public static String getFormatedDate(String D_time, String inputFormat, String outFormat){
		String formatedDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
			Date d = sdf.parse(D_time);
			SimpleDateFormat out_sdf = new SimpleDateFormat(outFormat);
			formatedDate = out_sdf.format(d);
		} catch (ParseException e) {}
		return formatedDate;
	}
	
	/**
	 * Formats millis with a caller pattern; an invalid pattern throws IllegalArgumentException,
	 * which is caught, logged and yields an empty string.
	 */
	public static String getFormatedDate(long D_time, String format) {
		String formatedDate = "";
		try {
			Date date = new Date(D_time);
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			formatedDate = dateFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatedDate;

	}	
	
	/**
	 * Parses with a caller pattern in the default zone and returns epoch millis, or 0 on any
	 * failure, so a failure cannot be told apart from the epoch itself.
	 */
	public static long getFormatedDate(String D_time, String format) {
		long time = 0L;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date d = sdf.parse(D_time);
			Calendar calender = Calendar.getInstance();
			calender.setTime(d);
			time = calender.getTimeInMillis();
		}catch(Exception e){
			e.printStackTrace();
		}
		return time;
	}	
	
	/**
	 * A letters-only value is rejected outright; anything else passes when its length is 10 to 15
	 * inclusive, so "5551234567" passes and "555-123" fails on length.
	 */
	public static boolean isValidPhoneNo(String val) {
		boolean result = true;
		if (Pattern.matches("[a-zA-Z]+", val)) {
			result = false;
		} else {
			if (val.length() < 10 || val.length() > 15) {
				result = false;
			}
		}
		return result;
	}
	

	/**
	 * Both if/else branches sit under the null check, so a null button is ignored; otherwise the
	 * button shows only when showCityNo_bt is true, which is false by default.
	 */
	public static void setCityNumber(Button call_bt){
		if(call_bt!=null)
		if (showCityNo_bt)
			call_bt.setVisibility(View.VISIBLE);
		else
			call_bt.setVisibility(View.GONE);
	}
	
	/**
	 * The caller's visible flag can only hide the button: it shows only when both visible and
	 * showCityNo_bt are true.
	 */
	public static void setCityNumber(Button call_bt, boolean visible){
		if(call_bt!=null)
		if (showCityNo_bt&&visible)
			call_bt.setVisibility(View.VISIBLE);
		else
			call_bt.setVisibility(View.GONE);
	}

}
