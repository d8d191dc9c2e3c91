/*
 * Fetches a paged, searchable list of material entries for a menu and turns the JSON reply into
 * Recycle beans. getMaterialList hands out one shared instance after resetting it and rebinding
 * the context. postData then stores the page index, search text and menu id and starts the call,
 * and queryList repeats the call from those stored values. On an OK reply, postSuccess caches the
 * unfiltered first page, parses the list, records the Has_more flag and passes the list to the
 * callback; any other reply reports response_message instead.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Recycle;
import com.my.city.app.database.SyncDBHelper;

import java.util.ArrayList;

public class GetMaterialAPIController extends APIController<JsonObject> {
	
	private static final String TAG = "GetMaterialAPIController";
	private int index;
	private String searchText;
	private boolean hasMore;
    private String ITEM_MENU_ID;
	
	private static GetMaterialAPIController controller;
	public GetMaterialAPIController(Context context) {
		super(context);
		this.context = context;
	}
	
	
	
	/**
	 * Gives true only when Has_more is present and equals "Yes" in any case, so "yes" counts,
	 * while a missing key, "No" or an unreadable value all give false.
	 */
	public static boolean hasMore(JsonObject obj){
		try {
			if(obj.has("Has_more"))
				return obj.get("Has_more").getAsString().equalsIgnoreCase("Yes");
				
		} catch (Exception e) {
			Print.printMessage(e);
		}
		return false;
	}
	
	public static  GetMaterialAPIController getMaterialList(Context context){
		// The instance is created once and reused; each call wipes the previous request object and
		// points the instance at the caller's context.
		if(controller == null)
			controller = new GetMaterialAPIController(context);
		
		controller.resetRequestObject();
		controller.context = context;
		return controller;
	}
	
	public GetMaterialAPIController postData(int index,String mSearchText, String MenuID){
		controller.queryMaterialList(index,mSearchText, MenuID);
		return this;
	}
	
	@Override
	public void queryList() {
		queryMaterialList(index,searchText, ITEM_MENU_ID);
		
	}
	
	
	/**
	 * searchText must not be null, since it is trimmed when the body is built; the three values
	 * are kept so queryList can send the same page again.
	 */
	private void queryMaterialList(int index,String searchText, String MenuID) {
		this.index = index;	
		this.searchText = searchText;
		this.ITEM_MENU_ID = MenuID;
		cancelWebService();
		service = WebServiceController.getInstance(context).createMaterialAPICaller().
				getMaterialList(APIConstant.getMaterialListAPI(), 
						WebServiceController.createMaterialListRequestBody(index, MenuID, searchText.trim()));
	}
	
	
	
	public boolean isHasMore() {
		return hasMore;
	}



	@Override
	protected void postSuccess(JsonObject obj) {
		try {
			
			if (WebServiceController.isOKEY(obj)) {
				// Only the unfiltered first page is cached for offline use
				if(this.index == 0 && this.searchText.trim().length() == 0){
					Print.printMessage(TAG,"Data Saved on Offline db");
					cacheResponse(obj.toString());
				}
				ArrayList<Recycle> materialList = pareGetMaterialAPIResponse(obj);
				// Read before the callback runs, so it sees this page's flag. A response without
				// Has_more keeps the previous value.
				if(obj.has("Has_more"))
					hasMore = obj.get("Has_more").getAsString().equalsIgnoreCase("Yes");
				callback.postSuccess(materialList);
			} else {
				callback.postFail(this, obj.get("response_message").getAsString());
			}

		} catch (Exception e) {
			Print.log(e);
			// Any exception while caching, parsing or reading Has_more ends in this generic
			// failure message instead of the success callback.
			callback.postFail(this, "Something went wrong.");
		}finally{
			// Runs on success, failure and exception alike, so the running flag is cleared however
			// the reply was handled.
			isWebServiceRunning = false;
		}
	}
	
	private void cacheResponse(String obj) {
		try {
			// A failure to save is only logged, so the parsed list is still delivered.
			SyncDBHelper.getInstance(context).saveMaterialAPIResponse(obj);
		} catch (Exception e) {
			Print.printMessage(TAG,"Data not saved on Offline db",e);
			Print.printMessage(e);
		}
	}



	/**
	 * Returns an empty list rather than null when the reply is not OK. Otherwise each element of
	 * response_data becomes one Recycle in the same order, and an element that is not an object
	 * throws.
	 */
	public static ArrayList<Recycle> pareGetMaterialAPIResponse(JsonObject obj) {
		if(WebServiceController.isOKEY(obj)){
			ArrayList<Recycle> materialList = new ArrayList<Recycle>();
			JsonArray response = obj.getAsJsonArray("response_data");
			for (int i = 0; i < response.size(); i++) {
				Recycle material = new Recycle();
				material.setData(response.get(i).getAsJsonObject());
				materialList.add(material);
			}
			return materialList;
		}else {
			return new ArrayList<Recycle>(); 
		}
		
	}


	
}
