/*
 * Describes one menu entry as received: its id and name, page type, icon, how categories show, and
 * web link settings. Every field is text that starts empty, including those that act as yes-or-no
 * switches, so callers compare strings rather than booleans. DashboardMenu extends it without
 * change, and NewsFeedMenu builds on DashboardMenu with feed fields.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * An entry of the city's menu: its page type (news, places, web link, ...) and how it shows (a web link: its toolbar and
 * whether closing it asks first).
 */
public class Menus implements Serializable {

	private String menu_item_id = "";
	private String menu_item_name = "";
	private String menu_type = "";
	private String sidemenu_icon = "";
	private String menu_cat_display_type = "";
	/**
	 * The category, login and close-alert switches are strings; an unset switch is empty rather
	 * than null, unless a setter stores null.
	 */
	private String show_list_category = "";
	private String is_login_needed = "";
	private String url = "";
	private String navigation_type = "";
	private String show_close_alert = "";

	/**
	 * The id and name accessors keep the field's lower-case start, getmenu_item_id rather than
	 * getMenu_item_id, so code must call them by these exact names.
	 */
	public String getmenu_item_id() { return menu_item_id; }
	public void setmenu_item_id(String menu_item_id) { this.menu_item_id = menu_item_id; }
	public String getmenu_item_name() { return menu_item_name; }
	public void setmenu_item_name(String menu_item_name) { this.menu_item_name = menu_item_name; }
	public String getMenu_type() { return menu_type; }
	public void setMenu_type(String menu_type) { this.menu_type = menu_type; }
	public String getSidemenu_icon() { return sidemenu_icon; }
	public void setSidemenu_icon(String sidemenu_icon) { this.sidemenu_icon = sidemenu_icon; }
	public String getMenu_cat_display_type() { return menu_cat_display_type; }
	public void setMenu_cat_display_type(String menu_cat_display_type) { this.menu_cat_display_type = menu_cat_display_type; }
	public String getShow_list_category() { return show_list_category; }
	public void setShow_list_category(String show_list_category) { this.show_list_category = show_list_category; }
	public String getIs_login_needed() { return is_login_needed; }
	public void setIs_login_needed(String is_login_needed) { this.is_login_needed = is_login_needed; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getNavigation_type() { return navigation_type; }
	public void setNavigation_type(String navigation_type) { this.navigation_type = navigation_type; }
	public String getShow_close_alert() { return show_close_alert; }
	public void setShow_close_alert(String show_close_alert) { this.show_close_alert = show_close_alert; }
}
