package com.my.city.app.apicontroller.apicaller;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * A report of an issue, with its file (the zipped photos) or without one.
 */
public interface RAIReportAPICaller {
	@Multipart
	@POST
	Call<JsonObject> reportAnIssue(@Url String url, @PartMap Map<String, RequestBody> parts, @Part MultipartBody.Part file);

	@Multipart
	@POST
	Call<JsonObject> reportAnIssue(@Url String url, @PartMap Map<String, RequestBody> parts);
}
