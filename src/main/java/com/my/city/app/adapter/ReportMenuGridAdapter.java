package com.my.city.app.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Category;

import java.util.List;

/**
 * The cells of the report-an-issue and business category grids: picture and name.
 */
public class ReportMenuGridAdapter extends CategoryViewGrideAdapter {

	public ReportMenuGridAdapter(Activity activity, List<Category> categories, int position, Fragment fragment) {
		super(activity, categories);
	}
}
