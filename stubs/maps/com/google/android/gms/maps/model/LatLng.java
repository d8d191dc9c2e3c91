// Stand-in for Google Maps' LatLng (play-services-maps gives no map without Google Play
// services, so the app's map code runs on these stand-ins). A point on the earth.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
