/*
 * Requests a single geocoded address by its address id from the app's geocoder web service and
 * turns the reply into one GeoResult for the registered callback. getController builds a new
 * instance and stores it in a static field. postData then records the id and config, cancels any
 * pending call and prepares a new service call, which the caller starts with startWebService. The
 * base class delivers the raw JSON to postSuccess, which takes the first entry of response_data
 * and reports either success with that GeoResult or failure with the server's response_message.
 */
package com.my.city.app.geocoder;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressByIdAPIController extends APIController<JsonObject> {

    private static AddressByIdAPIController controller;
    private String addressId;
    private APIRequestConfig config;


    public AddressByIdAPIController(Context context) {
        super(context);
    }

    /**
     * Each call creates a fresh instance and replaces the static one, so postData works on
     * whichever instance getController returned last.
     */
    public static AddressByIdAPIController getController(Context mcontext) {
        controller = new AddressByIdAPIController(mcontext);
        controller.context = mcontext;
        return controller;
    }

    @Override
    public void queryList() {
        // Replays the last id and config recorded by the private queryList.
        queryList(addressId, config);
    }

    public AddressByIdAPIController postData(String addressId, APIRequestConfig config) {
        controller.queryList(addressId, config);
        return this;
    }

    private void queryList(String addressId, APIRequestConfig config) {
        this.addressId = addressId;
        this.config = config;

        WebServiceController webServiceController = WebServiceController.getInstance(context);
        // A call still pending from an earlier request is cancelled so only the newest request can
        // deliver a result; one already executed or cancelled is left alone.
        if (service != null && !service.isExecuted() && !service.isCanceled()) {
            service.cancel();
        }


        service = webServiceController.getGeoCoderAPI().addressById(createRequest(addressId, config));
    }

    @Override
    protected void postSuccess(JsonObject s) {
        GeoResult geoResult = null;
        try {
            String responseMessage = "";
            if (s != null) {
                // The Gson object is reparsed with org.json so the opt methods can supply defaults
                // for missing fields.
                JSONObject jso = new JSONObject(s.toString());
                responseMessage = jso.optString("response_message", "");
                if (jso.has("response_data")) {

                    JSONArray jsa = jso.optJSONArray("response_data");
                    if (jsa != null && jsa.length() > 0) {
                        // Only the first match is used; later entries are ignored.
                        JSONObject jso1 = jsa.optJSONObject(0);
                        if (jso1 != null) {
                            geoResult = new GeoResult();
                            geoResult.setFormattedAddress(jso1.optString("formatted_address", ""));
                            // Missing coordinates default to 0, so a result without them reports
                            // latitude 0 and longitude 0.
                            geoResult.setLatitude(jso1.optDouble("latitude", 0));
                            geoResult.setLongitude(jso1.optDouble("longitude", 0));
                            geoResult.setCityLine(jso1.optString("city", ""));
                            geoResult.setStateLine(jso1.optString("state", ""));
                            geoResult.setPostalCode(jso1.optString("zipcode", ""));
                            geoResult.setStreetLine(jso1.optString("streetaddress", ""));
                            // Unit and address lines default to null rather than the empty string
                            // used for the other fields.
                            geoResult.setUnit(jso1.optString("unit", null));
                            geoResult.setAddressLine1(jso1.optString("addressline1", null));
                            geoResult.setAddressLine2(jso1.optString("addressline2", null));
                        }
                    }                 
                }
            }
            if (callback != null) {
                if(geoResult!=null){
                    callback.postSuccess(geoResult);
                }else {
                    // Reached when response_data is absent or empty, or its first entry is not an
                    // object. For example, {"response_message":"Not found","response_data":[]}
                    // reports failure with "Not found".
                    callback.postFail(this,responseMessage);
                }
            }
        } catch (Exception e) {
            MapRequest.log(e);
            // Parsing errors are logged and reported as a failure with an empty message.
            postCallbackFail("");
        }
    }

    private HashMap<String, RequestBody> createRequest(String addressId, APIRequestConfig config) {
        HashMap<String, RequestBody> request = new HashMap<>();

        request.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), config.cityID));
        request.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), config.apiVersion + ""));
        request.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), config.deviceId + ""));
        request.put("menu_id", RequestBody.create(MediaType.parse("multipart/form-data"), config.menuId));
        request.put("address_id", RequestBody.create(MediaType.parse("multipart/form-data"), addressId));
        // The session key is sent only when it has non-blank text, so null or "   " leaves the
        // part out.
        if (config.sessionId != null && config.sessionId.trim().length() > 0) {
            request.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), config.sessionId));
        }
        return request;
    }

}
