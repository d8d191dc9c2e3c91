/*
 * Implements GeoCoder by choosing, per request, between the device's Android Geocoder and several
 * web-service controllers, and adapts each controller's WebControllerCallback into the caller's
 * MapRequestCallback. For coordinates to address, the INTERNAL service type runs FetchAddress as a
 * background task and falls back to the reverse-geocoding web call when the device lookup throws;
 * other types go straight to the web call. Address suggestions use the waste-location controller
 * or the general suggestion controller depending on the service type. A selected suggestion that
 * needs more detail is completed with an address-by-id call. The APIRequestConfig held here
 * supplies the city, device, menu and session values sent with the web requests.
 */
package com.my.city.app.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebControllerCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This geocoder will try to geocode address for first internally by using device supported
 * geocoder.if it fails then will try to geocode using our web service
 */
public class DefaultGeoCoder implements GeoCoder {
    private Context context;
    private GeoServiceType geoServiceType;
    private APIRequestConfig config;
    private FetchAddress fetchAddress;

    public DefaultGeoCoder(Context context, GeoServiceType geoServiceType, APIRequestConfig config) {
        this.context = context;
        this.geoServiceType = geoServiceType;
        this.config = config;
    }

    @Override
    public void geocode(final Double latitude, final Double longitude, final MapRequestCallback<GeoResult> callback) {
        try {
            if (fetchAddress != null) {
                fetchAddress.cancel(true);
            }

            if (geoServiceType == GeoServiceType.INTERNAL) {
                fetchAddress = new FetchAddress();
                fetchAddress.setCallback(callback);
                if (MapRequest.isOnline(context)) {
                    fetchAddress.execute(new LatLng(latitude, longitude));
                }
            } else {
                // The fresh GeoResult passed here is not read by the web call; the result comes
                // from the service response.
                fetchAddressFromAPI(latitude, longitude, new GeoResult(), callback);
            }
        } catch (Exception e) {
            // Exceptions while starting either path are reported as an error with no message.
            callback.onError(null);
        }
    }

    @Override
    public void getAddressSuggestion(String addressLine, final MapRequestCallback<ArrayList<GeoResult>> callback) {
        // Only WASTE_LOCATION uses the waste suggestion service; every other type, including
        // INTERNAL, uses the general suggestion service. When offline, neither request starts and
        // the callback is not called.
        if (geoServiceType == GeoServiceType.WASTE_LOCATION) {
            Print.printMessage("Using Geo Service Waste Location");
            WasteAddressSuggestAPIController apiController = WasteAddressSuggestAPIController
                    .getController(context);
            apiController.setWebControllerCallback(getSearchAddressTextAPICallback(callback));
            if (MapRequest.isOnline(context)) {
                apiController.postData(addressLine, config).startWebService();
            }
        } else {
            final AddressSuggestAPIController client = AddressSuggestAPIController.getController(context);
            client.setWebControllerCallback(getSearchAddressTextAPICallback(callback));
            if (MapRequest.isOnline(context)) {
                client.postData(addressLine, config).startWebService();
            }
        }
    }

    @Override
    public void reverseGeocode(String address, MapRequestCallback<GeoResult> callback) {
        // Sends the address text to the geocode service to get coordinates; unlike geocode and
        // getAddressSuggestion, this reports an error when offline.
        GeocodeAPIController controller = GeocodeAPIController.getController(context);
        controller.setWebControllerCallback(createWebControllCallback(callback));
        if (MapRequest.isOnline(context)) {
            // The URL-encoded form is stored on the controller, but the request parts it builds
            // carry the raw address.
            controller.postData(address, URLEncoder.encode(address), config).startWebService();
        } else {
            callback.onError(null);
        }
    }

    @Override
    public void addressById(GeoResult geoResult, MapRequestCallback<GeoResult> callback) {

        // A suggestion that is already complete is returned unchanged without a network call; only
        // one marked by the suggestion service triggers the address-by-id request.
        if (geoResult.isAdditionalCallRequired()) {
            AddressByIdAPIController controller = AddressByIdAPIController.getController(context);
            controller.setWebControllerCallback(createWebControllCallback(callback));
            controller.postData(geoResult.getAddressId(), config).startWebService();
        } else {
            callback.onResult(geoResult);
        }
    }

    @Override
    public APIRequestConfig getAPIRequestConfig() {
        return config;
    }

    @Override
    public void setAPIRequestConfig(APIRequestConfig config) {
        this.config = config;
    }

    /**
     * Adapts a single-result controller callback: success becomes onResult, server failures pass
     * their message, and network and token-expiry failures pass null.
     */
    private WebControllerCallback createWebControllCallback(final MapRequestCallback<GeoResult> callback) {
        return new WebControllerCallback<GeoResult>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(GeoResult geoResult) {
                try {
                    callback.onResult(geoResult);
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }

            @Override
            public void postFail(APIController controller, String response) {
                callback.onError(response);
            }

            @Override
            public void onNetworkError() {
                callback.onError(null);
            }

            @Override
            public void onTokenExp() {
                callback.onError(null);
            }
        };

    }

    /**
     * Same mapping for list results, except each call into the caller's callback is guarded so an
     * exception there is only logged.
     */
    private WebControllerCallback getSearchAddressTextAPICallback(final MapRequestCallback<ArrayList<GeoResult>> callback) {
        return new WebControllerCallback<ArrayList<GeoResult>>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(ArrayList<GeoResult> geoResults) {
                try {
                    callback.onResult(geoResults);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

            @Override
            public void postFail(APIController controller, String response) {
                try {
                    callback.onError(response);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

            @Override
            public void onNetworkError() {
                try {
                    callback.onError(null);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

            @Override
            public void onTokenExp() {
                try {
                    callback.onError(null);
                } catch (Exception e) {
                    Print.log(e);
                }

            }
        };
    }

    private class FetchAddress extends AsyncTask<LatLng, Void, String> {
        private MapRequestCallback<GeoResult> callback;
        private LatLng latLng;
        /**
         * Filled in place by doInBackground and completed with coordinates in onPostExecute.
         */
        private GeoResult result = new GeoResult();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(LatLng... latlang) {
            try {
                latLng = latlang[0];
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(context, Locale.getDefault());

                // Asks for at most one address. getFromLocation can throw an IOException, which
                // leads to the "Error" return and the web fallback.
                addresses = geocoder.getFromLocation(latlang[0].latitude, latlang[0].longitude, 1); // at most one result
                if (addresses.size() > 0) {
                    String addressLine = addresses.get(0).getAddressLine(0) == null ? "" : addresses.get(0).getAddressLine(0);
                    result.setFeatureName(addresses.get(0).getFeatureName());
                    result.setSubLocality(addresses.get(0).getSubLocality());
                    final String subLine1 = addresses.get(0).getSubThoroughfare();
                    final String subLine2 = addresses.get(0).getThoroughfare();
                    // When the feature name is just the house number, it is cleared so it is not
                    // repeated. For example, feature "12", sub-thoroughfare "12" and thoroughfare
                    // "Main St" give feature "" and sub-locality "12 Main St".
                    if (result.getFeatureName() != null && subLine1 != null && subLine1.equalsIgnoreCase(result.getFeatureName())) {
                        result.setFeatureName("");
                    }

                    if (subLine2 != null && subLine1 != null)
                        result.setSubLocality(subLine1 + " " + subLine2);

                    result.setCityLine(addresses.get(0).getLocality());
                    result.setStateLine(addresses.get(0).getAdminArea());
                    result.setPostalCode(addresses.get(0).getPostalCode());
                    result.setCountry(addresses.get(0).getCountryName());
                    result.setStreetLine("");

                    // A feature name equal to the postal code is not used as the street line.
                    if (result.getFeatureName() != null && !result.getFeatureName().equalsIgnoreCase(result.getPostalCode())) {
                        result.setStreetLine(result.getFeatureName());
                    }

                    if (result.getSubLocality() != null) {
                        // A comma is added only when a street part already exists. Feature "Park
                        // Plaza" with sub-locality "Downtown" gives "Park Plaza, Downtown", while
                        // the empty-feature example above gives " 12 Main St" with a leading
                        // space.
                        String streetJoiner = result.getStreetLine().trim().length() > 0 ? "," : "";
                        result.setStreetLine(result.getStreetLine() + streetJoiner + " " + result.getSubLocality());
                    }

                    return addressLine;
                } else {
                    // No address found clears the result and returns "", which onPostExecute still
                    // reports as a success carrying only the coordinates.
                    result.reset();
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // This marker string is what onPostExecute checks to decide on the web fallback.
                return "Error";
            }
        }

        @Override
        protected void onPostExecute(String featureName) {
            super.onPostExecute(featureName);
            // Coordinates come from the request, not from the geocoder, so they are set before
            // either the success or the fallback branch.
            result.setLatitude(latLng.latitude);
            result.setLongitude(latLng.longitude);
            if (!featureName.equalsIgnoreCase("Error")) {
                callback.onResult(result);
            } else {
                fetchAddressFromAPI(latLng.latitude, latLng.longitude, result, callback);
            }
        }

        public MapRequestCallback<GeoResult> getCallback() {
            return callback;
        }

        public void setCallback(MapRequestCallback<GeoResult> callback) {
            this.callback = callback;
        }
    }

    /**
     * Always returns ""; the address is delivered asynchronously through the callback. When
     * offline, no request is made and the callback is not called.
     */
    private String fetchAddressFromAPI(double lat, double lng, final GeoResult geoResult, final MapRequestCallback<GeoResult> callback) {
        try {
            if (MapRequest.isOnline(context)) {
                ReverseGeocodingAPIController controller = ReverseGeocodingAPIController.getController(context);
                // Coordinates are sent in their decimal string form, so 40.7128 becomes "40.7128".
                controller.postData(lat + "", lng + "", config);
                controller.startWebService(new WebControllerCallback<GeoResult>() {
                    @Override
                    public void pre() {

                    }

                    @Override
                    public void postSuccess(GeoResult result) {
                        try {
                            callback.onResult(result);
                        } catch (Exception e) {
                            MapRequest.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController controller, String response) {
                        callback.onError(response);
                    }

                    @Override
                    public void onNetworkError() {
                        callback.onError(null);
                    }

                    @Override
                    public void onTokenExp() {
                        callback.onError(null);
                    }
                });
            }
        } catch (Exception e) {
            MapRequest.log(e);
        }
        return "";
    }


}
