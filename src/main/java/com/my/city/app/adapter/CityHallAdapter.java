/*
 * Lists city hall entries in the shared news row layout, with the title above the description and
 * the row's picture slot hidden.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.city.app.R;
import com.my.city.app.beans.CityHall;

import java.util.List;

/**
 * The entries of a city hall page: each one's title and text.
 */
public class CityHallAdapter extends BaseAdapter {

	private final Context context;
	private final List<CityHall> entries;

	public CityHallAdapter(Context context, List<CityHall> entries) {
		this.context = context;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public CityHall getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = LayoutInflater.from(context).inflate(R.layout.row_news, parent, false);
		// The picture slot is hidden on every bind, so recycled rows stay text-only. The
		// description is passed through Html.fromHtml, so its markup shows as formatting rather
		// than raw tags.
		row.findViewById(R.id.row_image).setVisibility(View.GONE);
		((TextView) row.findViewById(R.id.row_title)).setText(getItem(position).getTitle());
		((TextView) row.findViewById(R.id.row_detail)).setText(Html.fromHtml(getItem(position).getDescription()));
		return row;
	}
}
