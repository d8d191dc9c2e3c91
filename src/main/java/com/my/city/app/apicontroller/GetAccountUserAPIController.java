package com.my.city.app.apicontroller;

import com.my.city.app.beans.Account;

import org.json.JSONObject;

/**
 * The user's accounts: reads an account's basic part as the server sends it.
 */
public class GetAccountUserAPIController {

	/**
	 * A null object gives a blank Account.
	 */
	public static Account parseUBAccountJson(JSONObject json) {
		Account account = new Account();
		if (json != null) {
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
