// Stand-in for android-maps-utils' KML layer: it reads the polygons of a KML document so that the
// in-zone checks work; it draws nothing.
package com.google.maps.android.kml;

import java.util.ArrayList;
import java.util.List;

/** A KML document or folder: its polygons. */
public class KmlContainer {
	private final List<KmlPolygon> polygons = new ArrayList<>();

	public List<KmlPolygon> getPolygons() {
		return polygons;
	}
}
