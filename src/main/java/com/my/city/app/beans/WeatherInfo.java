package com.my.city.app.beans;

/**
 * The city's weather now: the temperature and its icon.
 */
public class WeatherInfo {

	private String temp = "";
	private String temp_icon = "";

	public String getTemp() { return temp; }
	public void setTemp(String temp) { this.temp = temp; }
	public String getTemp_icon() { return temp_icon; }
	public void setTemp_icon(String temp_icon) { this.temp_icon = temp_icon; }
}
