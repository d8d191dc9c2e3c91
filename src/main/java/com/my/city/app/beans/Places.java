/*
 * Holds one place of a places menu as text fields that start empty: its ids, title and
 * description, address, phone and image, how it is displayed, and its coordinates. Because every
 * field is a string, the class does no parsing or checking. Callers must turn the coordinates into
 * numbers themselves and deal with an empty value.
 */
package com.my.city.app.beans;

/**
 * A place of a places menu: where it is and what it offers.
 */
public class Places {

	private String place_id = "";
	/**
	 * The category id ties a place to its category; because it is text it must match exactly, so
	 * "07" and "7" differ.
	 */
	private String place_category_id = "";
	private String place_title = "";
	private String place_description = "";
	private String place_address = "";
	private String place_phone = "";
	private String place_image = "";
	/**
	 * How the place shows is a text value that stays empty until set.
	 */
	private String place_display_type = "";
	private String latitude = "";
	private String longitude = "";

	public String getPlace_id() { return place_id; }
	public void setPlace_id(String place_id) { this.place_id = place_id; }
	public String getPlace_category_id() { return place_category_id; }
	public void setPlace_category_id(String place_category_id) { this.place_category_id = place_category_id; }
	public String getPlace_title() { return place_title; }
	public void setPlace_title(String place_title) { this.place_title = place_title; }
	public String getPlace_description() { return place_description; }
	public void setPlace_description(String place_description) { this.place_description = place_description; }
	public String getPlace_address() { return place_address; }
	public void setPlace_address(String place_address) { this.place_address = place_address; }
	public String getPlace_phone() { return place_phone; }
	public void setPlace_phone(String place_phone) { this.place_phone = place_phone; }
	public String getPlace_image() { return place_image; }
	public void setPlace_image(String place_image) { this.place_image = place_image; }
	public String getPlace_display_type() { return place_display_type; }
	public void setPlace_display_type(String place_display_type) { this.place_display_type = place_display_type; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
}
