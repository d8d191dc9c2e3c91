/*
 * Read-only user record. Its snake_case fields let Gson, as used by AppPreference.getUserData,
 * fill them from the stored JSON's matching keys.
 */
package com.my.city.app.utilitybilling.model;

/**
 * The signed-in user, as the server gave them at sign-in.
 */
public class UserInfo {

	private String user_id = "";
	private String first_name = "";
	private String last_name = "";
	private String email = "";
	private String phone = "";

	public String getUserId() { return user_id; }
	public String getFirstName() { return first_name; }
	public String getLastName() { return last_name; }
	/**
	 * The trim drops the joining space when either name is empty.
	 */
	public String getFullName() { return (first_name + " " + last_name).trim(); }
	public String getEmail() { return email; }
	public String getPhoneNumber() { return phone; }
}
