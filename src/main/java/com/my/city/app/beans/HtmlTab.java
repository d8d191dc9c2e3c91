/*
 * Holds one tab of an HTML-tabbed menu as text fields that all start empty. These cover the menu
 * it belongs to, its label and icon, where its content comes from (a general URL, Android-specific
 * URLs or inline HTML) and switches for how it opens. Because it is Serializable, a tab can be
 * handed along whole wherever Java serialization is used.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A tab of an HTML-tabbed menu: a web page, a PDF or inline HTML.
 */
public class HtmlTab implements Serializable {

	private String id = "";
	private String menu_id = "";
	private String title = "";
	private String icon = "";
	private String url = "";
	private String android_url = "";
	private String android_app_url = "";
	/**
	 * These switches are text, not booleans, so their on and off values are compared as strings;
	 * an unset switch is empty.
	 */
	private String device_id_needed = "";
	private String open_external_browser = "";
	private String is_cache = "";
	private String html = "";
	/**
	 * Also text and empty until set; Menus has a field of the same name.
	 */
	private String navigation_type = "";

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getMenu_id() { return menu_id; }
	public void setMenu_id(String menu_id) { this.menu_id = menu_id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getAndroid_url() { return android_url; }
	public void setAndroid_url(String android_url) { this.android_url = android_url; }
	public String getAndroid_app_url() { return android_app_url; }
	public void setAndroid_app_url(String android_app_url) { this.android_app_url = android_app_url; }
	public String getDevice_id_needed() { return device_id_needed; }
	public void setDevice_id_needed(String device_id_needed) { this.device_id_needed = device_id_needed; }
	public String getOpen_external_browser() { return open_external_browser; }
	public void setOpen_external_browser(String open_external_browser) { this.open_external_browser = open_external_browser; }
	public String getIs_cache() { return is_cache; }
	public void setIs_cache(String is_cache) { this.is_cache = is_cache; }
	public String getHtml() { return html; }
	public void setHtml(String html) { this.html = html; }
	public String getNavigation_type() { return navigation_type; }
	public void setNavigation_type(String navigation_type) { this.navigation_type = navigation_type; }
}
