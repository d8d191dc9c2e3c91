/*
 * Shows a caller-owned list of geocoder results as text rows under an address box, with a filter
 * that never narrows the list. The list is held by reference, so the caller changes its contents
 * and the filter's publish step redraws the rows. Picking a row puts only the street line into the
 * box.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.my.city.app.R;
import com.my.city.app.geocoder.GeoResult;

import java.util.ArrayList;

/**
 * The address suggestions under the street box. The page fills the list itself, so the filter
 * keeps every suggestion.
 */
public class AutocompleteAddressAdapter extends BaseAdapter implements Filterable {

	private final Context context;
	private final ArrayList<GeoResult> addresses;

	public AutocompleteAddressAdapter(Context context, ArrayList<GeoResult> addresses) {
		this.context = context;
		this.addresses = addresses;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public GeoResult getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// A recycled row is reused when one is given. The inflated layout's root must itself be a
		// TextView for the cast below to hold.
		if (row == null)
			row = LayoutInflater.from(context).inflate(R.layout.row_side_menu, parent, false);
		GeoResult address = getItem(position);
		((TextView) row).setText(address.getFormattedAddress().isEmpty() ? address.getStreetLine() : address.getFormattedAddress());
		return row;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Hands back the very same list object whatever was typed, so the count always
				// equals the full list size.
				results.values = addresses;
				results.count = addresses.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object result) {
				// The text written into the box on a pick is the street line, even when the row
				// showed the formatted address.
				return ((GeoResult) result).getStreetLine();
			}
		};
	}
}
