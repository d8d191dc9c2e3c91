/*
 * Holds the name, split into first and last, and the contact details of the person commending.
 * Each starts as empty text, so an unfilled field reads as "" rather than null.
 */
package com.my.city.app.beans;

/**
 * Who commends an officer: name and how to reach them.
 */
public class Commender {

	private String fname = "";
	private String lname = "";
	private String email = "";
	private String phone = "";

	public String getFname() { return fname; }
	public void setFname(String fname) { this.fname = fname; }
	public String getLname() { return lname; }
	public void setLname(String lname) { this.lname = lname; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
}
