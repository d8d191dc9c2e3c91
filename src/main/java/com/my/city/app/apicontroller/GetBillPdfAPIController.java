/*
 * Requests the PDF address of one bill, named by the transaction id given to postData, and passes
 * the pdf_url string of response_data to the callback. The id is kept in a field so queryList can
 * rebuild the same request. A reply whose response code is not 1 fails with the server's message
 * or an empty one.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

/**
 * The address of a bill's PDF.
 */
public class GetBillPdfAPIController extends APIController<JsonObject> {

	private String transactionId;

	public GetBillPdfAPIController(Context context) {
		super(context);
	}

	public static GetBillPdfAPIController newInstance(Context context) {
		return new GetBillPdfAPIController(context);
	}

	public GetBillPdfAPIController postData(String transactionId) {
		this.transactionId = transactionId;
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
		// Sends the id stored by the last postData.
		addPart("transaction_id", transactionId);
		if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
			addPart("session_key", AppPreference.getInstance(context).getSessionId());
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getBillPdfAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		if (WebServiceController.isOKEY(json))
			callback.postSuccess(json.getAsJsonObject("response_data").get("pdf_url").getAsString());
		else
			postCallbackFail(json.has("response_message") ? json.get("response_message").getAsString() : "");
	}
}
