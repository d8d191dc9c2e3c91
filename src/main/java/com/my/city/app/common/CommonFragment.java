/*
 * Builds the tabbed pager for the menu currently open, driven by static Constants such as
 * menuType, parent_id, Cat_Pos and SubCat_Pos, and by DBParser queries. onCreateView styles the
 * shared action bar, fills the parallel pages and titles lists through loadPages, drops child
 * fragments left from an earlier view, then binds the adapter and tabs to those lists. Swipes
 * write back into the static selectedCategory or selectedSubCategory, the places filter sends
 * Bundles to every page through filterOption, and registered pages are called on each return after
 * the first.
 */
package com.my.city.app.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.SubCategory;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of a category menu: a pager of the menu's categories, or of the chosen category's
 * sub-categories (HAS_SUB), one CommonPageFragment a page. For a places menu it has the search
 * box and the sort control, which reach the pages through filterOption.
 */
public class CommonFragment extends Fragment {

	/** A page that acts again when the user comes back to the pager. */
	public interface FragmentBackLoadListener {
		void onFragmentVisible();
	}

	/** The category and sub-category the pager showed last. */
	public static int selectedCategory, selectedSubCategory;
	public static boolean isOpenPlaceDetailPageOnLaunch;
	/** The pager's view while it shows. */
	public static View v;
	/**
	 * Static, so shared by all instances; loadPages empties it before making new pages.
	 */
	public static ArrayList<FragmentBackLoadListener> fragmentBackLoadListeners = new ArrayList<>();
	/** The pages are the sub-categories of one category. */
	public static boolean HAS_SUB;

	/**
	 * Each Bundle replaces the last; every page built in loadPages gets this same holder.
	 */
	private final MutableLiveData<Bundle> filterOption = new MutableLiveData<>();
	/**
	 * pages and titles are parallel: index i of each is one tab, so they change together, as in
	 * add.
	 */
	private final List<Fragment> pages = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();
	private ViewPager pager;
	/**
	 * False until the first onResume, so the first showing calls no back-load listener.
	 */
	private boolean shown;
	private String sort = "AZ";

	/**
	 * A listener already present is not added again, so it is called once per return.
	 */
	public static void registerChildLoadListener(FragmentBackLoadListener listener) {
		if (!fragmentBackLoadListeners.contains(listener))
			fragmentBackLoadListeners.add(listener);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_common, container, false);
		MainActivity.actionbar_tv_title.setText(Constants.parent_name);
		MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
		MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
		int current = loadPages();
		// coming back, the pages are made anew: the ones kept from before are let go
		FragmentTransaction stale = getChildFragmentManager().beginTransaction();
		for (Fragment page : getChildFragmentManager().getFragments())
			stale.remove(page);
		// commitNow removes the old pages at once, before the new adapter adds its own to the same
		// child manager.
		stale.commitNow();
		pager = v.findViewById(R.id.common_pager);
		// With saving off, the pager keeps no position across recreation; the start page comes
		// from loadPages.
		pager.setSaveEnabled(false);
		pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@NonNull
			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}
		});
		TabLayout tabs = v.findViewById(R.id.tab_common);
		tabs.setBackgroundColor(Constants.topBar_Color);
		tabs.setTabTextColors(Constants.font_color, Constants.font_color);
		tabs.setupWithViewPager(pager);
		tabs.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
		// Clamps the start page: with 3 pages and current 5 it shows page 2; with none, max(-1, 0)
		// gives 0.
		pager.setCurrentItem(Math.min(current, Math.max(pages.size() - 1, 0)), false);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// HAS_SUB picks which saved position a swipe updates, matching the kind of pages
				// loadPages made.
				if (HAS_SUB)
					selectedSubCategory = position;
				else
					selectedCategory = position;
			}
		});
		if (Functions.trim(Constants.menuType).equalsIgnoreCase("places"))
			initPlaceFilter();
		return v;
	}

	/**
	 * Makes the pages of the open menu; returns the page to show first.
	 */
	private int loadPages() {
		DBParser db = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
		String type = Functions.trim(Constants.menuType);
		// Reset first, so every early return leaves HAS_SUB false.
		HAS_SUB = false;
		pages.clear();
		titles.clear();
		fragmentBackLoadListeners.clear();
		// These menus get a single page of all the parent's categories, so the tab strip is
		// hidden.
		if (type.equalsIgnoreCase("REPORTISSUE") || type.equalsIgnoreCase("businesses")) {
			pages.add(CommonPageFragment.newInstance(db.getCategory(String.format(DBParser.getCategory_Some, Constants.parent_id)), Constants.parent_name, filterOption));
			titles.add(Constants.parent_name);
			return 0;
		}
		if (type.equalsIgnoreCase("HTMLTABBED")) {
			List<HtmlTab> tabs = db.getHtmlTabs(String.format(DBParser.getHtmlTabs, Constants.parent_id));
			for (int i = 0; i < tabs.size(); i++)
				add(CommonPageFragment.newInstance(i, tabs.get(i), Constants.parent_name, filterOption), tabs.get(i).getTitle());
			return Constants.Cat_Pos;
		}
		if (type.equalsIgnoreCase("noticebulletin")) {
			List<NoticeCategory> categories = db.getNoticeCategories(String.format(DBParser.getNoticeCategory_Menu, Constants.parent_id));
			// Segment mode puts all categories on one page, without the extra local category.
			if (Constants.show_in_segment) {
				add(CommonPageFragment.newInstance(0, categories, Constants.parent_name, filterOption), Constants.parent_name);
				return 0;
			}
			// Puts a local category, built with the first category's menu id, at the front,
			// shifting every index up by one; an empty list stays empty and gives no pages.
			if (!categories.isEmpty())
				categories.add(0, Functions.createLocalNoticeCategoryObject(categories.get(0).getMenu_id()));
			for (int i = 0; i < categories.size(); i++)
				add(CommonPageFragment.newInstance(i, categories.get(i), Constants.parent_name, filterOption), categories.get(i).getName());
			return Constants.Cat_Pos;
		}
		List<Category> categories = db.getCategory(String.format(DBParser.getCategory_Some, Constants.parent_id));
		if (categories.isEmpty())
			return 0;
		// Content to open (objType non-zero with an id) first moves Cat_Pos and SubCat_Pos to
		// where it is.
		if (Constants.objType != 0 && !Constants.subCategory_id.isEmpty())
			findContent(db, categories);
		// Clamps Cat_Pos: with 4 categories and Cat_Pos 7 the fourth is used; the returned
		// positions are clamped again in onCreateView.
		Category category = categories.get(Math.min(Constants.Cat_Pos, categories.size() - 1));
		List<SubCategory> subCategories = db.getSubCategory(String.format(DBParser.getSubCategory_Some, category.getCategory_id()));
		// A category with sub-categories shows only them as pages; otherwise every category is a
		// page.
		HAS_SUB = !subCategories.isEmpty();
		if (HAS_SUB) {
			for (int i = 0; i < subCategories.size(); i++)
				add(CommonPageFragment.newInstance(i, subCategories.get(i), Constants.parent_name, filterOption), subCategories.get(i).getSubCategory_name());
			return Constants.SubCat_Pos;
		}
		for (int i = 0; i < categories.size(); i++)
			add(CommonPageFragment.newInstance(i, categories.get(i), Constants.parent_name, filterOption), categories.get(i).getCategory_name());
		return Constants.Cat_Pos;
	}

	private void add(Fragment page, String title) {
		pages.add(page);
		titles.add(title);
	}

	/**
	 * Points Cat_Pos and SubCat_Pos at the category or sub-category (subCategory_id) that holds
	 * the content to open.
	 */
	private void findContent(DBParser db, List<Category> categories) {
		for (int i = 0; i < categories.size(); i++) {
			// The id is tried as a category id, then as one of that category's sub-categories,
			// before the next category; the first match wins.
			if (categories.get(i).getCategory_id().equals(Constants.subCategory_id)) {
				Constants.Cat_Pos = i;
				return;
			}
			// One query per category scanned until a match; with no match the positions stay as
			// they were.
			List<SubCategory> subs = db.getSubCategory(String.format(DBParser.getSubCategory_Some, categories.get(i).getCategory_id()));
			for (int j = 0; j < subs.size(); j++)
				if (subs.get(j).getSubCategory_id().equals(Constants.subCategory_id)) {
					Constants.Cat_Pos = i;
					Constants.SubCat_Pos = j;
					return;
				}
		}
	}

	/**
	 * The places search box and the sort control: each change tells the shown page.
	 */
	private void initPlaceFilter() {
		v.findViewById(R.id.ll_placeFilter).setVisibility(View.VISIBLE);
		final EditText search = v.findViewById(R.id.et_placeSearch);
		final Button sortButton = v.findViewById(R.id.btn_placeSort);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString());
			}
		});
		// The label names the mode a tap switches to: while sorting by "loc" it offers sort by
		// name.
		sortButton.setText(sort.equals("loc") ? R.string.sort_by_name : R.string.sort_by_distance);
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips between "AZ" and "loc" and re-sends the current search text so the page
				// re-sorts at once.
				sort = sort.equals("loc") ? "AZ" : "loc";
				sortButton.setText(sort.equals("loc") ? R.string.sort_by_name : R.string.sort_by_distance);
				filter(search.getText().toString());
			}
		});
	}

	private void filter(String search) {
		Bundle bundle = new Bundle();
		bundle.putString("search", search);
		bundle.putString("sort", sort);
		bundle.putInt("pos", pager.getCurrentItem());
		// setValue must run on the main thread, where text and click callbacks arrive.
		filterOption.setValue(bundle);
	}

	/**
	 * Coming back to the pager, its pages act again (a content still to open, for one).
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Iterates over a copy, so a listener may register another during the call without
		// breaking the loop.
		if (shown)
			for (FragmentBackLoadListener listener : new ArrayList<>(fragmentBackLoadListeners))
				listener.onFragmentVisible();
		shown = true;
	}

	@Override
	public void onDestroyView() {
		// Clears the static view reference so it does not outlive this view.
		v = null;
		super.onDestroyView();
	}
}
