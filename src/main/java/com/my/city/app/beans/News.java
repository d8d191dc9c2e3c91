/*
 * Holds one news item as text fields that start empty, and can be copied with clone.
 */
package com.my.city.app.beans;

/**
 * A news item: its text, date and pictures (comma-separated URLs).
 */
public class News implements Cloneable {

	private String news_id = "";
	private String news_parent_id = "";
	private String news_title = "";
	/**
	 * The date is kept as the text received; this class does not parse it.
	 */
	private String news_date = "";
	private String news_description = "";
	private String news_image = "";
	private String news_thumb_image = "";

	public String getNews_id() { return news_id; }
	public void setNews_id(String news_id) { this.news_id = news_id; }
	public String getNews_parent_id() { return news_parent_id; }
	public void setNews_parent_id(String news_parent_id) { this.news_parent_id = news_parent_id; }
	public String getNews_title() { return news_title; }
	public void setNews_title(String news_title) { this.news_title = news_title; }
	public String getNews_date() { return news_date; }
	public void setNews_date(String news_date) { this.news_date = news_date; }
	public String getNews_description() { return news_description; }
	public void setNews_description(String news_description) { this.news_description = news_description; }
	public String getNews_image() { return news_image; }
	public void setNews_image(String news_image) { this.news_image = news_image; }
	public String getNews_thumb_image() { return news_thumb_image; }
	public void setNews_thumb_image(String news_thumb_image) { this.news_thumb_image = news_thumb_image; }

	/**
	 * Returns a shallow copy from Object.clone, which is allowed because the class implements
	 * Cloneable. Every field is an immutable string, so the copy is fully independent: setting a
	 * new title on the copy leaves the original's title unchanged. A field holding a mutable
	 * object would instead be shared between the two.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
