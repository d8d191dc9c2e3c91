/*
 * Fetches the details of one material for a menu and delivers them as a single Recycle bean.
 * getController hands out one shared instance after resetting it. postData stores the material and
 * menu ids and starts the call, and queryList resends with the stored ids. The request goes out as
 * multipart form parts carrying the city, device, api version and ids, plus a session key for a
 * logged-in user.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Recycle;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GetMaterialDetailAPIController extends APIController<JsonObject> {
	
	
	private String material_id;
    private String ITEM_MENU_ID;
	
	private static GetMaterialDetailAPIController controller;
	public GetMaterialDetailAPIController(Context context) {
		super(context);
		this.context = context;
	}
	
	

	
	@Override
	public void queryList() {
		queryMaterialList(material_id, ITEM_MENU_ID);
		
	}
	
	public static  GetMaterialDetailAPIController getController(Context context){
		if(controller == null)
			controller = new GetMaterialDetailAPIController(context);
		
		controller.resetRequestObject();
		controller.context = context;

		return controller;
	}
	
	public GetMaterialDetailAPIController postData(String material_id, String MenuID){
		controller.queryMaterialList(material_id, MenuID);
		return this;
	}
	private void queryMaterialList(String material_id, String MenuID) {
		this.material_id = material_id;
		this.ITEM_MENU_ID = MenuID;
		cancelWebService();
		// material_id must not be null, because it is trimmed before going into the request.
		service = WebServiceController.getInstance(context).createMaterialAPICaller().
				getMaterialDetail(APIConstant.getMaterialDetailAPI(),createRequest(MenuID,material_id.trim()));
	}



	@Override
	protected void postSuccess(JsonObject obj) {
		try {
			
			if (WebServiceController.isOKEY(obj)) {
				Recycle material = new Recycle();
				// Only the first element of response_data is used; an empty array throws here and
				// is handled by the catch below.
				material.setData(obj.getAsJsonArray("response_data").get(0).getAsJsonObject());
				callback.postSuccess(material);
			} else {
				callback.postFail(this, obj.get("response_message").getAsString());
			}

		} catch (Exception e) {
			// On any exception the server's response_message is tried first, and the generic
			// message is sent only if that is missing or unreadable.
			try {
				callback.postFail(this, obj.get("response_message").getAsString());
			} catch (Exception e2) {
				Print.log(e2);
				callback.postFail(this, "Something went wrong.");
			}
			
		}
	}
	
	private HashMap<String,RequestBody> createRequest(String MenuID, String material_id){
		
		HashMap<String,RequestBody> hm = new HashMap<String,RequestBody>();
		hm.put("city_id",RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
		hm.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "5.2"));
		hm.put("menu_id", RequestBody.create(MediaType.parse("multipart/form-data"), MenuID));
		// Appending an empty string turns a null device id into the text "null" instead of passing
		// null.
		hm.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"),Constants.android_DeviceId+""));
		hm.put("material_id", RequestBody.create(MediaType.parse("multipart/form-data"),material_id));
        
        // The web login session takes priority over the plain session id, and neither is sent
        // unless the user is logged in; otherwise no sessionkey part is added.
        if(AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()){
            hm.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"),AppPreference.getInstance(context).getWebLoginSession()));
        }else if(AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()){
		    hm.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"),AppPreference.getInstance(context).getSessionId()));
        }

		return hm;
	}

}
