/*
 * Fetches notifications ten at a time from a given index and records whether the server reports
 * more. postData sets the index and builds the call. On success, the list parsed from
 * response_data goes to the callback. When offline storing is on, the raw JSON for index 0 is
 * stored through SyncDBHelper, and getCachedRecord parses that stored text the same way without
 * the network.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Notification;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

/**
 * Fetches the user's notifications a page at a time; the first page is kept for offline use when
 * offline storing is on.
 */
public class FetchNotificationAPIController extends APIController<JsonObject> {

	/**
	 * Page size, sent as count.
	 */
	private static final int COUNT = 10;
	/**
	 * Single shared instance. getController swaps in the newest context each time, so index and
	 * hasMore persist between callers.
	 */
	private static FetchNotificationAPIController controller;

	private int index;
	private boolean hasMore;

	public FetchNotificationAPIController(Context context) {
		super(context);
	}

	public static FetchNotificationAPIController getController(Context context) {
		if (controller == null)
			controller = new FetchNotificationAPIController(context);
		controller.context = context;
		return controller;
	}

	public FetchNotificationAPIController postData(int index) {
		this.index = index;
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
		addPart("index", String.valueOf(index));
		addPart("count", String.valueOf(COUNT));
		// The key here is "sessionkey", unlike "session_key" in the delete request.
		if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
			addPart("sessionkey", AppPreference.getInstance(context).getSessionId());
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getNotificationListAPI(), createRequest());
	}

	public boolean isHasMore() {
		return hasMore;
	}

	@Override
	protected void postSuccess(JsonObject json) {
		if (!WebServiceController.isOKEY(json)) {
			postCallbackFail(json.has("response_message") ? json.get("response_message").getAsString() : "");
			return;
		}
		// True only when Has_more exists and equals "yes" in any letter case, so "YES" counts and
		// "1" does not.
		hasMore = json.has("Has_more") && json.get("Has_more").getAsString().equalsIgnoreCase("yes");
		// Only the index 0 answer is stored, so it is what getCachedRecord can give back.
		if (index == 0 && AppPreference.getInstance(context).isOfflineStoringEnable())
			SyncDBHelper.getInstance(context).saveNotificationResponse(json.toString());
		// Called without a null check, so a callback must be set before sending.
		callback.postSuccess(parse(json));
	}

	private static ArrayList<Notification> parse(JsonObject json) {
		ArrayList<Notification> notifications = new ArrayList<>();
		// response_data must be a JSON array. Each element maps to a Notification by Gson's field
		// naming.
		for (JsonElement row : json.getAsJsonArray("response_data"))
			notifications.add(new Gson().fromJson(row, Notification.class));
		return notifications;
	}

	/**
	 * Replies the kept first page, or null when none is kept.
	 */
	public static void getCachedRecord(Context context, Callback<ArrayList<Notification>> callback) {
		String json = SyncDBHelper.getInstance(context).fetchNotificationResponse();
		// Stored text goes through the same parse as a live answer.
		callback.reply(json == null ? null : parse(JsonParser.parseString(json).getAsJsonObject()));
	}
}
