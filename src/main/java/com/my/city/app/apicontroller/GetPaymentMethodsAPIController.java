/*
 * Fetches the list of payment methods and delivers it as UBPaymentMethod objects. newInstance
 * builds a fresh controller on every call. When the reply arrives, postSuccess hands it to
 * ParseAsyncTask, which checks the response code and parses response_data on a background thread.
 * The task then calls the callback's success or failure method on the main thread. The parsing
 * itself is a static method that takes the JSON array as text.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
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

public class GetPaymentMethodsAPIController extends APIController<JsonObject> {

    /**
     * Holds the callback and controller passed from postSuccess so the result can be reported
     * after the background step.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, List<UBPaymentMethod>> {

        private WebControllerCallback callback;

        private GetPaymentMethodsAPIController apiController;

        private String responseMessage;

        @Override
        protected List<UBPaymentMethod> doInBackground(JsonObject... jsonObjects) {
            responseMessage = "";
            List<UBPaymentMethod> ubPaymentMethodList = new ArrayList<>();

            JsonObject responseObject = jsonObjects[0];
            // A missing response_code leaves 0 and so counts as failure.
            int responseCode = 0;
            if (responseObject.has("response_code"))
                responseCode = responseObject.get("response_code").getAsInt();

            if (responseObject.has("response_message"))
                responseMessage = responseObject.get("response_message").getAsString();

            // Success needs response_code 1 and a response_data entry. If response_data is not an
            // array, the exception is caught and an empty list is still reported as success.
            if(responseCode == 1 && responseObject.has("response_data")) {
                try {
                    ubPaymentMethodList = GetPaymentMethodsAPIController.parsePaymentMethodsJson(
                            responseObject.getAsJsonArray("response_data").toString());
                } catch (Exception e) {
                    Print.printMessage(e);
                }
                return ubPaymentMethodList;
            }
            // Returning null rather than an empty list is what makes onPostExecute call postFail.
            return null;
        }

        @Override
        protected void onPostExecute(List<UBPaymentMethod> result) {
            if (result != null) {
                callback.postSuccess(result);
            } else {
                // The message is an empty string when the reply carried no response_message.
                callback.postFail(getAPIController(), responseMessage);
            }
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public GetPaymentMethodsAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(GetPaymentMethodsAPIController apiController) {
            this.apiController = apiController;
        }
    }

    public GetPaymentMethodsAPIController(Context context) {
        super(context);
    }

    public static GetPaymentMethodsAPIController newInstance(Context context) {
        GetPaymentMethodsAPIController apiController = new GetPaymentMethodsAPIController(context);
        apiController.resetRequestObject();
        return apiController;
    }

    /**
     * Returns an empty list for null or empty text. Each array element becomes one UBPaymentMethod
     * in order, with optString giving "" for absent fields. An exception part-way, such as a
     * non-object element, stops the loop but keeps the methods already added.
     */
    public static List<UBPaymentMethod> parsePaymentMethodsJson(String jsonData) {
        List<UBPaymentMethod> ubPaymentMethodList = new ArrayList<>();

        if(jsonData == null || TextUtils.isEmpty(jsonData))
            return ubPaymentMethodList;

        JSONArray jsonArray;
        UBPaymentMethod ubPaymentMethod;
        JSONObject jsonObject;

        try {
            jsonArray = new JSONArray(jsonData);

            for (int index = 0; index < jsonArray.length(); index++) {
                jsonObject = jsonArray.getJSONObject(index);
                if (jsonObject != null) {
                    ubPaymentMethod = new UBPaymentMethod();
                    ubPaymentMethod.setDisplayNameOne(jsonObject.optString("display_name_one"));
                    ubPaymentMethod.setDisplayNameTwo(jsonObject.optString("display_name_two"));
                    // The source id is read from the camel-case key sourceId, unlike the
                    // snake-case display name keys.
                    ubPaymentMethod.setSourceId(jsonObject.optString("sourceId"));
                    ubPaymentMethod.setType(jsonObject.optString("type"));
                    // An absent isDefault gives false.
                    ubPaymentMethod.setDefault(jsonObject.optBoolean("isDefault"));
                    ubPaymentMethodList.add(ubPaymentMethod);
                }
            }

        } catch (Exception e) {
            Print.printMessage(e.getMessage());
        }

        return ubPaymentMethodList;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().
                callURL(APIConstant.getPaymentMethodsAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject result) {
        // Parsing runs off the calling thread; if the task cannot be started, the exception is
        // only logged and the callback hears nothing.
        try {
            ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);
            parseAsyncTask.execute(result);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public GetPaymentMethodsAPIController postData(){
        createRequestForAPICall();
        queryList();
        return this;
    }

    /**
     * Sets city, device and api version, plus session_key for a logged-in user, taken from the web
     * login session before the session id. The JSON is then added as a POST_JSON part to the map
     * from the inherited createRequest.
     */
    public HashMap<String, RequestBody> createRequestForAPICall() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("api_version", "5.2");

            if(AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()){
                jsonObject.put("session_key",AppPreference.getInstance(context).getWebLoginSession());
            }else if(AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()){
                jsonObject.put("session_key",AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception e) {
            // A JSON error is only logged, and whatever was put before it still goes into
            // POST_JSON.
            Print.printMessage(e);
        }
        HashMap<String, RequestBody> request = createRequest();
        request.put("POST_JSON", RequestBody.create(
                MediaType.parse("multipart/form-data"), jsonObject.toString()));
        return request;
    }


}
