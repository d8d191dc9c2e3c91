package com.my.city.app.geocoder;

/**
 * Where addresses are looked up: the device's geocoder first, the city's service only, or the
 * city's waste-address service.
 */
public enum GeoServiceType {
	INTERNAL, WEB, WASTE_LOCATION
}
