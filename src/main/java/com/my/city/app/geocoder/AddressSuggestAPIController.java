/*
 * Fetches address suggestions for typed address text from the geocoder web service and hands the
 * callback a list of GeoResult objects. As with the address-id lookup, getController creates an
 * instance held in a static field, postData records the text and config and prepares the call, and
 * the caller starts it with startWebService. postSuccess turns every object in response_data into
 * a GeoResult, including an address id and a flag saying whether a follow-up lookup is needed. It
 * reports the list, or the server's response_message when the list is empty.
 */
package com.my.city.app.geocoder;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressSuggestAPIController extends APIController<JsonObject> {

    private static AddressSuggestAPIController controller;
    private String address;
    private APIRequestConfig config;


    public AddressSuggestAPIController(Context context) {
        super(context);
    }

    /**
     * A new instance is created on every call and replaces the static one that postData forwards
     * to.
     */
    public static AddressSuggestAPIController getController(Context mcontext) {
        controller = new AddressSuggestAPIController(mcontext);
        controller.context = mcontext;
        return controller;
    }

    @Override
    public void queryList() {
        queryList(address, config);
    }

    public AddressSuggestAPIController postData(String address, APIRequestConfig config) {
        controller.queryList(address, config);
        return this;
    }

    private void queryList(String address, APIRequestConfig config) {
        this.address = address;
        this.config = config;

        WebServiceController webServiceController = WebServiceController.getInstance(context);
        // Only a call that has neither run nor been cancelled is cancelled, so rapid repeated
        // requests leave just the latest one pending.
        if (service != null && !service.isExecuted() && !service.isCanceled()) {
            service.cancel();
        }

        service = webServiceController.getGeoCoderAPI().addressSuggest(createRequest(address, config));
    }

    @Override
    protected void postSuccess(JsonObject s) {
        try {
            String responseMessage = "";
            ArrayList<GeoResult> geoResults = new ArrayList<>();
            if (s != null) {
                JSONObject jso = new JSONObject(s.toString());
                responseMessage = jso.optString("response_message", "");
                if (jso.has("response_data")) {

                    JSONArray jsa = jso.optJSONArray("response_data");
                    if (jsa != null && jsa.length() > 0) {
                        // Entries that are not JSON objects are skipped without failing the whole
                        // list, so the result can be shorter than response_data.
                        for (int i = 0; i < jsa.length(); i++) {
                            JSONObject jso1 = jsa.optJSONObject(i);
                            if (jso1 != null) {
                                GeoResult geoResult = new GeoResult();
                                geoResult.setFormattedAddress(jso1.optString("formatted_address", ""));
                                geoResult.setLatitude(jso1.optDouble("latitude", 0));
                                geoResult.setLongitude(jso1.optDouble("longitude", 0));
                                geoResult.setCityLine(jso1.optString("city", ""));
                                geoResult.setStateLine(jso1.optString("state", ""));
                                geoResult.setPostalCode(jso1.optString("zipcode", ""));
                                geoResult.setStreetLine(jso1.optString("streetaddress", ""));
                                // Only "yes", in any letter case, sets the flag; a missing field
                                // defaults to "no". Flagged entries are completed later through
                                // the address-by-id lookup in DefaultGeoCoder.addressById.
                                geoResult.setAdditionalCallRequired(jso1.optString("additional_call_required", "no").equalsIgnoreCase("yes"));
                                // Kept so the follow-up address-by-id request can identify this
                                // suggestion.
                                geoResult.setAddressId(jso1.optString("address_id", ""));
                                geoResults.add(geoResult);
                            }
                        }
                    }
                }
            }
            if (callback != null) {
                // An empty list is treated as failure. For example, three non-object entries in
                // response_data give zero results, and the callback receives response_message.
                if(geoResults.size()>0){
                    callback.postSuccess(geoResults);
                }else {
                    callback.postFail(this,responseMessage);
                }
            }
        } catch (Exception e) {
            MapRequest.log(e);
            // Any parse error is logged and reported as a failure with an empty message.
            postCallbackFail("");
        }
    }

    private HashMap<String, RequestBody> createRequest(String address, APIRequestConfig config) {
        HashMap<String, RequestBody> request = new HashMap<>();

        request.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), config.cityID));
        request.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), config.apiVersion + ""));
        request.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), config.deviceId + ""));
        request.put("menu_id", RequestBody.create(MediaType.parse("multipart/form-data"), config.menuId));
        // Unlike the address-id request, this sends the free text under "address".
        request.put("address", RequestBody.create(MediaType.parse("multipart/form-data"), address));
        if (config.sessionId != null && config.sessionId.trim().length() > 0) {
            request.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), config.sessionId));
        }
        return request;
    }

}
