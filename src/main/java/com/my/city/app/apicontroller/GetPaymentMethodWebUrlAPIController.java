/*
 * Asks the server for the web addresses used to add or edit a payment method, plus a token, and
 * delivers them as a map keyed by add_url, edit_url and token. Unlike the shared controllers,
 * newInstance returns a fresh controller on every call. When the reply arrives, postSuccess hands
 * it to ParseAsyncTask. The task reads the response code and message on a background thread, then
 * reports success or failure to the callback on the main thread.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class GetPaymentMethodWebUrlAPIController extends APIController<JsonObject> {
    /**
     * Map keys under which the add and edit addresses are returned to the callback, so callers can
     * read the result with them.
     */
    public static final String ADD_URL_KEY = "add_url";
    public static final String EDIT_URL_KEY = "edit_url";

    /**
     * Carries the callback and controller from postSuccess so onPostExecute can report without
     * reading the outer instance.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Map<String, String>> {

        private WebControllerCallback callback;

        private GetPaymentMethodWebUrlAPIController apiController;

        private String responseMessage;

        @Override
        protected Map<String, String> doInBackground(JsonObject... jsonObjects) {
            responseMessage = "";
            Map<String, String> paymentMethodUrlMap = new HashMap<>();

            JsonObject responseObject = jsonObjects[0];
            // Defaults to 0, so a reply without response_code is treated as a failure.
            int responseCode = 0;
            if (responseObject.has("response_code"))
                responseCode = responseObject.get("response_code").getAsInt();

            if (responseObject.has("response_message"))
                responseMessage = responseObject.get("response_message").getAsString();

            // Only response_code 1 with response_data present counts as success. A parse error
            // inside still returns the map, empty, so the callback gets a success with no entries.
            if(responseCode == 1 && responseObject.has("response_data")) {
                try {
                    paymentMethodUrlMap = GetPaymentMethodWebUrlAPIController.parsePaymentMethodUrlJson(responseObject
                            .getAsJsonObject("response_data").toString());
                } catch (Exception e) {
                    Print.printMessage(e);
                }
                return paymentMethodUrlMap;
            }
            // Null is the failure signal that onPostExecute turns into postFail.
            return null;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            if (result != null) {
                callback.postSuccess(result);
            } else {
                // responseMessage is an empty string when the reply had no response_message.
                callback.postFail(getAPIController(), responseMessage);
            }
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public GetPaymentMethodWebUrlAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(GetPaymentMethodWebUrlAPIController apiController) {
            this.apiController = apiController;
        }
    }

    public GetPaymentMethodWebUrlAPIController(Context context) {
        super(context);
    }

    public static GetPaymentMethodWebUrlAPIController newInstance(Context context) {
        GetPaymentMethodWebUrlAPIController apiController = new GetPaymentMethodWebUrlAPIController(context);
        apiController.resetRequestObject();
        return apiController;
    }

    /**
     * Returns an empty map for null or empty input; otherwise all three keys are set, with
     * optString giving "" for any absent field. If the text is not valid JSON, the error is logged
     * and the empty map is returned.
     */
    public static Map<String, String> parsePaymentMethodUrlJson(String jsonData) {
        Map<String, String> paymentMethodUrlMap = new HashMap<>();

        if(jsonData == null || TextUtils.isEmpty(jsonData))
            return paymentMethodUrlMap;

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            paymentMethodUrlMap.put(ADD_URL_KEY, jsonObject.optString("add_url"));
            paymentMethodUrlMap.put(EDIT_URL_KEY, jsonObject.optString("edit_url"));
            paymentMethodUrlMap.put("token", jsonObject.optString("token"));
        } catch (Exception e) {
            Print.printMessage(e.getMessage());
        }

        return paymentMethodUrlMap;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().
                callURL(APIConstant.getPaymentMethodUrlAPI(), createRequest());
    }

    /**
     * Parsing is moved off the calling thread; an exception while starting the task is only
     * logged, and then no callback is made.
     */
    @Override
    protected void postSuccess(JsonObject result) {
        try {
            ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);
            parseAsyncTask.execute(result);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public GetPaymentMethodWebUrlAPIController postData(String sourceId){
        createRequestForAPICall(sourceId);
        queryList();
        return this;
    }

    /**
     * source_id is added only when sourceId is non-empty. session_key comes from the web login
     * session first, then the session id, and only for a logged-in user. The JSON goes into a
     * POST_JSON part added to the map from the inherited createRequest.
     */
    public HashMap<String, RequestBody> createRequestForAPICall(String sourceId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("api_version", "5.2");
            if(!TextUtils.isEmpty(sourceId))
                jsonObject.put("source_id", sourceId);

            if(AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()){
                jsonObject.put("session_key",AppPreference.getInstance(context).getWebLoginSession());
            }else if(AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()){
                jsonObject.put("session_key",AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        HashMap<String, RequestBody> request = createRequest();
        request.put("POST_JSON", RequestBody.create(
                MediaType.parse("multipart/form-data"), jsonObject.toString()));
        return request;
    }
}
