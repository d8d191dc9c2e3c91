/*
 * Posts business feedback through one shared controller using the business API caller and passes
 * the raw JSON reply to the callback as a string. Request parts must be added between
 * getController and postData.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class SubmitBuzzFeedbackAPIController extends APIController<JsonObject> {
    private static SubmitBuzzFeedbackAPIController controller;

    public SubmitBuzzFeedbackAPIController(Context context) {
        super(context);
    }

    /**
     * Rebinds the context and resets the request on the single static instance on every call.
     */
    public static SubmitBuzzFeedbackAPIController getController(Context activity) {
        if (controller == null)
            controller = new SubmitBuzzFeedbackAPIController(activity);
        controller.context = activity;
        controller.resetRequestObject();
        return controller;
    }

    public SubmitBuzzFeedbackAPIController postData() {
        controller.queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        String API_URL = APIConstant.getSubmitBuzzFeedbackUrl();
        service = WebServiceController.getInstance(context).createBusinessAPICaller().postBusinessFeedbackMessage(API_URL, createRequest());
    }

    @Override
    public void postSuccess(JsonObject json) {
        try {
            // Without a callback the reply is dropped; a null reply ends in postCallbackFail with
            // an empty message.
            if (callback != null)
                callback.postSuccess(json.toString());

        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }
}
