package com.my.city.app.beans;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A reported issue on a map: its place, its index in the page's list, its status colour and
 * title.
 */
public class ClusterItemBean implements ClusterItem {

	private final LatLng position;
	private final int index;
	private final int color;
	private final String title;
	private final boolean selected;

	public ClusterItemBean(double latitude, double longitude, int index, int color, String title, boolean selected) {
		this.position = new LatLng(latitude, longitude);
		this.index = index;
		this.color = color;
		this.title = title;
		this.selected = selected;
	}

	@Override
	public LatLng getPosition() {
		return position;
	}

	public int getIndex() {
		return index;
	}

	public int getColor() {
		return color;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}
}
