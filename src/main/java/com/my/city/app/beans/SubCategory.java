/*
 * Holds a news sub-category as four strings, all starting empty; subCategory_cat_id ties it to its
 * parent category, and media_type is kept as given with no check of its value here.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A sub-category of a category; its media type (photo, video) decides how its news shows.
 */
public class SubCategory implements Serializable {

	private String subCategory_id = "";
	private String subCategory_name = "";
	private String subCategory_cat_id = "";
	/**
	 * Free text; nothing here limits it to known media kinds.
	 */
	private String media_type = "";

	public String getSubCategory_id() { return subCategory_id; }
	public void setSubCategory_id(String subCategory_id) { this.subCategory_id = subCategory_id; }
	public String getSubCategory_name() { return subCategory_name; }
	public void setSubCategory_name(String subCategory_name) { this.subCategory_name = subCategory_name; }
	public String getSubCategory_cat_id() { return subCategory_cat_id; }
	public void setSubCategory_cat_id(String subCategory_cat_id) { this.subCategory_cat_id = subCategory_cat_id; }
	public String getMedia_type() { return media_type; }
	public void setMedia_type(String media_type) { this.media_type = media_type; }
}
