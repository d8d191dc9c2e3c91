/*
 * Signs in with e-mail and password. The static postData builds the request parts and starts the
 * call. On an OK reply postSuccess stores the session key and the user object from response_data
 * in AppPreference, then passes the server's message to the callback. Any other reply fails with
 * that message.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

/**
 * Signs the user in by e-mail and password; the session the server gives is kept, and the
 * callback gets the server's message.
 */
public class LoginAPIController extends APIController<JsonObject> {

	public LoginAPIController(Context context) {
		super(context);
	}

	public static LoginAPIController postData(Context context, String email, String password) {
		LoginAPIController controller = new LoginAPIController(context);
		controller.addPart("city_id", Utils.city_UDID);
		controller.addPart("api_version", "5.2");
		controller.addPart("device_id", Constants.android_DeviceId);
		controller.addPart("email", email);
		controller.addPart("password", password);
		controller.queryList();
		return controller;
	}

	@Override
	public void queryList() {
		// No resetRequestObject here: the parts postData added just before form the request.
		// Calling queryList again resends the same credentials.
		cancelWebService();
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getLoginAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		// Read before the check so both paths use the same message, which is empty when the reply
		// has none.
		String message = json.has("response_message") ? json.get("response_message").getAsString() : "";
		if (!WebServiceController.isOKEY(json)) {
			postCallbackFail(message);
			return;
		}
		AppPreference.getInstance(context).setSessionData(json.getAsJsonObject("response_data").get("session_key").getAsString());
		AppPreference.getInstance(context).setUserData(json.getAsJsonObject("response_data").get("user").toString());
		callback.postSuccess(message);
	}
}
