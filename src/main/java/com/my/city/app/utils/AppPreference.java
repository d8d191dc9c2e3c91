package com.my.city.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps between runs, in its SharedPreferences.
 */
public class AppPreference {

	private static AppPreference instance;
	private final SharedPreferences preferences;

	private AppPreference(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("mycity", Context.MODE_PRIVATE);
	}

	public static synchronized AppPreference getInstance(Context context) {
		if (instance == null)
			instance = new AppPreference(context);
		return instance;
	}
}
