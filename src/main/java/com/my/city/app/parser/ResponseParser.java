package com.my.city.app.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.database.SyncDBHelper;

import org.json.JSONObject;

/**
 * Stores the server's answers in the app's database.
 */
public class ResponseParser {

	private static final String[] OPINION_COLUMNS = {"opinion_id", "title", "description", "start_date", "end_date", "user_name", "total_likes", "total_dislikes"};

	private final Context context;

	public ResponseParser(Context context) {
		this.context = context;
	}

	/** A report as the server sent it. */
	public static ReportedIssue parse_ReportedIssue(JSONObject json) {
		return new Gson().fromJson(json.toString(), ReportedIssue.class);
	}

	/**
	 * Stores a page of opinions after the ones stored; returns the answer's has-more ("yes").
	 */
	public String parse_GetOpinion(String json) {
		JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
		if (!WebServiceController.isOKEY(answer))
			return "no";
		SQLiteDatabase db = SyncDBHelper.getInstance(context).getWritableDatabase();
		for (JsonElement row : answer.getAsJsonArray("response_data")) {
			ContentValues values = new ContentValues();
			for (String column : OPINION_COLUMNS)
				if (row.getAsJsonObject().has(column))
					values.put(column, row.getAsJsonObject().get(column).getAsString());
			db.insert("opinions", null, values);
		}
		return answer.has("Has_more") ? answer.get("Has_more").getAsString() : "no";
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
