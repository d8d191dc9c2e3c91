/*
 * Submits an account through one shared controller. createRequest(Bundle) writes city, menu,
 * timestamp, device and session data into a POST_JSON part. postData then sends the request
 * through getMain, and postSuccess hands the raw reply to the callback as a string.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;

public class SubmitAccountAPIController extends APIController<JsonObject> {

    private static SubmitAccountAPIController controller;

    public SubmitAccountAPIController(Context context) {
        super(context);
    }

    /**
     * Reuses one static instance, rebinding the context and resetting the request each time.
     * createRequest(Bundle) therefore belongs after getController and before postData.
     */
    public static SubmitAccountAPIController getController(Context context) {
        if (controller == null)
            controller = new SubmitAccountAPIController(context);

        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    public SubmitAccountAPIController postData() {
        controller.queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(APIConstant.getSubmitAccountAPI(), createRequest());
    }

    @Override
    public void postSuccess(JsonObject json) {
        try {
            if (callback != null)
                callback.postSuccess(json.toString());

        } catch (Exception e) {
            Print.log(e);
            // A null reply throws in toString and ends in postCallbackFail with an empty message.
            postCallbackFail("");
        }
    }

    public void createRequest(Bundle pstData) {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("city_id", Utils.city_UDID);
            jObj.put("menu_id", Constants.ITEM_MENU_ID);
            // Milliseconds since the epoch, sent as a string.
            jObj.put("timestamp", "" + System.currentTimeMillis());
            // The device id goes out under both deviceuid and device_id.
            jObj.put("deviceuid", Constants.android_DeviceId);
            jObj.put("device_id", Constants.android_DeviceId);
            jObj.put("api_version", "5.2");

            // The web-login session is used only when Constants.IS_LOGIN_NEEDED is also set;
            // otherwise the stored session id is sent if the user is logged in. The key here is
            // sessionkey, not session_key.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin() && Constants.IS_LOGIN_NEEDED)
                jObj.put("sessionkey", AppPreference.getInstance(context).getWebLoginSession());
            else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
                jObj.put("sessionkey", AppPreference.getInstance(context).getSessionId());

            addPart("POST_JSON", jObj.toString());
        } catch (Exception exe) {
            Print.printMessage(exe);
        }
    }

}
