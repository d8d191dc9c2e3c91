// Stand-in for android-maps-utils' KML layer: it reads the polygons of a KML document so that the
// in-zone checks work; it draws nothing.
package com.google.maps.android.kml;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class KmlPolygon {
	private final List<LatLng> outer;

	KmlPolygon(List<LatLng> outer) {
		this.outer = outer;
	}

	public List<LatLng> getOuterBoundaryCoordinates() {
		return outer;
	}
}
