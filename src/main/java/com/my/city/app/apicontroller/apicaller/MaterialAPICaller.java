/*
 * Retrofit interface whose requests each post a multipart form to a URL given at call time;
 * nothing is sent until the returned Call is executed or enqueued.
 */
package com.my.city.app.apicontroller.apicaller;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * The waste wiki: material list, a material, and a suggested name.
 */
public interface MaterialAPICaller {
	/**
	 * Each map key becomes a part name, with its RequestBody as that part's content.
	 */
	@Multipart
	@POST
	Call<JsonObject> getMaterialList(@Url String url, @PartMap Map<String, RequestBody> parts);

	@Multipart
	@POST
	Call<JsonObject> getMaterialDetail(@Url String url, @PartMap Map<String, RequestBody> parts);

	@Multipart
	@POST
	Call<JsonObject> submitSuggestedMaterial(@Url String url, @PartMap Map<String, RequestBody> parts);
}
