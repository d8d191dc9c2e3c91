package com.my.city.app.parser;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.database.SyncDBHelper;

/**
 * Stores the server's answers in the app's database.
 */
public class ResponseParser {

	private final Context context;

	public ResponseParser(Context context) {
		this.context = context;
	}

	/**
	 * Stores the city's content from a city-data answer; false when the answer is not OK.
	 */
	public boolean parse_CityData(JsonObject json) {
		if (!WebServiceController.isOKEY(json))
			return false;
		SyncDBHelper.getInstance(context).saveCityData(json.getAsJsonObject("response_data"));
		return true;
	}
}
