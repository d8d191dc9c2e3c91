// Stand-in for android-maps-utils (it needs a real GoogleMap, which needs Google Play services): no
// drawing; it keeps the items and listeners so that the app's map code runs.
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/** Hands a marker's info window to the adapter of the collection that holds it. */
public class MarkerManager implements GoogleMap.InfoWindowAdapter {

	private final Collection markers = new Collection();

	public Collection getMarkers() {
		return markers;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return markers.adapter == null ? null : markers.adapter.getInfoWindow(marker);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return markers.adapter == null ? null : markers.adapter.getInfoContents(marker);
	}

	public static class Collection {
		private GoogleMap.InfoWindowAdapter adapter;

		public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
			this.adapter = adapter;
		}

		public void clear() {
		}
	}
}
