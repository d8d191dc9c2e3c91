package com.my.city.app.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A report's pictures, as the photo pager shows them.
 */
public class IssueBean implements Serializable {

	private ArrayList<String> issue_image = new ArrayList<>();

	public ArrayList<String> getIssue_image() { return issue_image; }
	public void setIssue_image(ArrayList<String> issue_image) { this.issue_image = issue_image; }
}
