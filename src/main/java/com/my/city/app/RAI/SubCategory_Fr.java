/*
 * Lets the user pick a report category and then, if it has any, a sub-category, reusing one list
 * and adapter for both levels. Both come from the local database through DBParser. The category
 * field tells onItemClick which level a tap belongs to. start writes the choice into shared
 * Constants fields, which the later steps read, and opens the contact details page with the
 * category and sub-category list as arguments.
 */
package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;

/**
 * The report-an-issue menu's page: the report categories, then the chosen one's sub-categories;
 * the choice sets what the later steps read and opens the contact details step.
 */
public class SubCategory_Fr extends BaseFragment {

	private ArrayAdapter<String> adapter;
	private ArrayList<RaiCategory> categories;
	private ArrayList<RaiSubcategory> subcategories;
	private RaiCategory category;

	/**
	 * The step after the contact details for the category's type: the vehicles, the officer's
	 * commender, or the place.
	 */
	public static Fragment getAppropriateRAIFragment(Bundle bundle) {
		// Only RAI_TYPE[0] and RAI_TYPE[1] get their own pages; every other type goes to the
		// location page.
		String type = Constants.CATEGORY_TYPE;
		Fragment next = type.equalsIgnoreCase(Constants.RAI_TYPE[0]) ? new RaiCarDetail_Fr()
				: type.equalsIgnoreCase(Constants.RAI_TYPE[1]) ? new RaiCommendOfficer_Fr() : new RaiLocation_Fr();
		// Only the location page is told, through "from", that it is part of submitting a report;
		// the given bundle is changed in place.
		if (next instanceof RaiLocation_Fr)
			bundle.putString("from", "PAGE_FOR_SUBMIT_RAI");
		next.setArguments(bundle);
		return next;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		list.setBackgroundResource(R.color.white);
		MainActivity.actionbar_tv_title.setText(Constants.parent_name);
		// Only categories under Constants.parent_id are loaded.
		categories = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getRaiCategories(Constants.parent_id);
		adapter = new ArrayAdapter<>(inflater.getContext(), R.layout.row_side_menu, new ArrayList<String>());
		for (RaiCategory c : categories)
			adapter.add(c.getCategory_name());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null category means the tap is on a category; otherwise the position indexes
				// the sub-category list now shown.
				if (category == null)
					chooseCategory(categories.get(position));
				else
					start(new ArrayList<>(java.util.Collections.singletonList(subcategories.get(position))));
			}
		});
		return list;
	}

	private void chooseCategory(RaiCategory chosen) {
		category = chosen;
		// The sub-categories are read from the database for the chosen category's id.
		subcategories = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getRaiSubcategories(chosen.getCategory_id());
		// A category with no sub-categories skips the second list and starts the report with an
		// empty list.
		if (subcategories.isEmpty()) {
			start(subcategories);
			return;
		}
		// The same adapter is refilled, so positions now match subcategories.
		adapter.clear();
		for (RaiSubcategory s : subcategories)
			adapter.add(s.getSubcategory_name());
	}

	/** A new report of the chosen category starts at the contact details. */
	private void start(ArrayList<RaiSubcategory> chosen) {
		// These shared values must be set before the contact page opens, since the later steps
		// read them. vehicalIndex and the goto flags are reset so an earlier report leaves nothing
		// behind.
		Constants.selRaiCategory = category;
		Constants.mSubcategoryList = chosen;
		Constants.CATEGORY_TYPE = category.getCategory_type();
		Constants.ISSUE_CAT_ID = category.getCategory_id();
		Constants.ENABLE_DUPLICATE_ISSUE = category.isEnableDuplicateIssue();
		Constants.isLocation_required = true;
		Constants.goto_Location = false;
		Constants.goto_Addnotes = false;
		Constants.vehicalIndex = 0;
		Bundle bundle = new Bundle();
		bundle.putSerializable("RAI_CAT", category);
		bundle.putSerializable("RAI_SUB_CAT", chosen);
		RAIContactInfoFragment contact = new RAIContactInfoFragment();
		contact.setArguments(bundle);
		getParentFragmentManager().beginTransaction().replace(R.id.content_frame, contact)
				.addToBackStack(SubCategory_Fr.class.getName()).commit();
		// Cleared after the transaction is committed, so the next tap is again routed to
		// chooseCategory.
		category = null;
	}
}
