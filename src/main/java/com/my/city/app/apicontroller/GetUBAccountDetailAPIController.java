/*
 * Fetches one utility-billing account's balance and transactions by account number. The Gson
 * reply's response_data is copied by its text into an org.json object and handed to
 * parseAccountFinancialJsonObject. That method is public and static, so other code can parse the
 * same shape. The resulting AccountFinancial goes to the callback. A response code other than 1
 * fails with the server's message, and a JSONException fails with an empty one.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.AccountFinancial;
import com.my.city.app.utilitybilling.model.UBAccountTransaction;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A utility-billing account's details: its balance and its bills and payments.
 */
public class GetUBAccountDetailAPIController extends APIController<JsonObject> {

	private String accountNumber;

	public GetUBAccountDetailAPIController(Context context) {
		super(context);
	}

	public static GetUBAccountDetailAPIController newInstance(Context context) {
		return new GetUBAccountDetailAPIController(context);
	}

	public GetUBAccountDetailAPIController postData(String accountNumber) {
		this.accountNumber = accountNumber;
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
		addPart("account_number", accountNumber);
		if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
			addPart("session_key", AppPreference.getInstance(context).getSessionId());
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getUBAccountDetailAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		try {
			if (WebServiceController.isOKEY(json))
				callback.postSuccess(parseAccountFinancialJsonObject(new JSONObject(json.getAsJsonObject("response_data").toString())));
			else
				postCallbackFail(json.has("response_message") ? json.get("response_message").getAsString() : "");
		} catch (JSONException e) {
			postCallbackFail("");
		}
	}

	/**
	 * A null object gives null: the account has no financial part.
	 */
	public static AccountFinancial parseAccountFinancialJsonObject(JSONObject json) {
		if (json == null)
			return null;
		AccountFinancial financial = new AccountFinancial();
		// A missing or non-numeric balance reads as 0.
		financial.setBalance(json.optDouble("balance", 0));
		JSONArray transactions = json.optJSONArray("transactions");
		// Locale.US keeps the parsing of digits and separators independent of the device locale.
		// The formatter is local to this call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// A missing transactions array leaves the list empty. The null check sits in the loop
		// condition, so it is tested before length().
		for (int i = 0; transactions != null && i < transactions.length(); i++) {
			JSONObject t = transactions.optJSONObject(i);
			UBAccountTransaction transaction = new UBAccountTransaction();
			transaction.setTransactionId(t.optString("transaction_id"));
			transaction.setAccountNumber(t.optString("account_number"));
			transaction.setDescription(t.optString("description"));
			transaction.setAmount(t.optDouble("amount", 0));
			try {
				// parse(String) reads only from the start of the text, so trailing text after the
				// day, such as a time, is ignored.
				transaction.setTransactionDate(day.parse(t.optString("date")));
			} catch (ParseException e) {
				// no date: the transaction stays at its default date
			}
			financial.getTransactions().add(transaction);
		}
		return financial;
	}
}
