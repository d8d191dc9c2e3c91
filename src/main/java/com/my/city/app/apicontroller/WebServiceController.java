/*
 * Holds one Retrofit instance for the server URL that APIConstant returns and hands out caller
 * interfaces built from it. Each create or get method returns a new Retrofit proxy over that same
 * instance. getInstance rebuilds the instance whenever the configured server URL differs from the
 * one it was built with. isOKEY is the response-code test the controllers apply to a reply.
 * createMaterialListRequestBody builds multipart parts for the material list.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.apicontroller.apicaller.BusinessAPICaller;
import com.my.city.app.apicontroller.apicaller.GeoCoderAPICaller;
import com.my.city.app.apicontroller.apicaller.MainAPICaller;
import com.my.city.app.apicontroller.apicaller.MaterialAPICaller;
import com.my.city.app.apicontroller.apicaller.ONPAPICaller;
import com.my.city.app.apicontroller.apicaller.OpinionAPICaller;
import com.my.city.app.apicontroller.apicaller.RAIReportAPICaller;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit callers for the server that APIConstant names. Answers are handed over on
 * the main thread.
 */
public class WebServiceController {

	private static WebServiceController instance;
	private final Retrofit retrofit;
	private final String serverURL;

	private WebServiceController(String serverURL) {
		this.serverURL = serverURL;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// Retrofit requires the base URL to end with "/". Callbacks are posted to the main
		// looper's handler, so controller code that touches views runs on the main thread.
		retrofit = new Retrofit.Builder()
				.baseUrl(serverURL)
				.addConverterFactory(GsonConverterFactory.create())
				.callbackExecutor(mainHandler::post)
				.build();
	}

	public static synchronized WebServiceController getInstance(Context context) {
		String serverURL = APIConstant.getServerURL();
		// Synchronized so two threads cannot build two instances at once. Comparing URLs means a
		// changed server setting takes effect on the next call.
		if (instance == null || !instance.serverURL.equals(serverURL))
			instance = new WebServiceController(serverURL);
		return instance;
	}

	/**
	 * A reply is OK when its response_code is 1.
	 */
	public static boolean isOKEY(JsonObject obj) {
		try {
			// Any exception gives false, e.g. a response_code of "abc" or an object. "1" as text
			// parses to 1 and passes; 0 or a missing code fails.
			return obj != null && obj.has("response_code") && obj.get("response_code").getAsInt() == 1;
		} catch (Exception e) {
			return false;
		}
	}

	public static HashMap<String, RequestBody> createMaterialListRequestBody(int index, String menuId, String searchText) {
		HashMap<String, RequestBody> params = new HashMap<>();
		// Each value becomes its own part typed multipart/form-data, named by its map key.
		// String.valueOf turns a null menuId into the text "null".
		MediaType type = MediaType.parse("multipart/form-data");
		params.put("city_id", RequestBody.create(type, Utils.city_UDID));
		params.put("api_version", RequestBody.create(type, "5.2"));
		params.put("device_id", RequestBody.create(type, Constants.android_DeviceId));
		params.put("menu_id", RequestBody.create(type, String.valueOf(menuId)));
		params.put("index", RequestBody.create(type, String.valueOf(index)));
		params.put("searchText", RequestBody.create(type, searchText));
		return params;
	}

	public MaterialAPICaller createMaterialAPICaller() {
		return retrofit.create(MaterialAPICaller.class);
	}

	public ONPAPICaller createONPAPICaller() {
		return retrofit.create(ONPAPICaller.class);
	}

	public OpinionAPICaller createOpinionAPICaller() {
		return retrofit.create(OpinionAPICaller.class);
	}

	public MainAPICaller createGetMainAPICaller() {
		return retrofit.create(MainAPICaller.class);
	}

	public RAIReportAPICaller createRAIAPICaller() {
		return retrofit.create(RAIReportAPICaller.class);
	}

	public BusinessAPICaller createBusinessAPICaller() {
		return retrofit.create(BusinessAPICaller.class);
	}

	public GeoCoderAPICaller getGeoCoderAPI() {
		return retrofit.create(GeoCoderAPICaller.class);
	}
}
