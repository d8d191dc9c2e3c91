/*
 * Renders people as grid cells in the round menu layout. Each cell has the name and designation on
 * two lines in the inverted font colour, and the photo loaded by Picasso with the launcher icon as
 * placeholder.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.my.city.app.R;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The cells of a people grid: photo, name and title.
 */
public class PeopleObjAdapter extends BaseAdapter {

	private final Context context;
	private final List<PeopleObject> people;

	public PeopleObjAdapter(Context context, List<PeopleObject> people) {
		this.context = context;
		this.people = people;
	}

	@Override
	public int getCount() {
		return people.size();
	}

	@Override
	public PeopleObject getItem(int position) {
		return people.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cell, ViewGroup parent) {
		if (cell == null)
			cell = LayoutInflater.from(context).inflate(R.layout.round_menu_item, parent, false);
		PeopleObject person = getItem(position);
		CustomTextView name = cell.findViewById(R.id.rnd_tv);
		// Joined with a newline, so name "A" and designation "B" show as two lines in one text
		// view.
		name.setText(person.getName() + "\n" + person.getDesignation());
		name.setTextColor(Constants.invertFont_color);
		// With an empty image URL no load starts, leaving the image view as it was.
		if (!person.getImage().isEmpty())
			Picasso.get().load(person.getImage()).placeholder(R.drawable.ic_launcher).into((ImageView) cell.findViewById(R.id.business_icon_img));
		return cell;
	}
}
