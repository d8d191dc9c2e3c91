/*
 * Builds every endpoint URL by appending a fixed path to the server URL read from the
 * application's string resources, so changing that one resource moves all calls. The getters are
 * evaluated on each call, so there is no cached URL to refresh. The geocoder paths are relative
 * constants instead, because they appear inside Retrofit annotations.
 */
package com.my.city.app.apicontroller.apicaller;

import com.my.city.app.R;
import com.my.city.app.utils.UILApplication;

/**
 * The server's URLs, built from the server setting (R.string.server_url).
 */
public class APIConstant {

	/**
	 * Annotation values must be compile-time constants, so these paths cannot use getServerURL.
	 * Retrofit resolves them against the base URL given to WebServiceController.
	 */
	public static final String ADDRESS_SUGGEST = "geocoder/address_suggest";
	public static final String ADDRESS_BY_ID = "geocoder/address_by_id";
	public static final String GEOCODE = "geocoder/geocode";
	public static final String REVERSE_GEOCODE = "geocoder/reverse_geocode";
	public static final String WASTE_ADDRESS_SUGGEST = "geocoder/waste_address_suggest";

	public static String getServerURL() {
		// Needs UILApplication.application to be set before any request. The value must end with
		// "/" because the getters append paths with no leading slash, e.g. a server URL ending in
		// "api/" gives "api/city/data".
		return UILApplication.application.getString(R.string.server_url);
	}

	public static String getCityDataAPI() {
		// Passed as @Url, an absolute URL like this replaces Retrofit's base URL for that call.
		return getServerURL() + "city/data";
	}

	public static String getMaterialListAPI() {
		return getServerURL() + "waste/material_list";
	}

	public static String getMaterialDetailAPI() {
		return getServerURL() + "waste/material_detail";
	}

	public static String getSubmitMaterialSuggestedNameAPI() {
		return getServerURL() + "waste/suggest_material";
	}

	public static String getSaveWasteAddressAPI() {
		return getServerURL() + "waste/save_address";
	}

	public static String getSaveWasteNotificationAPI() {
		return getServerURL() + "waste/save_notification";
	}

	public static String getOnpMyRequestAPI() {
		return getServerURL() + "onp/my_requests";
	}

	public static String getUserAccountsAPI() {
		return getServerURL() + "billing/accounts";
	}

	public static String getUBAccountDetailAPI() {
		return getServerURL() + "billing/account_detail";
	}

	public static String getBillPdfAPI() {
		return getServerURL() + "billing/bill_pdf";
	}

	public static String getReportedIssuesAPI() {
		return getServerURL() + "rai/list";
	}

	public static String getNearestIssueAPI() {
		return getServerURL() + "rai/nearest";
	}

	public static String getDeleteAccountAPI() {
		return getServerURL() + "account/delete";
	}

	public static String getOnpSubmitAPI() {
		return getServerURL() + "onp/submit";
	}

	public static String getLoginAPI() {
		return getServerURL() + "user/login";
	}

	public static String getUpdateProfileAPI() {
		return getServerURL() + "user/update";
	}

	public static String getOpinionListAPI() {
		return getServerURL() + "opinion/list";
	}

	public static String getNotificationListAPI() {
		return getServerURL() + "notification/list";
	}

	public static String getRateOpinionAPI() {
		return getServerURL() + "opinion/rate";
	}

	public static String getSubmitOpinionAPI() {
		return getServerURL() + "opinion/submit";
	}

	public static String getPaymentMethodsAPI() {
		return getServerURL() + "billing/payment_methods";
	}

	public static String getPaymentMethodUrlAPI() {
		return getServerURL() + "billing/payment_method_url";
	}

	public static String getRegisterExistingUBAccountAPI() {
		return getServerURL() + "billing/register_account";
	}

	public static String getReportAndIssueAPI() {
		return getServerURL() + "rai/report";
	}

	public static String getSubmitAccountAPI() {
		return getServerURL() + "account/submit";
	}

	public static String getSubmitBuzzFeedbackUrl() {
		return getServerURL() + "business/feedback";
	}
}
