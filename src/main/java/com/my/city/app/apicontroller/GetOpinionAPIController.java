/*
 * Loads the opinion list and passes the raw JSON reply to the callback as a string. getController
 * returns one shared instance after its context is rebound and its request reset. postData and
 * queryList both send the same call, using the request built by the inherited createRequest.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class GetOpinionAPIController extends APIController<JsonObject> {

	private static GetOpinionAPIController controller;
	public GetOpinionAPIController(Context context) {
		super(context);
	}

	public static GetOpinionAPIController getController(Context context) {
		if (controller == null)
			controller = new GetOpinionAPIController(context);

		controller.context = context;
		controller.resetRequestObject();

		return controller;
	}

	public GetOpinionAPIController postData(){
		controller.queryList();
		return this;
	}

	@Override
	public void queryList() {
		cancelWebService();
		service = WebServiceController.getInstance(context).createOpinionAPICaller().
					getOpinions(APIConstant.getOpinionListAPI(), createRequest());
	}

	@Override
	public void postSuccess(JsonObject obj) {
		try {
			// No response code is checked here: the callback gets the body unchanged, and with a
			// null callback the reply is dropped.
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
}
