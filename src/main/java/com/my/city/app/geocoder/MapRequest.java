/*
 * Builds the request config once from app state and hands each lookup to a DefaultGeoCoder of the
 * chosen service type. The four lookup methods forward their arguments and callback unchanged. The
 * static helpers wrap the network check and error logging for callers.
 */
package com.my.city.app.geocoder;

import android.content.Context;

import com.my.city.app.Print;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

/**
 * The address lookups a page makes, through the DefaultGeoCoder of the given service type.
 */
public class MapRequest {

	private final GeoCoder geoCoder;

	public MapRequest(Context context, GeoServiceType geoServiceType) {
		APIRequestConfig config = new APIRequestConfig();
		config.cityID = Utils.city_UDID;
		// The same API version string is sent with every request from this object.
		config.apiVersion = "5.2";
		config.deviceId = Constants.android_DeviceId;
		config.menuId = Constants.ITEM_MENU_ID;
		AppPreference preference = AppPreference.getInstance(context);
		// The session id is set only when session data exists and the user is logged in; otherwise
		// it is null, and the controllers then leave out the sessionkey part.
		config.sessionId = preference.hasSessionData() && preference.isUserLogin() ? preference.getSessionId() : null;
		// The config is fixed here, so a login after construction is seen only by a new
		// MapRequest.
		geoCoder = new DefaultGeoCoder(context, geoServiceType, config);
	}

	public static boolean isOnline(Context context) {
		return Tools.isNetworkConnectionAvailable(context);
	}

	public static void log(Exception e) {
		Print.log(e);
	}

	public void geocode(Double latitude, Double longitude, MapRequestCallback<GeoResult> callback) {
		geoCoder.geocode(latitude, longitude, callback);
	}

	public void getAddressSuggestion(String addressLine, MapRequestCallback<ArrayList<GeoResult>> callback) {
		geoCoder.getAddressSuggestion(addressLine, callback);
	}

	public void reverseGeocode(String address, MapRequestCallback<GeoResult> callback) {
		geoCoder.reverseGeocode(address, callback);
	}

	public void addressById(GeoResult geoResult, MapRequestCallback<GeoResult> callback) {
		geoCoder.addressById(geoResult, callback);
	}
}
