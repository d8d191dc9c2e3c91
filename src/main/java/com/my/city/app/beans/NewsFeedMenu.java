package com.my.city.app.beans;

/**
 * An item of the home page's news feed: a headline that opens one content of its menu, in its sub-category.
 */
public class NewsFeedMenu extends DashboardMenu {

	private String feed_title = "";
	private String content_id = "";
	private String subcategory_id = "";

	public String getFeed_title() { return feed_title; }
	public void setFeed_title(String feed_title) { this.feed_title = feed_title; }
	public String getContent_id() { return content_id; }
	public void setContent_id(String content_id) { this.content_id = content_id; }
	public String getSubcategory_id() { return subcategory_id; }
	public void setSubcategory_id(String subcategory_id) { this.subcategory_id = subcategory_id; }
}
