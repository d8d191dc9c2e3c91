/*
 * Holds a report-an-issue sub-category as plain strings, with its questions kept as raw JSON text
 * and parsed into FormData objects on each call to getFormData, so every call builds a new list.
 */
package com.my.city.app.beans;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sub-category of a report-an-issue category.
 */
public class RaiSubcategory implements Serializable {

	private String subcategory_id = "";
	private String subcategory_name = "";
	private String category_id = "";
	private String is_login_required = "";
	/** Its choice questions, as the city's data gives them (a JSON list of FormData). */
	private String questions = "";

	public String getSubcategory_id() { return subcategory_id; }
	public void setSubcategory_id(String subcategory_id) { this.subcategory_id = subcategory_id; }
	public String getSubcategory_name() { return subcategory_name; }
	public void setSubcategory_name(String subcategory_name) { this.subcategory_name = subcategory_name; }
	public String getCategory_id() { return category_id; }
	public void setCategory_id(String category_id) { this.category_id = category_id; }
	public boolean isLoginRequired() { return "yes".equalsIgnoreCase(is_login_required); }
	public void setIs_login_required(String is_login_required) { this.is_login_required = is_login_required; }
	public void setQuestions(String questions) { this.questions = questions; }

	public ArrayList<FormData> getFormData() {
		// An empty questions string skips Gson; any other text is parsed with a TypeToken so Gson
		// builds FormData elements rather than generic maps.
		ArrayList<FormData> forms = questions.isEmpty() ? null
				: new Gson().<ArrayList<FormData>>fromJson(questions, new TypeToken<ArrayList<FormData>>() {}.getType());
		// Gson can return null, as for a JSON null, so that case and the empty one both come back
		// as a new empty list, never null.
		return forms == null ? new ArrayList<FormData>() : forms;
	}
}
