/*
 * Sends one overnight-parking request. The caller's form is filled with the city, menu, device,
 * API version and, when signed in, the session. It is then sent whole as the JSON text of a single
 * onp_request part. postSuccess passes response_message to the callback on an OK reply and fails
 * with it otherwise.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an overnight-parking request of the signed-in user; answers the server's message.
 */
public class SubmitONPRequestAPIController extends APIController<JsonObject> {

	public SubmitONPRequestAPIController(Context context) {
		super(context);
	}

	/**
	 * form holds the request's fields; the city, device and session are added here.
	 */
	public static SubmitONPRequestAPIController postData(Context context, JSONObject form) throws JSONException {
		SubmitONPRequestAPIController controller = new SubmitONPRequestAPIController(context);
		// put changes the caller's JSONObject in place and replaces any value already under the
		// same key, so a form reused later still carries these fields.
		form.put("city_id", Utils.city_UDID);
		form.put("menu_id", Constants.parent_id);
		form.put("deviceuid", Constants.android_DeviceId);
		form.put("api_version", "5.2");
		if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
			form.put("sessionkey", AppPreference.getInstance(context).getSessionId());
		controller.addPart("onp_request", form.toString());
		controller.queryList();
		return controller;
	}

	@Override
	public void queryList() {
		cancelWebService();
		// The submit URL goes through the ONP caller's getMyONPRequest method.
		service = WebServiceController.getInstance(context).createONPAPICaller().getMyONPRequest(APIConstant.getOnpSubmitAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		String message = json.has("response_message") ? json.get("response_message").getAsString() : "";
		if (WebServiceController.isOKEY(json))
			callback.postSuccess(message);
		else
			postCallbackFail(message);
	}
}
