/*
 * Retrofit interface for opinions: fetching them, rating one and submitting one, each as a
 * multipart POST to a URL passed in at call time.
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

public interface OpinionAPICaller {
	/**
	 * Each map key becomes a part name, and its RequestBody becomes that part's content.
	 */
	@Multipart
	@POST
	Call<JsonObject> getOpinions(@Url String url, @PartMap Map<String, RequestBody> parts);

	@Multipart
	@POST
	Call<JsonObject> rateOpinion(@Url String url, @PartMap Map<String, RequestBody> parts);

	@Multipart
	@POST
	Call<JsonObject> submitOpinion(@Url String url, @PartMap Map<String, RequestBody> parts);
}
