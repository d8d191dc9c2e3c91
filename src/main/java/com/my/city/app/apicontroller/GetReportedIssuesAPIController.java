/*
 * Loads one page of reported issues for the menu in Constants.ITEM_MENU_ID. postData stores the
 * start index and page size and sends them as text. postSuccess turns each element of
 * response_data into a ReportedIssue with Gson. The Has_more flag of the last OK reply is kept for
 * isHasMore, so a caller can decide whether to ask for the next page.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

/**
 * The reports sent to the city, newest first, a page at a time.
 */
public class GetReportedIssuesAPIController extends APIController<JsonObject> {

	private int index, count;
	/**
	 * Stays false until an OK reply arrives, and keeps its old value when a later reply fails.
	 */
	private boolean hasMore;

	public GetReportedIssuesAPIController(Context context) {
		super(context);
	}

	public static GetReportedIssuesAPIController newInstance(Context context) {
		return new GetReportedIssuesAPIController(context);
	}

	public GetReportedIssuesAPIController postData(int index, int count) {
		this.index = index;
		this.count = count;
		queryList();
		return this;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	@Override
	public void queryList() {
		cancelWebService();
		resetRequestObject();
		addPart("city_id", Utils.city_UDID);
		addPart("api_version", "5.2");
		addPart("device_id", Constants.android_DeviceId);
		addPart("menu_id", Constants.ITEM_MENU_ID);
		addPart("index", "" + index);
		addPart("count", "" + count);
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getReportedIssuesAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		if (!WebServiceController.isOKEY(json)) {
			postCallbackFail(json.has("response_message") ? json.get("response_message").getAsString() : "");
			return;
		}
		// True only for "yes" in any case, e.g. "YES"; "no" or a missing Has_more gives false.
		hasMore = json.has("Has_more") && json.get("Has_more").getAsString().equalsIgnoreCase("yes");
		ArrayList<ReportedIssue> issues = new ArrayList<>();
		for (JsonElement e : json.getAsJsonArray("response_data"))
			issues.add(new Gson().fromJson(e, ReportedIssue.class));
		callback.postSuccess(issues);
	}
}
