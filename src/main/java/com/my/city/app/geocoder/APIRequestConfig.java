package com.my.city.app.geocoder;

/**
 * What every address request sends besides the address.
 */
public class APIRequestConfig {
	public String cityID;
	public String apiVersion;
	public String deviceId;
	public String menuId;
	public String sessionId;
}
