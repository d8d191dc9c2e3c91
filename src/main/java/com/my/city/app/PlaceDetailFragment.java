/*
 * Looks up the place named by the "place_id" argument in the local database and builds its page
 * with DetailPage, with the address and phone as two subtitle lines. A place not found shows only
 * the passed "place_name", or an empty title.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Places;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.UILApplication;

/**
 * A place's page: its picture, address, phone and description.
 */
public class PlaceDetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Places place = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getPlace(getArguments().getString("place_id"));
		// Empty subtitle, body and image make DetailPage hide the subtitle and the picture.
		if (place == null)
			return DetailPage.inflate(inflater, container, getArguments().getString("place_name", ""), "", "", "");
		return DetailPage.inflate(inflater, container, place.getPlace_title(),
				place.getPlace_address() + "\n" + place.getPlace_phone(), place.getPlace_description(), place.getPlace_image());
	}
}
