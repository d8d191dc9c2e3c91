/*
 * Lists places in the shared news row with title and address. The picture shows only when
 * showsPicture allows it and the place has an image. Subclasses change only showsPicture to get a
 * text-only list, and the fields are protected for their use.
 */
package com.my.city.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.my.city.app.R;
import com.my.city.app.beans.Places;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The rows of a places category shown with pictures (display type "2"): picture, title and
 * address.
 */
public class PlaceAdapter extends BaseAdapter {

	protected final Activity activity;
	protected final List<Places> places;

	public PlaceAdapter(Activity activity, int position, List<Places> places, Fragment fragment) {
		this.activity = activity;
		this.places = places;
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public Places getItem(int position) {
		return places.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = LayoutInflater.from(activity).inflate(R.layout.row_news, parent, false);
		Places place = getItem(position);
		((TextView) row.findViewById(R.id.row_title)).setText(place.getPlace_title());
		((TextView) row.findViewById(R.id.row_detail)).setText(place.getPlace_address());
		ImageView image = row.findViewById(R.id.row_image);
		// Both conditions must hold, so a subclass returning false hides every picture whatever
		// the data.
		image.setVisibility(showsPicture() && !place.getPlace_image().isEmpty() ? View.VISIBLE : View.GONE);
		// Reads back the visibility just set, so a load starts exactly when the picture is shown.
		if (image.getVisibility() == View.VISIBLE)
			ImageLoader.getInstance().displayImage(place.getPlace_image(), image);
		return row;
	}

	/**
	 * Hook for subclasses. The base list shows pictures.
	 */
	protected boolean showsPicture() {
		return true;
	}
}
