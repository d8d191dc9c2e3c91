/*
 * Declares the address lookups. Each posts its multipart parts to a path relative to the base URL
 * of the Retrofit instance that creates it.
 */
package com.my.city.app.apicontroller.apicaller;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * The city's address service, at fixed paths under the server's URL.
 */
public interface GeoCoderAPICaller {
	/**
	 * The path comes from the constant, so no URL is passed per call, unlike MainAPICaller.
	 */
	@Multipart
	@POST(APIConstant.ADDRESS_SUGGEST)
	Call<JsonObject> addressSuggest(@PartMap Map<String, RequestBody> parts);

	@Multipart
	@POST(APIConstant.ADDRESS_BY_ID)
	Call<JsonObject> addressById(@PartMap Map<String, RequestBody> parts);

	@Multipart
	@POST(APIConstant.GEOCODE)
	Call<JsonObject> geocode(@PartMap Map<String, RequestBody> parts);

	@Multipart
	@POST(APIConstant.REVERSE_GEOCODE)
	Call<JsonObject> reverseGeocode(@PartMap Map<String, RequestBody> parts);

	@Multipart
	@POST(APIConstant.WASTE_ADDRESS_SUGGEST)
	Call<JsonObject> wasteAddressSuggest(@PartMap Map<String, RequestBody> parts);
}
