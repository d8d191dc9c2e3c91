package com.my.city.app.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Places;

import java.util.List;

/**
 * The rows of a places category shown as text: title and address.
 */
public class PlaceAdapter_4 extends PlaceAdapter {

	public PlaceAdapter_4(Activity activity, int position, List<Places> places, Fragment fragment) {
		super(activity, position, places, fragment);
	}

	@Override
	protected boolean showsPicture() {
		return false;
	}
}
