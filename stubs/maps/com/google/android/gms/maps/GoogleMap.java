// Stand-in for Google Maps (play-services-maps gives no map without Google Play services): no drawing;
// it keeps the camera, markers and listeners so that the app's map code runs. tapMarker and
// tapInfoWindow hand a tap to the listeners as the device's touch would; the real map has neither.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private final UiSettings uiSettings = new UiSettings();
	private OnCameraChangeListener onCameraChange;
	private OnMarkerClickListener onMarkerClick;
	private OnInfoWindowClickListener onInfoWindowClick;
	private InfoWindowAdapter infoWindowAdapter;
	private Location myLocation;
	private boolean myLocationEnabled;

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Moves the camera and tells the camera listener, as the map does when it has moved. */
	public void moveCamera(CameraUpdate update) {
		camera = update.position != null ? update.position : new CameraPosition(update.bounds.getCenter(), camera.zoom);
		if (onCameraChange != null)
			onCameraChange.onCameraChange(camera);
	}

	public float getMaxZoomLevel() {
		return 21f;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** The device's place, when the my-location layer is on and the device has one. */
	public Location getMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	public void setMyLocation(Location location) {
		myLocation = location;
	}

	public void setMapType(int type) {
	}

	public void clear() {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChange = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		if (callback != null)
			callback.onMapLoaded();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClick = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClick = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * A tap on the marker: the marker listener first and, unless it takes the tap, the marker's
	 * info window opens from the adapter. The window that opens, or null.
	 */
	public View tapMarker(Marker marker) {
		if ((onMarkerClick != null && onMarkerClick.onMarkerClick(marker)) || infoWindowAdapter == null)
			return null;
		View window = infoWindowAdapter.getInfoWindow(marker);
		return window != null ? window : infoWindowAdapter.getInfoContents(marker);
	}

	/** A tap on the marker's open info window. */
	public void tapInfoWindow(Marker marker) {
		if (onInfoWindowClick != null)
			onInfoWindowClick.onInfoWindowClick(marker);
	}
}
