/*
 * Holds one category's id, name and image address as text, each starting empty. Because it is
 * Serializable, it can be passed whole wherever Java serialization is used.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A category of a menu's content.
 */
public class Category implements Serializable {

	private String category_id = "";
	private String category_name = "";
	/**
	 * Empty until set, so a category may have no image to load.
	 */
	private String category_image_url = "";

	public String getCategory_id() { return category_id; }
	public void setCategory_id(String category_id) { this.category_id = category_id; }
	public String getCategory_name() { return category_name; }
	public void setCategory_name(String category_name) { this.category_name = category_name; }
	public String getCategory_image_url() { return category_image_url; }
	public void setCategory_image_url(String category_image_url) { this.category_image_url = category_image_url; }
}
