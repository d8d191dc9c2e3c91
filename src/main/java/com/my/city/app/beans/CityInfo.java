/*
 * Carries one city's settings as received: its identity and centre, the zone map, colours and
 * phone, nested report-contact settings, and switches that turn features on. Text fields start
 * empty and the switches start false, so a feature stays off unless a setter turns it on. The
 * nested settings object is created up front, so its getter returns a usable object unless a
 * caller stores null.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * The city: its name, centre, service zone (KML) and the features it offers.
 */
public class CityInfo implements Serializable {

	private String city_id = "";
	private String name = "";
	/**
	 * The centre coordinates are kept as text and start empty, so code that turns them into
	 * numbers must handle the empty string.
	 */
	private String latitude = "";
	private String longitude = "";
	/**
	 * Holds the zone as KML text. Its accessors are named getCity_Map_Kml and setCity_Map_Kml
	 * rather than after the field.
	 */
	private String city_map_kml = "";
	private String topbar_color = "";
	private String font_color = "";
	private String phone = "";
	private String business_category_bg = "";
	/**
	 * Created here so that a CityInfo built with no settings still returns a non-null object.
	 */
	private Tyler311Setting tyler311Setting = new Tyler311Setting();
	/**
	 * These feature switches are false by default. Their accessors drop the underscores, for
	 * example isInsiteLoginEnable for insite_login_enable, and utility billing uses
	 * isUtilityBillingEnabled.
	 */
	private boolean insite_login_enable;
	private boolean web_login_enable;
	private boolean utility_billing_enable;
	private boolean offline_storing_enable;
	private boolean location_in_city_mandatory;

	public String getCity_id() { return city_id; }
	public void setCity_id(String city_id) { this.city_id = city_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public String getCity_Map_Kml() { return city_map_kml; }
	public void setCity_Map_Kml(String city_map_kml) { this.city_map_kml = city_map_kml; }
	public String getTopbar_color() { return topbar_color; }
	public void setTopbar_color(String topbar_color) { this.topbar_color = topbar_color; }
	public String getFont_color() { return font_color; }
	public void setFont_color(String font_color) { this.font_color = font_color; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getBusiness_category_bg() { return business_category_bg; }
	public void setBusiness_category_bg(String business_category_bg) { this.business_category_bg = business_category_bg; }
	/** Which contact details a report asks for, when its category needs a signed-in user. */
	public Tyler311Setting getTyler311Setting() { return tyler311Setting; }
	public void setTyler311Setting(Tyler311Setting tyler311Setting) { this.tyler311Setting = tyler311Setting; }
	public boolean isInsiteLoginEnable() { return insite_login_enable; }
	public void setInsiteLoginEnable(boolean insite_login_enable) { this.insite_login_enable = insite_login_enable; }
	public boolean isWebLoginEnable() { return web_login_enable; }
	public void setWebLoginEnable(boolean web_login_enable) { this.web_login_enable = web_login_enable; }
	public boolean isOfflineStoringEnable() { return offline_storing_enable; }
	public void setOfflineStoringEnable(boolean offline_storing_enable) { this.offline_storing_enable = offline_storing_enable; }
	public boolean isUtilityBillingEnabled() { return utility_billing_enable; }
	public void setUtilityBillingEnabled(boolean utility_billing_enable) { this.utility_billing_enable = utility_billing_enable; }
	/** Whether a place the user gives must lie in the city's zone. */
	public boolean isLocationInCityMandatory() { return location_in_city_mandatory; }
	public void setLocationInCityMandatory(boolean location_in_city_mandatory) { this.location_in_city_mandatory = location_in_city_mandatory; }
}
