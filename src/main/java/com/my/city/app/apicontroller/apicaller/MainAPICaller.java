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
 * Requests whose parts carry their data (most as one POST_JSON part) to the URL given.
 */
public interface MainAPICaller {
	@Multipart
	@POST
	Call<JsonObject> callURL(@Url String url, @PartMap Map<String, RequestBody> parts);

	@Multipart
	@POST
	Call<JsonObject> getMain(@Url String url, @PartMap Map<String, RequestBody> parts);
}
