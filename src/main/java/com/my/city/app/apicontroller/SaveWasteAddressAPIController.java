/*
 * Saves a waste-collection address and reads back its collection schedule. postData stores the
 * GeoResult and an optional waste address id. queryList then builds separate multipart parts
 * (city, version, device, session and an address_info JSON) and sends them. postSuccess turns each
 * object in response_data into a TrashInfo, with a FrequencyOption when one is present, and hands
 * the list to the callback. An empty list counts as a failure. Because the address and id are kept
 * in fields, queryList() can repeat the last request.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.FrequencyOption;
import com.my.city.app.beans.TrashInfo;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveWasteAddressAPIController extends APIController<JsonObject> {

    /**
     * Last address sent; the no-argument queryList reuses it.
     */
    private GeoResult address;
    /**
     * Sent as waste_address_id only when it is not null.
     */
    private String wasteAddressID;

    public SaveWasteAddressAPIController(Context context) {
        super(context);
    }

    /**
     * Creates a new controller on every call, so no address or id carries over from an earlier
     * getController call.
     */
    public static SaveWasteAddressAPIController getController(Context context) {
        SaveWasteAddressAPIController controller = new SaveWasteAddressAPIController(context);
        controller.context = context;
        return controller;
    }

    @Override
    public void queryList() {
        queryList(address);
    }

    public SaveWasteAddressAPIController postData(GeoResult address, String wasteAddressID) {
        this.address = address;
        this.wasteAddressID = wasteAddressID;
        queryList(address);
        return this;
    }

    private void queryList(GeoResult address) {
        this.address = address;
        // Only a call that has neither run nor been cancelled is cancelled here before service is
        // replaced.
        if(service != null && !service.isExecuted() && !service.isCanceled())
            service.cancel();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getSaveWasteAddressAPI(), createRequest(address));
    }

    @Override
    protected void postSuccess(JsonObject json) {
        try {
            List<TrashInfo> lstTrashInfoList = new ArrayList<>();
            String msg = "";
            // A null reply leaves the list empty, so it ends in postFail with an empty message.
            if(json != null) {
                JSONObject obj = new JSONObject(json.toString());
                msg = obj.optString("response_message", "");
                if(obj.has("response_data")) {
                    // response_data must be an array; any other value gives null and again an
                    // empty list.
                    JSONArray jsonArray = obj.optJSONArray("response_data");
                    if(jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject addressJson = jsonArray.optJSONObject(i);
                            // Entries that are not JSON objects are skipped rather than failing
                            // the whole reply.
                            if (addressJson != null) {
                                TrashInfo trashInfo = new TrashInfo();
                                // Missing fields default to empty strings, and is_recurring
                                // defaults to "no".
                                trashInfo.setCategory(addressJson.optString("category", ""));
                                trashInfo.setCategoryId(addressJson.optString("category_id", ""));
                                trashInfo.setStartDate(addressJson.optString("start_date", ""));
                                trashInfo.setWasteAddressID(addressJson.optString("waste_address_id", ""));
                                trashInfo.setIsRecurring(addressJson.optString("is_recurring", "no"));
                                JSONObject freqOptionJson = addressJson.optJSONObject("frequency_options");
                                if (freqOptionJson != null) {
                                    FrequencyOption option = new FrequencyOption();
                                    option.setRecurringFreq(freqOptionJson.optString("reccuring_frequency", ""));
                                    option.setNumberOfWeeks(freqOptionJson.optString("number_of_weeks", ""));
                                    JSONArray monthDates = freqOptionJson.optJSONArray("month_dates");
                                    if(monthDates != null) {
                                        for(int j=0; j<monthDates.length(); j++) {
                                            option.getMonthDates().add(monthDates.getString(j));
                                        }
                                    }

                                    JSONArray daysOfWeek = freqOptionJson.optJSONArray("days_of_week");
                                    if(daysOfWeek != null) {
                                        for(int j=0; j<daysOfWeek.length(); j++) {
                                            // Day names are upper-cased, e.g. "mon" becomes "MON",
                                            // while month dates are kept exactly as sent.
                                            option.getDayOfWeek().add(daysOfWeek.getString(j).toUpperCase());
                                        }
                                    }

                                    JSONArray yearDates = freqOptionJson.optJSONArray("year_dates");
                                    if(yearDates != null) {
                                        for(int j=0; j<yearDates.length(); j++) {
                                            // Year dates are upper-cased as well.
                                            option.getYearDate().add((yearDates.getString(j).toUpperCase()));
                                        }
                                    }
                                    trashInfo.setFrequencyOption(option);
                                }
                                lstTrashInfoList.add(trashInfo);
                            }
                        }
                    }
                }
            }
            if (callback != null) {
                // Success needs at least one parsed entry, so a reply with an empty array reaches
                // postFail carrying its response_message.
                if(lstTrashInfoList.size() > 0)
                    callback.postSuccess(lstTrashInfoList);
                else {
                    callback.postFail(this, msg);
                }
            }
        } catch (Exception e) {
            // Parse errors are logged and reported through postCallbackFail with an empty message.
            MapRequest.log(e);
            postCallbackFail("");
        }
    }

    /**
     * Each field goes out as its own multipart part rather than as a single POST_JSON part. A null
     * place throws inside the try; the error is logged and address_info is sent as an empty JSON
     * object.
     */
    private HashMap<String, RequestBody> createRequest(GeoResult place) {
        HashMap<String, RequestBody> params = new HashMap<String, RequestBody>();

        params.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
        params.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "5.2"));
        params.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId));

        JSONObject obj = new JSONObject();
        try {
            obj.put("street_address", place.getStreetLine());
            obj.put("city", place.getCityLine());
            obj.put("state", place.getStateLine());
            obj.put("zip", place.getPostalCode());
            obj.put("latitude", place.getLatitude());
            obj.put("longitude", place.getLongitude());
            if(wasteAddressID != null)
                obj.put("waste_address_id", wasteAddressID);

        } catch (Exception exe) {
            Print.log((exe));
        }
        params.put("address_info", RequestBody.create(MediaType.parse("multipart/form-data"), obj.toString()));

        // A web-login session takes precedence over the stored session id, and neither is sent
        // unless the user is logged in.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin())
            params.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
        else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
            params.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));

        return params;
    }
}
