/*
 * Holds one waste-wiki material read from a Gson JsonObject; setData copies five keys into string
 * fields through text.
 */
package com.my.city.app.beans;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * A material of the waste wiki: its name, how to dispose of it, and its picture.
 */
public class Recycle implements Serializable {

	private String material_id = "";
	private String material_name = "";
	private String category = "";
	private String description = "";
	private String image = "";

	public void setData(JsonObject obj) {
		material_id = text(obj, "material_id");
		material_name = text(obj, "material_name");
		category = text(obj, "category");
		description = text(obj, "description");
		image = text(obj, "image");
	}

	private static String text(JsonObject obj, String key) {
		JsonElement e = obj.get(key);
		// A missing key (null from get) and a JSON null both map to "", so setData never leaves a
		// field null.
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	public String getMaterial_id() { return material_id; }
	public String getMaterial_name() { return material_name; }
	public String getCategory() { return category; }
	public String getDescription() { return description; }
	public String getImage() { return image; }
}
