/*
 * Sends either a vote on an opinion or a new opinion, chosen by the factory used: rate sets the
 * rating flag, and submit leaves it false. The flag then picks the caller method and URL in
 * queryList and the shape of the answer in postSuccess. A vote passes response_data as a
 * JsonObject, and a submission passes the response message. Both share the city, API version,
 * device, menu and session parts.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

/**
 * Rates an opinion (like or dislike) or submits a new one. A rating answers the opinion's new
 * counts; a submission the server's message.
 */
public class OpinionAPIController extends APIController<JsonObject> {

	/**
	 * Set only by rate, before queryList runs, so it is already in place when the call is chosen.
	 */
	private boolean rating;

	public OpinionAPIController(Context context) {
		super(context);
	}

	public static OpinionAPIController rate(Context context, String opinionId, boolean like) {
		OpinionAPIController controller = new OpinionAPIController(context);
		controller.rating = true;
		controller.addCommonParts();
		controller.addPart("opinion_id", opinionId);
		controller.addPart("vote", like ? "like" : "dislike");
		controller.queryList();
		return controller;
	}

	public static OpinionAPIController submit(Context context, String title, String description, String endDate) {
		OpinionAPIController controller = new OpinionAPIController(context);
		controller.addCommonParts();
		controller.addPart("title", title);
		controller.addPart("description", description);
		controller.addPart("end_date", endDate);
		controller.queryList();
		return controller;
	}

	/**
	 * Runs after the constructor, so context is set. The session goes as sessionkey, and only when
	 * session data exists and the user is signed in.
	 */
	private void addCommonParts() {
		addPart("city_id", Utils.city_UDID);
		addPart("api_version", "5.2");
		addPart("device_id", Constants.android_DeviceId);
		addPart("menu_id", Constants.ITEM_MENU_ID);
		if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
			addPart("sessionkey", AppPreference.getInstance(context).getSessionId());
	}

	@Override
	public void queryList() {
		cancelWebService();
		service = rating
				? WebServiceController.getInstance(context).createOpinionAPICaller().rateOpinion(APIConstant.getRateOpinionAPI(), createRequest())
				: WebServiceController.getInstance(context).createOpinionAPICaller().submitOpinion(APIConstant.getSubmitOpinionAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		if (!WebServiceController.isOKEY(json))
			postCallbackFail(json.has("response_message") ? json.get("response_message").getAsString() : "");
		else if (rating)
			callback.postSuccess(json.getAsJsonObject("response_data"));
		else
			callback.postSuccess(json.get("response_message").getAsString());
	}
}
