/*
 * Looks up coordinates for address text through the geocoder web service and converts the first
 * match into a GeoResult for the registered callback. Unlike the address-id and suggestion
 * controllers, getController keeps one shared instance, updating its context and resetting its
 * request parts on each call. postData stores the address, its encoded form and the config,
 * cancels any running call, and prepares a new one that the caller starts with startWebService.
 * postSuccess reports the first entry of response_data or the server's response_message.
 * sendSuccessCallback lets other code deliver a ready GeoResult through the same callback.
 */
package com.my.city.app.geocoder;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeAPIController extends APIController<JsonObject> {

    private static GeocodeAPIController controller;
    private String address;
    private String encodeAddress;
    private APIRequestConfig config;


    public GeocodeAPIController(Context context) {
        super(context);
    }

    public static GeocodeAPIController getController(Context mcontext) {
        // The instance is created once and reused; resetRequestObject runs before each new request
        // is built.
        if (controller == null) {
            controller = new GeocodeAPIController(mcontext);
        }
        controller.context = mcontext;
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        // Replays the stored address, encoded address and config.
        queryList(address,encodeAddress, config);
    }

    public GeocodeAPIController postData(String address,String encodeAddress, APIRequestConfig config) {
        controller.queryList(address,encodeAddress, config);
        return this;
    }

    private void queryList(String address,String encodeAddress, APIRequestConfig config) {
        this.encodeAddress = encodeAddress;
        this.address = address;
        this.config = config;

        WebServiceController webServiceController = WebServiceController.getInstance(context);
        // Unlike the sibling controllers, cancellation is left to the inherited cancelWebService.
        cancelWebService();

        service = webServiceController.getGeoCoderAPI().geocode( createRequest(address,config));
    }

    public HashMap<String, RequestBody> createRequest(String address, APIRequestConfig requestConfig) {
        // Parts are added through the inherited addPart rather than put into this map directly;
        // the map returned is the one super.createRequest supplied.
        HashMap<String, RequestBody> request = super.createRequest();
        addPart("api_version", requestConfig.apiVersion);
        addPart("device_id", requestConfig.deviceId);
        addPart("city_id", requestConfig.cityID);
        addPart("menu_id", requestConfig.menuId);
        addPart("address", address);
        // A null or blank session id leaves out the sessionkey part.
        if (requestConfig.sessionId != null && requestConfig.sessionId.trim().length() > 0) {
            addPart("sessionkey", requestConfig.sessionId);
        }
        return request;
    }


    @Override
    protected void postSuccess(JsonObject s) {
        GeoResult geoResult = null;
        try {
            String responseMessage = "";
            if (s != null) {
                JSONObject jso = new JSONObject(s.toString());
                responseMessage = jso.optString("response_message", "");
                if (jso.has("response_data")) {
                    JSONArray jsa = jso.optJSONArray("response_data");
                    if (jsa != null && jsa.length() > 0) {
                        // Only the first match is used, and missing coordinates default to 0.
                        JSONObject jso1 = jsa.optJSONObject(0);
                        if (jso1 != null) {
                            geoResult = new GeoResult();
                            geoResult.setFormattedAddress(jso1.optString("formatted_address", ""));
                            geoResult.setLatitude(jso1.optDouble("latitude", 0));
                            geoResult.setLongitude(jso1.optDouble("longitude", 0));
                            geoResult.setCityLine(jso1.optString("city", ""));
                            geoResult.setStateLine(jso1.optString("state", ""));
                            geoResult.setPostalCode(jso1.optString("zipcode", ""));
                            geoResult.setStreetLine(jso1.optString("streetaddress", ""));
                        }
                    }
                }
            }

            if (callback != null) {
                if(geoResult!=null){
                    callback.postSuccess(geoResult);
                }else {
                    // An empty or missing response_data reports failure with response_message,
                    // which is "" when the server sent none.
                    callback.postFail(this,responseMessage);
                }
            }
        } catch (Exception e) {
            MapRequest.log(e);
            // Parse errors are logged and reported as a failure with an empty message.
            postCallbackFail("");
        }
    }


    /**
     * Does nothing when no callback is registered.
     */
    public void sendSuccessCallback(GeoResult geoResult) {
        if(callback!=null){
            callback.postSuccess(geoResult);
        }
    }
}
