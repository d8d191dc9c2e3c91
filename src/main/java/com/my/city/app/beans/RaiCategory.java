/*
 * Holds one report-an-issue category as plain strings, each starting empty so an unset field never
 * reads as null. The yes/no flags are kept as the text given and turned into booleans only when
 * read, by a case-insensitive match on "yes".
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A category of report-an-issue, with its type (vehicle, commend, location, pole).
 */
public class RaiCategory implements Serializable {

	private String category_id = "";
	private String category_name = "";
	private String category_type = "";
	private String is_login_required = "";
	private String enable_duplicate_issue = "";

	public String getCategory_id() { return category_id; }
	public void setCategory_id(String category_id) { this.category_id = category_id; }
	public String getCategory_name() { return category_name; }
	public void setCategory_name(String category_name) { this.category_name = category_name; }
	public String getCategory_type() { return category_type; }
	public void setCategory_type(String category_type) { this.category_type = category_type; }
	/**
	 * Any value but "yes" in any letter case, the empty default included, reads as false.
	 */
	public boolean getIsLoginRequired() { return "yes".equalsIgnoreCase(is_login_required); }
	public void setIs_login_required(String is_login_required) { this.is_login_required = is_login_required; }
	/** Whether the place step shows the reports already made nearby. */
	public boolean isEnableDuplicateIssue() { return "yes".equalsIgnoreCase(enable_duplicate_issue); }
	public void setEnable_duplicate_issue(String enable_duplicate_issue) { this.enable_duplicate_issue = enable_duplicate_issue; }
}
