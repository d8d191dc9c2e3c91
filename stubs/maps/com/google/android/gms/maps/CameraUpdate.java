// Stand-in for Google Maps (play-services-maps gives no map without Google Play services): no drawing;
// it keeps the camera, markers and listeners so that the app's map code runs.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** Where a camera move goes: a position, or the centre of bounds. */
public final class CameraUpdate {
	final CameraPosition position;
	final LatLngBounds bounds;

	CameraUpdate(CameraPosition position, LatLngBounds bounds) {
		this.position = position;
		this.bounds = bounds;
	}
}
