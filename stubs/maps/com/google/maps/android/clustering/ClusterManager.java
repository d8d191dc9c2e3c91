// Stand-in for android-maps-utils (it needs a real GoogleMap, which needs Google Play services): no
// drawing; it keeps the items and listeners so that the app's map code runs.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Keeps the map's items; a tap on an item's marker goes to the item listener. */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraChangeListener {

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
		void onClusterInfoWindowClick(Cluster<T> cluster);
	}

	private final List<T> items = new ArrayList<>();
	private final MarkerManager markerManager = new MarkerManager();
	private final MarkerManager.Collection clusterMarkers = new MarkerManager.Collection();
	private OnClusterItemClickListener<T> itemClick;

	public ClusterManager(Context context, GoogleMap map) {
	}

	public List<T> getItems() {
		return items;
	}

	public void clearItems() {
		items.clear();
	}

	public void addItems(Collection<T> newItems) {
		items.addAll(newItems);
	}

	public void cluster() {
	}

	public MarkerManager getMarkerManager() {
		return markerManager;
	}

	public MarkerManager.Collection getMarkerCollection() {
		return markerManager.getMarkers();
	}

	public MarkerManager.Collection getClusterMarkerCollection() {
		return clusterMarkers;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		itemClick = listener;
	}

	public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	/** The marker of the item at the marker's place. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		for (T item : items)
			if (item.getPosition().latitude == marker.getPosition().latitude && item.getPosition().longitude == marker.getPosition().longitude)
				return itemClick != null && itemClick.onClusterItemClick(item);
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}
}
