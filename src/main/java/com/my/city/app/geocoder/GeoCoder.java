/*
 * Declares the address lookups: from a point, from text suggestions, from an address, and from a
 * result's id. Each answers through a MapRequestCallback. The config holds the values sent with
 * each request.
 */
package com.my.city.app.geocoder;

import java.util.ArrayList;

public interface GeoCoder {
	void geocode(Double latitude, Double longitude, MapRequestCallback<GeoResult> callback);

	void getAddressSuggestion(String addressLine, MapRequestCallback<ArrayList<GeoResult>> callback);

	void reverseGeocode(String address, MapRequestCallback<GeoResult> callback);

	void addressById(GeoResult geoResult, MapRequestCallback<GeoResult> callback);

	APIRequestConfig getAPIRequestConfig();

	void setAPIRequestConfig(APIRequestConfig config);
}
