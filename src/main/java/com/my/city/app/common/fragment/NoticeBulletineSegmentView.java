/*
 * Stacks a TabLayout of notice categories above one shared BulletinListView; selecting a tab
 * reloads that list with the tab's category, and setData loads the first category at once.
 */
package com.my.city.app.common.fragment;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.utils.Constants;

import java.util.List;

/**
 * The notice board shown in segments: one segment a category, its bulletins below.
 */
public class NoticeBulletineSegmentView extends LinearLayout {

	private final TabLayout segments;
	private final BulletinListView bulletins;

	public NoticeBulletineSegmentView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		segments = new TabLayout(context);
		segments.setBackgroundColor(Constants.topBar_Color);
		segments.setTabTextColors(Constants.font_color, Constants.font_color);
		addView(segments);
		// Position 0 is what open writes into Cat_Pos for every bulletin here.
		bulletins = new BulletinListView(context, 0);
		addView(bulletins, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setData(final List<NoticeCategory> categories) {
		for (NoticeCategory category : categories)
			segments.addTab(segments.newTab().setText(category.getName()));
		// The listener is added after the tabs, and TabLayout selects the first added tab before
		// any listener exists, so the first category is loaded explicitly below.
		segments.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				bulletins.setData(categories.get(tab.getPosition()));
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// An empty list adds no tabs and loads nothing.
		if (!categories.isEmpty())
			bulletins.setData(categories.get(0));
	}
}
