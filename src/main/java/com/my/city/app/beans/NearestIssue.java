/*
 * Wraps one report as a JSONObject and reads each value from it on demand. Nothing is parsed up
 * front, and later changes to the object show up in later reads. Missing values fall back to 0 for
 * numbers, empty text for strings, true for the two display switches and an empty list for
 * pictures.
 */
package com.my.city.app.beans;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A report already sent near the place the user picks, as the server sent it (jsonObject).
 */
public class NearestIssue {

	public final JSONObject jsonObject;

	/**
	 * The object must not be null, because every getter reads from it.
	 */
	public NearestIssue(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public double getLatitude() { return jsonObject.optDouble("latitude", 0); }
	public double getLongitude() { return jsonObject.optDouble("longitude", 0); }
	public String getIssue_status_colorcode() { return jsonObject.optString("issue_status_colorcode"); }
	public String getIssue_name() { return jsonObject.optString("issue_name"); }
	public String getIssue_address() { return jsonObject.optString("issue_address"); }
	public String getIssue_status() { return jsonObject.optString("issue_status"); }
	public String getIssue_description() { return jsonObject.optString("issue_description"); }
	/** Seconds since 1970. */
	public double getIssue_submitted_date() { return jsonObject.optDouble("issue_submitted_date", 0); }

	public List<String> getIssue_image() {
		List<String> images = new ArrayList<>();
		JSONArray array = jsonObject.optJSONArray("issue_image");
		// The null check in the loop condition covers an absent or non-array value, which then
		// yields an empty list.
		for (int i = 0; array != null && i < array.length(); i++)
			images.add(array.optString(i));
		return images;
	}

	public boolean showInfoWindowImage() { return jsonObject.optBoolean("show_image", true); }
	public boolean isAllowOpenDetail() { return jsonObject.optBoolean("allow_open_detail", true); }
}
