/*
 * Sends typed address text, together with the request config, to the city's waste-address
 * suggestion endpoint. postData stores the text and config and then builds the request at once.
 * queryList assembles the parts and keeps the call in the inherited service field, and the parent
 * class reads the answer.
 */
package com.my.city.app.geocoder;

import android.content.Context;

import com.my.city.app.apicontroller.WebServiceController;

/**
 * Suggests the addresses that the city collects waste at; the answer is read as an address
 * suggestion answer.
 */
public class WasteAddressSuggestAPIController extends AddressSuggestAPIController {

    private String address;
    private APIRequestConfig config;

    public WasteAddressSuggestAPIController(Context context) {
        super(context);
    }

    public static WasteAddressSuggestAPIController getController(Context context) {
        return new WasteAddressSuggestAPIController(context);
    }

    @Override
    public WasteAddressSuggestAPIController postData(String address, APIRequestConfig config) {
        this.address = address;
        this.config = config;
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        resetRequestObject();
        addPart("city_id", config.cityID);
        // Appending "" turns a null apiVersion or deviceId into the text "null" rather than
        // leaving it unset.
        addPart("api_version", config.apiVersion + "");
        addPart("device_id", config.deviceId + "");
        addPart("menu_id", config.menuId);
        addPart("address", address);
        // sessionkey is sent only when the session id has text other than spaces.
        if (config.sessionId != null && config.sessionId.trim().length() > 0)
            addPart("sessionkey", config.sessionId);
        service = WebServiceController.getInstance(context).getGeoCoderAPI().wasteAddressSuggest(createRequest());
    }
}
