/*
 * Shows choice options in the platform's single or multiple choice row, ticking each from the
 * option's own selected flag.
 */
package com.my.city.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.my.city.app.beans.ChoiceOption;

import java.util.ArrayList;

/**
 * The answers of a choice question, each checked when chosen; one or several may be.
 */
public class SelectionAdapter extends ArrayAdapter<ChoiceOption> {

	/**
	 * The list is copied, so later changes to the caller's list do not reach the adapter.
	 */
	public SelectionAdapter(Activity activity, ArrayList<ChoiceOption> options, boolean isMultiple) {
		super(activity, isMultiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice,
				new ArrayList<>(options));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The platform choice layouts have a CheckedTextView root, which makes this cast hold. The
		// row text comes from each option's toString.
		CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
		// The tick is set from the data on every bind, so a recycled row never keeps another row's
		// tick.
		row.setChecked(getItem(position).isSelected());
		return row;
	}
}
