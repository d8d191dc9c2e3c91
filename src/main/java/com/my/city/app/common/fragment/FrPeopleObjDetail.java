/*
 * Shows one person, looked up by the content_id argument, through the shared DetailPage layout.
 */
package com.my.city.app.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.my.city.app.DetailPage;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.UILApplication;

/**
 * A person's page (content_id of the common bundle): photo, title, how to reach them, and about.
 */
public class FrPeopleObjDetail extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PeopleObject person = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getPerson(getArguments().getString("content_id"));
		// An unknown id gives an empty page rather than an error.
		if (person == null)
			return DetailPage.inflate(inflater, container, "", "", "", "");
		// Designation, email and phone go on three lines in the second slot, with the picture from
		// getImage last.
		return DetailPage.inflate(inflater, container, person.getName(),
				person.getDesignation() + "\n" + person.getEmail() + "\n" + person.getPhone(), person.getDescription(), person.getImage());
	}
}
