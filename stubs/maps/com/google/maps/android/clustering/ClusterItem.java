// Stand-in for android-maps-utils (it needs a real GoogleMap, which needs Google Play services): no
// drawing; it keeps the items and listeners so that the app's map code runs.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();
}
