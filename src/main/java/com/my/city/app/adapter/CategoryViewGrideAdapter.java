/*
 * Turns a list of categories into grid cells, each with the category name in the shared font
 * colour and a picture loaded by Picasso. The list is held by reference, so changes to it show
 * once the adapter is told its data changed.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.my.city.app.R;
import com.my.city.app.beans.Category;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The cells of a category grid: the category's picture and name.
 */
public class CategoryViewGrideAdapter extends BaseAdapter {

	private final Context context;
	private final List<Category> categories;

	public CategoryViewGrideAdapter(Context context, List<Category> categories) {
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Category getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cell, ViewGroup parent) {
		// round_menu_item is inflated only when no recycled cell is given.
		if (cell == null)
			cell = LayoutInflater.from(context).inflate(R.layout.round_menu_item, parent, false);
		CustomTextView name = cell.findViewById(R.id.rnd_tv);
		name.setText(getItem(position).getCategory_name());
		name.setTextColor(Constants.font_color);
		String image = getItem(position).getCategory_image_url();
		// With an empty URL no load starts and the image view is left as it was. Otherwise the
		// launcher icon shows until the picture arrives.
		if (!image.isEmpty())
			Picasso.get().load(image).placeholder(R.drawable.ic_launcher).into((ImageView) cell.findViewById(R.id.business_icon_img));
		return cell;
	}
}
