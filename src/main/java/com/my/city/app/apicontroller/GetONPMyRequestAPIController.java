/*
 * Requests one page of the user's own ONP requests and hands the raw JSON reply to the callback as
 * a string. getController returns one shared instance with its context rebound and its request
 * reset. postData stores the index and page size and starts the call, and queryList resends from
 * the stored pair. Every parameter is packed into a single JSON string sent as the onp_request
 * form part.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class GetONPMyRequestAPIController extends APIController<JsonObject> {
	
	private String index;
	private String countPerRequest;
	private static GetONPMyRequestAPIController controller;
	public GetONPMyRequestAPIController(Context context) {
		super(context);
	}

	@Override
	public void queryList() {
		// Resends with the values stored by the last postData; before any postData both are null
		// and go out as the text "null".
		queryList(index, countPerRequest);
	}

	public static GetONPMyRequestAPIController getController(Context context) {
		if (controller == null)
			controller = new GetONPMyRequestAPIController(context);

		controller.context = context;
		controller.resetRequestObject();
		return controller;
	}

	public GetONPMyRequestAPIController postData(String index,String countPerRequest){
		controller.queryList(index, countPerRequest);
		return this;
	}

	private void queryList(String index,String countPerRequest) {
		this.index = index;
		this.countPerRequest = countPerRequest;
		
		cancelWebService();
		service = WebServiceController.getInstance(context).createONPAPICaller().
					getMyONPRequest(APIConstant.getOnpMyRequestAPI(), createRequest(index, countPerRequest));
	}

	@Override
	public void postSuccess(JsonObject obj) {
		try {
			if (callback != null)
				callback.postSuccess(obj.toString());
		} catch (Exception e) {
			Print.log(e);
			postCallbackFail("");
		}
	}

	private void sendPostFailCallback(JsonObject obj) {
		try {
			if (obj.has("response_message"))
				postCallbackFail(obj.get("response_message")
						.getAsString());
		} catch (Exception ex) {
			postCallbackFail("Something went wrong.");
		}
	}

	private HashMap<String, RequestBody> createRequest(String index, String countPerRequest){
		
		HashMap<String, RequestBody> request = new HashMap<String, RequestBody>();

		JSONObject jsonObject = new JSONObject();
		try {
			// Concatenating with an empty string sends index and count as JSON strings, for
			// example "0" and "20" rather than numbers.
			jsonObject.put("index", ""+index);
			jsonObject.put("count", ""+countPerRequest);
			// The menu id comes from the shared Constants.parent_id rather than from a parameter.
			jsonObject.put("menu_id", Constants.parent_id);
			jsonObject.put("city_id", Utils.city_UDID);
			jsonObject.put("deviceuid", Constants.android_DeviceId);
			jsonObject.put("api_version", "5.2");
            // The web login session wins over the session id, and only a logged-in user gets a
            // sessionkey.
            if(AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()){
                jsonObject.put("sessionkey",AppPreference.getInstance(context).getWebLoginSession());
            }else if(AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()){
                jsonObject.put("sessionkey", AppPreference.getInstance(context).getSessionId());
            }

			RequestBody dict_json = RequestBody.create(
					MediaType.parse("multipart/form-data"),
					jsonObject.toString());
			request.put("onp_request", dict_json);

		} catch (Exception e) {
			// If building the JSON fails, the error is only logged and the map is returned without
			// the onp_request part.
			Print.printMessage(e);
		}
		return request;
	}

}
