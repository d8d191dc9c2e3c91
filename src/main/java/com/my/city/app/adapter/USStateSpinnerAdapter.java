package com.my.city.app.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.my.city.app.R;
import com.my.city.app.beans.US_State;

import java.util.ArrayList;

/**
 * The rows of the US state list, searchable by name through its filter.
 */
public class USStateSpinnerAdapter extends ArrayAdapter<US_State> {

	public USStateSpinnerAdapter(Activity activity, ArrayList<US_State> states) {
		super(activity, R.layout.row_side_menu, new ArrayList<>(states));
	}
}
