/*
 * Sends a point, together with the request config, to the city's reverse-geocode endpoint.
 * postData stores the point and config and then builds the request at once. queryList assembles
 * the request parts and keeps the resulting call in the inherited service field. Reading the
 * answer is left to GeocodeAPIController.
 */
package com.my.city.app.geocoder;

import android.content.Context;

import com.my.city.app.apicontroller.WebServiceController;

/**
 * Finds the address at a point through the city's service; the answer is read as a geocode
 * answer.
 */
public class ReverseGeocodingAPIController extends GeocodeAPIController {

    private String latitude;
    private String longitude;
    private APIRequestConfig config;

    public ReverseGeocodingAPIController(Context context) {
        super(context);
    }

    public static ReverseGeocodingAPIController getController(Context context) {
        return new ReverseGeocodingAPIController(context);
    }

    /**
     * Sends the request immediately and returns this for chaining. The config must be non-null,
     * because queryList reads its fields.
     */
    public ReverseGeocodingAPIController postData(String latitude, String longitude, APIRequestConfig config) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.config = config;
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // Cancelling and resetting run before any part is added, so each call builds its request
        // from scratch.
        cancelWebService();
        resetRequestObject();
        addPart("api_version", config.apiVersion);
        addPart("device_id", config.deviceId);
        addPart("city_id", config.cityID);
        addPart("menu_id", config.menuId);
        addPart("latitude", latitude);
        addPart("longitude", longitude);
        // sessionkey is sent only when the session id has text other than spaces.
        if (config.sessionId != null && config.sessionId.trim().length() > 0)
            addPart("sessionkey", config.sessionId);
        service = WebServiceController.getInstance(context).getGeoCoderAPI().reverseGeocode(createRequest());
    }
}
