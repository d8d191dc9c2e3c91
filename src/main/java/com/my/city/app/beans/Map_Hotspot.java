/*
 * Holds one hotspot of a place's map: its own id, the id of its place, its text, its picture and
 * its coordinates, all as text that starts empty.
 */
package com.my.city.app.beans;

/**
 * A hotspot on a place's map: a spot with its pictures and text.
 */
public class Map_Hotspot {

	private String id = "";
	private String place_id = "";
	private String title = "";
	private String description = "";
	private String image = "";
	/**
	 * The coordinates are strings and stay empty until set, so a caller must parse them and handle
	 * the empty case before using them as numbers.
	 */
	private String latitude = "";
	private String longitude = "";

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getPlace_id() { return place_id; }
	public void setPlace_id(String place_id) { this.place_id = place_id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
}
