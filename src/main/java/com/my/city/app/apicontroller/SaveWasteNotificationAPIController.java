/*
 * Saves a waste pickup reminder for a waste address. postData stores the address id, reminder
 * type, day type, time, contact details and optional notification id in fields. createRequest then
 * packs them, with city, device and session data, into one POST_JSON part, which queryList sends.
 * postSuccess reads response_code and response_message and reports success or failure to the
 * callback with that message.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class SaveWasteNotificationAPIController extends APIController<JsonObject> {

    private String wasteAddressId;
    private String notificationType;
    private String dayType;
    private String time;
    private String phoneNumber;
    private String email;

    /**
     * Message from the latest reply, cleared at the start of each postSuccess.
     */
    private String responseMessage = "";
    /**
     * Sent as waste_notification_id only when it is not null; postData overwrites it on every
     * call.
     */
    private String notificationId = null;

    public SaveWasteNotificationAPIController(Context context) {
        super(context);
    }

    public static SaveWasteNotificationAPIController getController(Context context) {
        SaveWasteNotificationAPIController controller = new SaveWasteNotificationAPIController(context);
        controller.context = context;
        return controller;
    }

    @Override
    public void queryList() {
        queryList(wasteAddressId);
    }

    public SaveWasteNotificationAPIController postData(String address, String type, String day, String time, String phoneNumber, String email, String notificationId) {
        this.wasteAddressId = address;
        this.notificationType = type;
        this.dayType = day;
        this.time = time;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.notificationId = notificationId;
        queryList(wasteAddressId);
        return this;
    }

    private void queryList(String address) {
        if(service != null && !service.isExecuted() && !service.isCanceled())
            service.cancel();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getSaveWasteNotificationAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject json) {
        try {
            // A null reply keeps "1" and so fails, while a reply with no response_code defaults to
            // "0" and so succeeds.
            String resCode = "1";
            responseMessage = "";

            if (json != null) {
                JSONObject obj = new JSONObject(json.toString());
                resCode = obj.optString("response_code", "0");
                responseMessage = obj.optString("response_message", "");
            }
            if (callback != null) {
                // Here "0" means success: code 0 goes to postSuccess with the message, and any
                // other value, e.g. "2", goes to postFail.
                if(resCode.equalsIgnoreCase("0"))
                    callback.postSuccess(responseMessage);
                else
                    callback.postFail(this, responseMessage);
            }
        } catch (Exception e) {
            MapRequest.log(e);
            postCallbackFail("");
        }
    }

    @Override
    public HashMap<String, RequestBody> createRequest() {
        // The part map is fetched, POST_JSON is added through addPart, and the map is fetched
        // again; this second result is what the request carries.
        super.createRequest();

        JSONObject jObj = new JSONObject();
        try {

            jObj.put("city_id", Utils.city_UDID);
            jObj.put("device_id", Constants.android_DeviceId);
            jObj.put("api_version", "5.2");

        // A web-login session takes precedence over the stored session id, and no session_key is
        // sent unless the user is logged in.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin())
            jObj.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
        else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
            jObj.put("session_key", AppPreference.getInstance(context).getSessionId());

            jObj.put("waste_address_id", wasteAddressId);
            jObj.put("waste_reminder_type", notificationType);
            jObj.put("day_type", dayType);
            jObj.put("time", time);
            jObj.put("email", email);
            jObj.put("phone", phoneNumber);
            // Added only when postData received a non-null notification id.
            if(notificationId != null)
                jObj.put("waste_notification_id", notificationId);

        } catch (Exception exe) {
            Print.log((exe));
        }

        addPart("POST_JSON", jObj.toString());

        return super.createRequest();
    }
}
