/*
 * Holds one notification as text fields that start empty, so an unset field reads as "" rather
 * than null.
 */
package com.my.city.app.beans;

/**
 * A notification the city sent: to everyone, or to the signed-in user about their accounts.
 */
public class Notification {

	private String notification_id = "";
	private String title = "";
	private String message = "";
	/**
	 * The type is plain text with no check here, so any value is stored as given.
	 */
	private String type = "";
	private String date = "";

	public String getNotification_id() { return notification_id; }
	public void setNotification_id(String notification_id) { this.notification_id = notification_id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
}
