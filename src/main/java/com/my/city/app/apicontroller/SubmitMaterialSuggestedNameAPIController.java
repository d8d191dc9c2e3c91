/*
 * Submits a suggested material name for a menu item. postData passes the search text and menu id
 * to the shared controller, which stores them and builds multipart parts with city, version, menu,
 * device, search text and session. The parts are sent through the material API caller. postSuccess
 * reports response_message to the callback as success or failure, depending on
 * WebServiceController.isOKEY.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SubmitMaterialSuggestedNameAPIController extends APIController<JsonObject> {

    private static SubmitMaterialSuggestedNameAPIController controller;
    /**
     * Last menu id and search text, kept so that queryList() can resend the same suggestion.
     */
    private String ITEM_MENU_ID;
    private String searchText;
    private boolean hasMore;

    public SubmitMaterialSuggestedNameAPIController(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void queryList() {
        queryMaterialList(searchText, ITEM_MENU_ID);
    }

    /**
     * One static instance; each call rebinds the context and resets the request.
     */
    public static SubmitMaterialSuggestedNameAPIController getController(Context context) {
        if (controller == null)
            controller = new SubmitMaterialSuggestedNameAPIController(context);

        controller.context = context;
        controller.resetRequestObject();

        return controller;
    }

    public SubmitMaterialSuggestedNameAPIController postData(String searchText, String ITEM_MENU_ID) {

        // Works on the static instance, which is this object when it was obtained from
        // getController.
        controller.queryMaterialList(searchText, ITEM_MENU_ID);
        return this;
    }

    private void queryMaterialList(String searchText, String itemMenuId) {
        this.searchText = searchText;
        this.ITEM_MENU_ID = itemMenuId;
        cancelWebService();
        String API_URL = APIConstant.getSubmitMaterialSuggestedNameAPI();
        service = WebServiceController.getInstance(context).createMaterialAPICaller()
                .submitSuggestedMaterial(API_URL, createRequest(itemMenuId, searchText.trim()));


    }

    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            // A reply without response_message throws when that field is read, so it ends in the
            // catch with the fixed "Something went wrong." message.
            if (WebServiceController.isOKEY(jsonObject))
                callback.postSuccess(jsonObject.get("response_message").getAsString());
             else
                callback.postFail(this,jsonObject.get("response_message").getAsString());

        } catch (Exception e) {
            Print.log(e);
            callback.postFail(this, "Something went wrong.");
        }
    }

    /**
     * Menu id comes first, then search text, which is the order queryMaterialList passes them in.
     */
    public HashMap<String, RequestBody> createRequest(String ITEM_MENU_ID, String searchText) {
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("city_id",  RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
        params.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "5.2"));
        params.put("menu_id", RequestBody.create(MediaType.parse("multipart/form-data"), ITEM_MENU_ID));
        params.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), "" + Constants.android_DeviceId));
        params.put("searchText", RequestBody.create(MediaType.parse("multipart/form-data"), searchText));

        // A web-login session takes precedence over the stored session id, sent under sessionkey,
        // and only for a logged-in user.
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin())
            params.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
        else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin())
            params.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));

        return params;
    }

}
