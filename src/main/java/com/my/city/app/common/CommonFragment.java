package com.my.city.app.common;

import androidx.fragment.app.Fragment;

/**
 * The page of a category menu: a pager of its categories.
 */
public class CommonFragment extends Fragment {

	/** The category and sub-category the pager shows first. */
	public static int selectedCategory, selectedSubCategory;
}
