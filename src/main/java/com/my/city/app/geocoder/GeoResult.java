/*
 * Holds one address a geocoder returned: its text parts, an id, a flag and a point. Most text
 * fields start as "" while some start as null, and reset() brings both groups back to those
 * starting values. Serializable lets a result travel in an Android Bundle or Intent.
 */
package com.my.city.app.geocoder;

import java.io.Serializable;

/**
 * An address found by a geocoder, with its point when it has one.
 */
public class GeoResult implements Serializable {

	/**
	 * Starts as "" so the getter returns a string until a setter stores null.
	 */
	private String formattedAddress = "";
	private String streetLine = "";
	private String cityLine = "";
	private String stateLine = "";
	private String postalCode = "";
	private String country = "";
	/**
	 * This field and the four below start as null, not "".
	 */
	private String unit;
	private String addressLine1;
	private String addressLine2;
	private String featureName;
	private String subLocality;
	private String addressId = "";
	/**
	 * Only stored here; whoever sets it decides what it means.
	 */
	private boolean additionalCallRequired;
	/**
	 * Latitude and longitude both default to 0, which hasLocation() reads as no point.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Clears the address; the point stays.
	 */
	public void reset() {
		// The chained assignment sets all seven fields to "".
		formattedAddress = streetLine = cityLine = stateLine = postalCode = country = addressId = "";
		unit = addressLine1 = addressLine2 = featureName = subLocality = null;
		additionalCallRequired = false;
	}

	/**
	 * 0,0 is no point.
	 */
	public boolean hasLocation() {
		// For example, (0, 5) counts as a point, but (0, 0) does not, so a real point at 0, 0 also
		// reads as no point.
		return latitude != 0 || longitude != 0;
	}

	public String getFormattedAddress() { return formattedAddress; }
	public void setFormattedAddress(String formattedAddress) { this.formattedAddress = formattedAddress; }
	public String getStreetLine() { return streetLine; }
	public void setStreetLine(String streetLine) { this.streetLine = streetLine; }
	public String getCityLine() { return cityLine; }
	public void setCityLine(String cityLine) { this.cityLine = cityLine; }
	public String getStateLine() { return stateLine; }
	public void setStateLine(String stateLine) { this.stateLine = stateLine; }
	public String getPostalCode() { return postalCode; }
	public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
	public void setCountry(String country) { this.country = country; }
	public void setUnit(String unit) { this.unit = unit; }
	public void setAddressLine1(String addressLine1) { this.addressLine1 = addressLine1; }
	public void setAddressLine2(String addressLine2) { this.addressLine2 = addressLine2; }
	public String getFeatureName() { return featureName; }
	public void setFeatureName(String featureName) { this.featureName = featureName; }
	public String getSubLocality() { return subLocality; }
	public void setSubLocality(String subLocality) { this.subLocality = subLocality; }
	public String getAddressId() { return addressId; }
	public void setAddressId(String addressId) { this.addressId = addressId; }
	public boolean isAdditionalCallRequired() { return additionalCallRequired; }
	public void setAdditionalCallRequired(boolean additionalCallRequired) { this.additionalCallRequired = additionalCallRequired; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
}
