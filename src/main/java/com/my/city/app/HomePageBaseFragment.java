package com.my.city.app;

import androidx.fragment.app.Fragment;

/**
 * A home page: its dashboard and news-feed adapters open menus through menuClick.
 */
public abstract class HomePageBaseFragment extends Fragment {

	/**
	 * Opens the menu at pos: a dashboard menu, or a news-feed item when isnewsFeed.
	 */
	public abstract void menuClick(String name, int pos, boolean isnewsFeed);
}
