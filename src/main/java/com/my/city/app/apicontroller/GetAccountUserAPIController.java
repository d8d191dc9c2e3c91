/*
 * Asks the server for the signed-in user's accounts and turns the reply into a map from kind to
 * list of Account. postData or queryList builds the request and starts the call. The reply arrives
 * in postSuccess, which checks the response code and parses the "UB" and "WA" arrays of
 * response_data. It then stores the map in AppPreference and hands it to the callback. Any failure
 * goes to postCallbackFail with the server's message or an empty one.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signed-in user's accounts by kind: utility accounts under "UB", waste addresses under "WA".
 * They are kept in AppPreference for when the server can't be reached.
 */
public class GetAccountUserAPIController extends APIController<JsonObject> {

	public GetAccountUserAPIController(Context context) {
		super(context);
	}

	public static GetAccountUserAPIController newInstance(Context context) {
		return new GetAccountUserAPIController(context);
	}

	public GetAccountUserAPIController postData() {
		queryList();
		return this;
	}

	@Override
	public void queryList() {
		// Parts are added only after resetRequestObject. The session key is sent only when session
		// data exists and the user is signed in, and the started call is kept in service.
		cancelWebService();
		resetRequestObject();
		addPart("city_id", Utils.city_UDID);
		addPart("api_version", "5.2");
		addPart("device_id", Constants.android_DeviceId);
		if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
			addPart("session_key", AppPreference.getInstance(context).getSessionId());
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getUserAccountsAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		if (!WebServiceController.isOKEY(json)) {
			postCallbackFail(json.has("response_message") ? json.get("response_message").getAsString() : "");
			return;
		}
		HashMap<String, ArrayList<Account>> accounts = new HashMap<>();
		try {
			// Both kinds are always put in, so the map holds exactly the keys UB and WA, each with
			// a possibly empty list. Items of both kinds go through parseUBAccountJson, and
			// latitude and longitude default to 0 when absent.
			for (String type : new String[]{"UB", "WA"}) {
				accounts.put(type, new ArrayList<Account>());
				for (JsonElement e : json.getAsJsonObject("response_data").getAsJsonArray(type)) {
					JSONObject item = new JSONObject(e.toString());
					Account account = parseUBAccountJson(item);
					account.setWasteLocationLat(item.optDouble("latitude", 0));
					account.setWasteLocationLng(item.optDouble("longitude", 0));
					accounts.get(type).add(account);
				}
			}
		} catch (JSONException e) {
			// One unreadable item fails the whole reply: nothing is stored and no partial map is
			// passed on.
			postCallbackFail("");
			return;
		}
		// Stored before the callback runs, so code in the callback that reads AppPreference
		// already sees the new accounts.
		AppPreference.getInstance(context).setUserAccounts(accounts);
		callback.postSuccess(accounts);
	}

	/**
	 * A null object gives a blank Account.
	 */
	public static Account parseUBAccountJson(JSONObject json) {
		Account account = new Account();
		if (json != null) {
			// optString gives an empty string for a missing key, so absent fields become "" rather
			// than null.
			account.setAccountNumber(json.optString("account_number"));
			account.setAccountType(json.optString("account_type"));
			account.setDisplayName(json.optString("display_name"));
			account.setServiceAddress(json.optString("service_address"));
			account.setServiceAddressCity(json.optString("service_city"));
			account.setServiceAddressState(json.optString("service_state"));
			account.setServiceAddressZip(json.optString("service_zip"));
		}
		return account;
	}
}
