/*
 * Fetches the city's data in one request and hands the raw reply to the application's response
 * parser. The reply counts as a success only when parse_CityData returns true, not by its response
 * code. On success the callback gets the whole JSON object.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

/**
 * Fetches all of the city's content in one call and stores it in the app's database.
 */
public class GetCityDataAPIController extends APIController<JsonObject> {

	public GetCityDataAPIController(Context context) {
		super(context);
	}

	public static GetCityDataAPIController getController(Context context) {
		return new GetCityDataAPIController(context);
	}

	public GetCityDataAPIController postData() {
		queryList();
		return this;
	}

	@Override
	public void queryList() {
		cancelWebService();
		resetRequestObject();
		addPart("city_id", Utils.city_UDID);
		addPart("api_version", "5.2");
		addPart("device_id", Constants.android_DeviceId);
		if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
			addPart("sessionkey", AppPreference.getInstance(context).getSessionId());
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getCityDataAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		// On a false result the failure carries response_message when present, else an empty
		// string.
		if (UILApplication.application.responseParser.parse_CityData(json))
			callback.postSuccess(json);
		else
			postCallbackFail(json.has("response_message") ? json.get("response_message").getAsString() : "");
	}
}
