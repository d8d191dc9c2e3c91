package com.my.city.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.Commender;
import com.my.city.app.utilitybilling.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the app keeps between runs, in its SharedPreferences.
 */
public class AppPreference {

	private static AppPreference instance;
	private final SharedPreferences preferences;
	private final Context context;

	private AppPreference(Context context) {
		this.context = context.getApplicationContext();
		preferences = context.getApplicationContext().getSharedPreferences("mycity", Context.MODE_PRIVATE);
	}

	public static synchronized AppPreference getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new AppPreference(context);
		return instance;
	}

	/**
	 * Keeps the session the server gave at sign-in: the user is signed in from now on.
	 */
	public void setSessionData(String sessionId) {
		preferences.edit().putString("session_id", sessionId).putBoolean("user_login", true).apply();
	}

	/**
	 * The picture behind the business and category grids; "" when the city has none.
	 */
	public String getBusinessCategoryBg() {
		return preferences.getString("business_category_bg", "");
	}

	public void setBusinessCategoryBg(String url) {
		preferences.edit().putString("business_category_bg", url).apply();
	}

	/**
	 * Where the user was last seen; 0,0 when not known.
	 */
	public LatLng getUserLastLocation() {
		return new LatLng(preferences.getFloat("last_latitude", 0), preferences.getFloat("last_longitude", 0));
	}

	public void saveUserLastLocation(double latitude, double longitude) {
		preferences.edit().putFloat("last_latitude", (float) latitude).putFloat("last_longitude", (float) longitude).apply();
	}

	/** Whether answers are kept for when there is no network (a city setting). */
	public boolean isOfflineStoringEnable() {
		return preferences.getBoolean("offline_storing", false);
	}

	public void setOfflineStoringEnable(boolean enable) {
		preferences.edit().putBoolean("offline_storing", enable).apply();
	}

	/**
	 * Keeps the overnight-parking form: dates (joined by "|"), plate, make, model and colour
	 * (each its list position, -7 for one typed by hand, and its name), state and VIN.
	 */
	public void saveONPFormData(String dates, String plate, int makePos, String make, int modelPos, String model,
			int colorPos, String color, int statePos, String state, String vin) {
		String[] form = {dates, plate, "" + makePos, make, "" + modelPos, model, "" + colorPos, color, "" + statePos, state, vin};
		preferences.edit().putString("onp_form", new JSONArray(Arrays.asList(form)).toString()).apply();
	}

	/** The 11 fields of the kept form, or null when none is kept. */
	public String[] getONPFormData() {
		try {
			JSONArray form = new JSONArray(preferences.getString("onp_form", "[]"));
			if (form.length() == 0)
				return null;
			String[] data = new String[form.length()];
			for (int i = 0; i < data.length; i++)
				data[i] = form.getString(i);
			return data;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The report's location as last given: use-my-location, street, (unused), pole number,
	 * latitude, longitude, city, state, zip; "0" for the point when none is kept.
	 */
	public String[] getRAILocationDATA() {
		String[] data = {"false", "", "", "", "0", "0", "", "", ""};
		try {
			JSONArray kept = new JSONArray(preferences.getString("rai_location", "[]"));
			for (int i = 0; i < kept.length() && i < data.length; i++)
				data[i] = kept.getString(i);
		} catch (JSONException e) {
			// nothing kept
		}
		return data;
	}

	public void saveLocation(boolean useMyLocation, String street, String unused, String pole, String latitude, String longitude,
			String city, String state, String zip) {
		String[] data = {"" + useMyLocation, street, unused, pole, latitude, longitude, city, state, zip};
		preferences.edit().putString("rai_location", new JSONArray(Arrays.asList(data)).toString()).apply();
	}

	/** 1 once the city's zone (KML) has been downloaded since the app started, else 0. */
	public int getNewKmlFile() {
		return preferences.getInt("new_kml_file", 0);
	}

	public void setNewKmlFile() {
		preferences.edit().putInt("new_kml_file", 1).apply();
	}

	public UserInfo getUserData() {
		return new Gson().fromJson(preferences.getString("user_data", "{}"), UserInfo.class);
	}

	public void setUserData(String userJson) {
		preferences.edit().putString("user_data", userJson).apply();
	}

	/** The user's waste address, kept as an account; null when none is kept. */
	public Account getCacheWasteAccount() {
		String json = preferences.getString("waste_account", null);
		return json == null ? null : new Gson().fromJson(json, Account.class);
	}

	public void setCacheWasteAccount(Account account) {
		preferences.edit().putString("waste_account", new Gson().toJson(account)).apply();
	}

	/** The kinds of account the user may still link ("UB", "WA"); a copy the caller may change. */
	public Set<String> getMultipleAccountLinkingOptions() {
		Set<String> options = new HashSet<>(Arrays.asList("UB", "WA"));
		if (getCacheWasteAccount() != null)
			options.remove("WA");
		return options;
	}

	/** The user's accounts as last loaded, by kind ("UB", "WA"), for when the server can't be reached. */
	public void setUserAccounts(Map<String, ArrayList<Account>> accounts) {
		preferences.edit().putString("user_accounts", new Gson().toJson(accounts)).apply();
	}

	public ArrayList<Account> getUBAccounts() {
		return getUserAccounts("UB");
	}

	public ArrayList<Account> getWasteAccounts() {
		return getUserAccounts("WA");
	}

	private ArrayList<Account> getUserAccounts(String type) {
		Map<String, ArrayList<Account>> accounts = new Gson().fromJson(preferences.getString("user_accounts", "{}"),
				new TypeToken<Map<String, ArrayList<Account>>>() {}.getType());
		return accounts.containsKey(type) ? accounts.get(type) : new ArrayList<Account>();
	}

	/** The officer's commender, as last given in a report. */
	public Commender getCommander() {
		return new Gson().fromJson(preferences.getString("commender", "{}"), Commender.class);
	}

	public void setCommander(Commender commender) {
		preferences.edit().putString("commender", new Gson().toJson(commender)).apply();
	}

	/**
	 * The report's vehicle at index: plate, make position and name, model position and name,
	 * colour position and name; "-1" positions when none is kept.
	 */
	public String[] getRAIVehicleData(int index) {
		String[] data = {"", "-1", "", "-1", "", "-1", ""};
		try {
			JSONArray kept = new JSONArray(preferences.getString("rai_vehicle_" + index, "[]"));
			for (int i = 0; i < kept.length() && i < data.length; i++)
				data[i] = kept.getString(i);
		} catch (JSONException e) {
			// nothing kept
		}
		return data;
	}

	public void saveVehicleData(int index, String plate, int makePos, String make, int modelPos, String model, int colorPos, String color) {
		String[] data = {plate, "" + makePos, make, "" + modelPos, model, "" + colorPos, color};
		preferences.edit().putString("rai_vehicle_" + index, new JSONArray(Arrays.asList(data)).toString()).apply();
	}

	/** The id of the city whose app this is. */
	public String getCityId() {
		return preferences.getString("city_id", Utils.city_UDID);
	}

	public void setCityId(String cityId) {
		preferences.edit().putString("city_id", cityId).apply();
	}

	/** Whether the user has seen how to rate an opinion. */
	public boolean isOpinionTutorialShown() {
		return preferences.getBoolean("opinion_tutorial_shown", false);
	}

	public void setOpinionTutorialShown() {
		preferences.edit().putBoolean("opinion_tutorial_shown", true).apply();
	}

	public boolean isUserLogin() {
		return preferences.getBoolean("user_login", false);
	}

	public boolean hasSessionData() {
		return getSessionId().length() > 0;
	}

	public String getSessionId() {
		return preferences.getString("session_id", "");
	}

	public boolean isHasWebLoginSession() {
		return getWebLoginSession().length() > 0;
	}

	public String getWebLoginSession() {
		return preferences.getString("web_login_session", "");
	}
}
