/*
 * Builds a multipart delete-account request from the account type and identifier, plus city, API
 * version and device id. The session key is added only for a logged-in user with session data.
 * postData stores the arguments and builds the call, and startWebService must follow to send it.
 * Each getController gives a fresh controller.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

/**
 * Removes one of the signed-in user's accounts; answers the server's message.
 */
public class DeleteUserAccountAPIController extends APIController<JsonObject> {

	private String accountType, accountIdentifier;

	public DeleteUserAccountAPIController(Context context) {
		super(context);
	}

	public static DeleteUserAccountAPIController getController(Context context) {
		return new DeleteUserAccountAPIController(context);
	}

	public DeleteUserAccountAPIController postData(String accountType, String accountIdentifier) {
		this.accountType = accountType;
		this.accountIdentifier = accountIdentifier;
		queryList();
		return this;
	}

	@Override
	public void queryList() {
		// Cancels any call in flight and clears old parts, so the new request starts empty.
		cancelWebService();
		resetRequestObject();
		addPart("city_id", Utils.city_UDID);
		addPart("api_version", "5.2");
		addPart("device_id", Constants.android_DeviceId);
		addPart("account_type", accountType);
		addPart("account_identifier", accountIdentifier);
		if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
			addPart("session_key", AppPreference.getInstance(context).getSessionId());
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getDeleteAccountAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		// A missing response_message becomes an empty string.
		String message = json.has("response_message") ? json.get("response_message").getAsString() : "";
		// A callback must be set before the answer arrives, because success calls it directly.
		if (WebServiceController.isOKEY(json))
			callback.postSuccess(message);
		else
			postCallbackFail(message);
	}
}
