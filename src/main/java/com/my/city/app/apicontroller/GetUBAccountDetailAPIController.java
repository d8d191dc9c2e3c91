package com.my.city.app.apicontroller;

import com.my.city.app.utilitybilling.model.AccountFinancial;

import org.json.JSONObject;

/**
 * A utility-billing account's details: reads its financial part as the server sends it.
 */
public class GetUBAccountDetailAPIController {

	/**
	 * A null object gives null: the account has no financial part.
	 */
	public static AccountFinancial parseAccountFinancialJsonObject(JSONObject json) {
		if (json == null)
			return null;
		AccountFinancial financial = new AccountFinancial();
		financial.setBalance(json.optDouble("balance", 0));
		return financial;
	}
}
