package com.my.city.app.beans;

/**
 * An entry of a city hall menu: a title and its text.
 */
public class CityHall {

	private String cityhall_id = "";
	private String title = "";
	private String description = "";

	public String getCityhall_id() { return cityhall_id; }
	public void setCityhall_id(String cityhall_id) { this.cityhall_id = cityhall_id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
}
