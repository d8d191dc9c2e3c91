/*
 * Updates the signed-in user's profile, either name and phone or password. Two factories share
 * newRequest for the common parts, then add their own and start the call. On an OK reply the whole
 * response_data is stored as the user data in AppPreference before the server's message goes to
 * the callback. Any other reply fails with that message, which is empty when missing.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

/**
 * Saves the signed-in user's name and phone, or their new password; the user the server answers
 * is kept, and the callback gets the server's message.
 */
public class UpdateProfileAPIController extends APIController<JsonObject> {

	public UpdateProfileAPIController(Context context) {
		super(context);
	}

	public static UpdateProfileAPIController updateProfile(Context context, String firstName, String lastName, String phone) {
		UpdateProfileAPIController controller = newRequest(context);
		controller.addPart("first_name", firstName);
		controller.addPart("last_name", lastName);
		controller.addPart("phone", phone);
		controller.queryList();
		return controller;
	}

	public static UpdateProfileAPIController updatePassword(Context context, String currentPassword, String newPassword) {
		UpdateProfileAPIController controller = newRequest(context);
		controller.addPart("current_password", currentPassword);
		controller.addPart("new_password", newPassword);
		controller.queryList();
		return controller;
	}

	/**
	 * The session key is added without the signed-in check the other controllers make; the part
	 * holds whatever getSessionId returns.
	 */
	private static UpdateProfileAPIController newRequest(Context context) {
		UpdateProfileAPIController controller = new UpdateProfileAPIController(context);
		controller.addPart("city_id", Utils.city_UDID);
		controller.addPart("api_version", "5.2");
		controller.addPart("device_id", Constants.android_DeviceId);
		controller.addPart("session_key", AppPreference.getInstance(context).getSessionId());
		return controller;
	}

	@Override
	public void queryList() {
		cancelWebService();
		// queryList does not reset the request, so the parts from newRequest and the factory stay,
		// and a repeat call resends them.
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getUpdateProfileAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		String message = json.has("response_message") ? json.get("response_message").getAsString() : "";
		if (!WebServiceController.isOKEY(json)) {
			postCallbackFail(message);
			return;
		}
		AppPreference.getInstance(context).setUserData(json.get("response_data").toString());
		callback.postSuccess(message);
	}
}
