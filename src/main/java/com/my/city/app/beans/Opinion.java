/*
 * Holds one opinion request and its tallies as text fields. Most start empty, but the like and
 * dislike counts start at "0", so an opinion read before any count is set still shows and parses
 * as zero.
 */
package com.my.city.app.beans;

/**
 * An opinion the city asks for: what it is about, who asked, until when, and how it is rated.
 */
public class Opinion {

	private String opinionId = "";
	private String title = "";
	private String description = "";
	/**
	 * The start and end dates are stored as received text; nothing here checks that the end comes
	 * after the start.
	 */
	private String startDate = "";
	private String endDate = "";
	private String userName = "";
	/**
	 * The counts are strings, so adding a like means parsing, adding and storing back: "4" becomes
	 * "5".
	 */
	private String totalLikes = "0";
	private String totalDislikes = "0";

	public String getOpinionId() { return opinionId; }
	public void setOpinionId(String opinionId) { this.opinionId = opinionId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getStartDate() { return startDate; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getTotalLikes() { return totalLikes; }
	public void setTotalLikes(String totalLikes) { this.totalLikes = totalLikes; }
	public String getTotalDislikes() { return totalDislikes; }
	public void setTotalDislikes(String totalDislikes) { this.totalDislikes = totalDislikes; }
}
