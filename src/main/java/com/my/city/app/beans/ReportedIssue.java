/*
 * Holds one submitted report as plain fields, with strings and the image list starting empty so
 * they read as non-null unless set to null. Latitude, longitude, status colour and images have no
 * setters here, so only code that writes the fields directly can fill them.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A report someone sent: what, where, when, and how far the city is with it.
 */
public class ReportedIssue implements Serializable {

	private String issue_id = "";
	private String issue_name = "";
	private String issue_address = "";
	private String issue_status = "";
	private String issue_description = "";
	/**
	 * Stays 0 until set; the unit is whatever the caller stores.
	 */
	private long issue_submitted_date;
	/**
	 * Both coordinates stay 0.0 until filled.
	 */
	private double issue_latitude;
	private double issue_longitude;
	private String issue_status_colorcode = "";
	private java.util.ArrayList<String> issue_image = new java.util.ArrayList<>();

	public String getIssue_id() { return issue_id; }
	public void setIssue_id(String issue_id) { this.issue_id = issue_id; }
	public String getIssue_name() { return issue_name; }
	public void setIssue_name(String issue_name) { this.issue_name = issue_name; }
	public String getIssue_address() { return issue_address; }
	public void setIssue_address(String issue_address) { this.issue_address = issue_address; }
	public String getIssue_status() { return issue_status; }
	public void setIssue_status(String issue_status) { this.issue_status = issue_status; }
	public String getIssue_description() { return issue_description; }
	public void setIssue_description(String issue_description) { this.issue_description = issue_description; }
	public long getIssue_submitted_date() { return issue_submitted_date; }
	public void setIssue_submitted_date(long issue_submitted_date) { this.issue_submitted_date = issue_submitted_date; }
	public double getIssue_latitude() { return issue_latitude; }
	public double getIssue_longitude() { return issue_longitude; }
	public String getIssue_status_colorcode() { return issue_status_colorcode; }
	/**
	 * Returns the list itself, not a copy, so a caller's changes alter this issue.
	 */
	public java.util.ArrayList<String> getIssue_image() { return issue_image; }
}
