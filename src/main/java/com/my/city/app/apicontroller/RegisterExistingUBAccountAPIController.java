/*
 * Registers an existing UB account for the logged-in user and turns the server reply into an
 * Account. A caller gets an instance from newInstance, then postData packs city, device, session
 * and questionnaire answers into one JSON part named POST_JSON and sends it. The reply reaches
 * postSuccess, which hands it to ParseAsyncTask. That task reads the response code and message off
 * the main thread and, on success, builds the Account from the AccountBasic and AccountFinancial
 * objects. The Account, or the server message on failure, then goes to the callback taken from the
 * controller.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterExistingUBAccountAPIController extends APIController<JsonObject> {

    public RegisterExistingUBAccountAPIController(Context context) {
        super(context);
    }

    /**
     * Builds a fresh controller on every call, unlike the shared static instances used elsewhere,
     * and resets its request object before returning it.
     */
    public static RegisterExistingUBAccountAPIController newInstance(Context context) {
        RegisterExistingUBAccountAPIController controller = new RegisterExistingUBAccountAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        // The previous call is cancelled before service is overwritten, since after the assignment
        // the old call could no longer be reached.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getRegisterExistingUBAccountAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject json) {
        try {
            // Parsing runs in an AsyncTask so the JSON work stays off the main thread. The task is
            // static, so it is handed this controller and the current callback explicitly. Any
            // error while starting it is only logged, and the callback then never fires.
            ParseAsyncTask task = new ParseAsyncTask();
            task.setAPIController(this);
            task.setCallback(callback);
            task.execute(json);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * doInBackground turns the reply into an Account or null. onPostExecute then routes a non-null
     * result to postSuccess and null to postFail with the server message.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Account> {
        private RegisterExistingUBAccountAPIController apiController;
        private WebControllerCallback callback;
        private String msg;

        public ParseAsyncTask() {

        }

        @Override
        protected Account doInBackground(JsonObject... params) {
            this.msg = "";
            Account account = new Account();
            // Starts at 0, so a reply with no response_code counts as a failure; only code 1
            // counts as success.
            int code = 0;
            JsonObject jsonObject = params[0];

            if (jsonObject.has("response_code")) {
                code = jsonObject.get("response_code").getAsInt();
            }

            if (jsonObject.has("response_message")) {
                this.msg = jsonObject.get("response_message").getAsString();
            }

            // A reply with code 1 but no response_data also returns null, so it reaches postFail
            // with whatever response_message it carried.
            if (code == 1 && jsonObject.has("response_data")) {
                try {
                    JsonObject data = jsonObject.getAsJsonObject("response_data");
                    // If parsing throws, account stays the empty Account created above, so the
                    // caller still receives postSuccess with an empty object.
                    account = parseRegisteredAccountInfo(data.toString());
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            } else {
                return null;
            }
            return account;
        }

        @Override
        protected void onPostExecute(Account account) {
            // The callback must be set before execute; a null callback would throw here.
            if (account != null)
                callback.postSuccess(account);
            else
                callback.postFail(getAPIController(), msg);
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public void setAPIController(RegisterExistingUBAccountAPIController controller) {
            apiController = controller;
        }

        public RegisterExistingUBAccountAPIController getAPIController() {
            return apiController;
        }
    }

    /**
     * Builds the POST_JSON part first and then sends. A null map is allowed and simply adds no
     * questionnaire array.
     */
    public RegisterExistingUBAccountAPIController postData(Map<String, String> queryList) {
        createRequestForAPICall(queryList);
        queryList();
        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall(Map<String, String> queryList) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("city_id", Utils.city_UDID);
            jObj.put("device_id", Constants.android_DeviceId);
            jObj.put("api_version", "5.2");

            // A web-login session takes precedence over the stored session id. With neither, or
            // when the user is not logged in, no session_key is sent.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin())
                jObj.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
                jObj.put("session_key", AppPreference.getInstance(context).getSessionId());

            if(queryList != null) {
                JSONArray queryArray = new JSONArray();

                // Each map entry becomes one key/value object, e.g. {q1=yes} gives questionnaire
                // [{"key":"q1","value":"yes"}]; the array follows the map's own iteration order.
                for (String key : queryList.keySet()) {
                    String value = queryList.get(key);
                    JSONObject jData = new JSONObject();
                    jData.put("key", key);
                    jData.put("value", value);
                    queryArray.put(jData);
                }

                jObj.put("questionnaire", queryArray);
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }

        // Any failure while filling jObj is only logged, so a partly filled JSON object is still
        // sent.
        HashMap<String, RequestBody> request = createRequest();
        RequestBody bObject = RequestBody.create(MediaType.parse("multipart/form-data"), jObj.toString());
        request.put("POST_JSON", bObject);
        return request;
    }

    /**
     * Static parser that doInBackground calls with response_data as text. A null or empty string
     * yields an empty Account.
     */
    public static Account parseRegisteredAccountInfo(String json) {
        Account acct = new Account();

        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONObject aBasicJSon = obj.optJSONObject("AccountBasic");
                JSONObject finJSON = obj.optJSONObject("AccountFinancial");

                // parseUBAccountJson supplies the Account itself, replacing the empty one, and the
                // financial block is then attached to it. If the financial step throws, the partly
                // built Account is returned after the error is logged.
                acct = GetAccountUserAPIController.parseUBAccountJson(aBasicJSon);
                acct.setAccountFinancial(GetUBAccountDetailAPIController.parseAccountFinancialJsonObject(finJSON));


            } catch (Exception e) {
                Print.printMessage(e.getMessage());
            }
        }

        return acct;
    }

}
