/*
 * Holds one notice board category, tied to a menu by id, together with its name. Fields start as
 * empty text, and the class is Serializable so it can be passed whole.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A category of the notice board.
 */
public class NoticeCategory implements Serializable {

	private String notice_cat_id = "";
	private String menu_id = "";
	private String name = "";

	public String getNotice_cat_id() { return notice_cat_id; }
	public void setNotice_cat_id(String notice_cat_id) { this.notice_cat_id = notice_cat_id; }
	public String getMenu_id() { return menu_id; }
	public void setMenu_id(String menu_id) { this.menu_id = menu_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
