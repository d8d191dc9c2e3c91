/*
 * Thin wrappers over android.util.Log: exceptions go out at error level with their stack trace,
 * plain messages at debug level. String.valueOf turns a null message or exception into the text
 * "null" before it is logged.
 */
package com.my.city.app;

import android.util.Log;

/**
 * The app's logger: every message goes to logcat under the app's tag or the caller's.
 */
public class Print {

	private static final String TAG = "MyCity";

	public static void log(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void printMessage(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void printMessage(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void printMessage(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void printMessage(String tag, String msg, Exception e) {
		Log.e(tag, String.valueOf(msg), e);
	}

	public static void logMint(String tag, Exception e) {
		Log.e(tag, String.valueOf(e), e);
	}

	public static void logMint(String tag, String msg, Exception e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
