/*
 * Holds one notice board bulletin, linked to its category by notice_cat_id, with its title, text
 * and date as text. Every field starts empty, so getters return "" unless a setter stores null.
 */
package com.my.city.app.beans;

/**
 * A bulletin of the notice board.
 */
public class NoticeBulletin {

	private String id = "";
	private String notice_cat_id = "";
	private String title = "";
	private String description = "";
	/**
	 * The date is kept as received text and is not parsed here.
	 */
	private String date = "";

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getNotice_cat_id() { return notice_cat_id; }
	public void setNotice_cat_id(String notice_cat_id) { this.notice_cat_id = notice_cat_id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
}
