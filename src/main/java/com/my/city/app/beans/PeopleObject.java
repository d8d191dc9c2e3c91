/*
 * Holds one person of a people menu, with their role, picture, contact details and description.
 * All fields are text that starts empty, so an unset field reads as "" rather than null.
 */
package com.my.city.app.beans;

/**
 * A person of a people menu.
 */
public class PeopleObject {

	private String people_id = "";
	private String name = "";
	private String designation = "";
	/**
	 * The image is text and stays empty when the person has none set.
	 */
	private String image = "";
	/**
	 * Contact values are stored as given, with no format check.
	 */
	private String email = "";
	private String phone = "";
	private String description = "";

	public String getPeople_id() { return people_id; }
	public void setPeople_id(String people_id) { this.people_id = people_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDesignation() { return designation; }
	public void setDesignation(String designation) { this.designation = designation; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
}
