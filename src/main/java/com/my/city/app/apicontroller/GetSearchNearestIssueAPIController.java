/*
 * Lists the issues already reported for a category within a menu. postData stores both ids and
 * starts the request. postSuccess turns each element of response_data into a NearestIssue built
 * from an org.json copy of that element. A reply whose response code is not 1 fails with the
 * server's message or an empty one.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.NearestIssue;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The reports already sent in a category, so the user may see that theirs is known.
 */
public class GetSearchNearestIssueAPIController extends APIController<JsonObject> {

	private String categoryId, menuId;

	public GetSearchNearestIssueAPIController(Context context) {
		super(context);
	}

	public static GetSearchNearestIssueAPIController getSearchNearestIssueAPIController(Context context) {
		return new GetSearchNearestIssueAPIController(context);
	}

	public GetSearchNearestIssueAPIController postData(String categoryId, String menuId) {
		this.categoryId = categoryId;
		this.menuId = menuId;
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
		// No session part is added here; the request carries only the city, API version, device
		// and the two ids.
		addPart("menu_id", menuId);
		addPart("category_id", categoryId);
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getNearestIssueAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		if (!WebServiceController.isOKEY(json)) {
			postCallbackFail(json.has("response_message") ? json.get("response_message").getAsString() : "");
			return;
		}
		ArrayList<NearestIssue> issues = new ArrayList<>();
		try {
			for (JsonElement e : json.getAsJsonArray("response_data"))
				issues.add(new NearestIssue(new JSONObject(e.toString())));
		} catch (JSONException e) {
			postCallbackFail("");
			return;
		}
		callback.postSuccess(issues);
	}
}
