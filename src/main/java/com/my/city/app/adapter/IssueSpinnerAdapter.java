package com.my.city.app.adapter;

import android.app.Activity;

import android.widget.ArrayAdapter;

import com.my.city.app.R;

import java.util.ArrayList;

/**
 * The rows of a pick list (vehicle makes, models, colours), searchable through its filter.
 */
public class IssueSpinnerAdapter extends ArrayAdapter<String> {

	/** owner is the dialog or page that shows the list. */
	public IssueSpinnerAdapter(Activity activity, Object owner, ArrayList<String> items) {
		super(activity, R.layout.row_side_menu, new ArrayList<>(items));
	}
}
