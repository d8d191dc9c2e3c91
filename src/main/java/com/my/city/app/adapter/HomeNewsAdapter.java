/*
 * Shows one news feed headline a pager page. A tap routes to the fragment's menuClick with the
 * feed's menu name and position, flagged true. Pages are built in instantiateItem and removed in
 * destroyItem, with the page view itself as the key.
 */
package com.my.city.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.my.city.app.HomePageBaseFragment;
import com.my.city.app.R;
import com.my.city.app.beans.NewsFeedMenu;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

import java.util.List;

/**
 * The home page's news feed: one headline a page; a tap opens the item.
 */
public class HomeNewsAdapter extends PagerAdapter {

	private final HomePageBaseFragment fragment;
	private final List<NewsFeedMenu> feeds;

	public HomeNewsAdapter(HomePageBaseFragment fragment, List<NewsFeedMenu> feeds) {
		this.fragment = fragment;
		this.feeds = feeds;
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, final int pos) {
		// The view is inflated against the container for its layout params but not attached,
		// because it is added explicitly below.
		View item = LayoutInflater.from(container.getContext()).inflate(R.layout.lyt_home_news_item, container, false);
		CustomTextView title = (CustomTextView) item.findViewById(R.id.tv_newsTitle);
		title.setText(feeds.get(pos).getFeed_title());
		title.setTextColor(Constants.font_color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is read again at tap time, so the tap uses whatever item sits at pos by
				// then.
				fragment.menuClick(feeds.get(pos).getmenu_item_name(), pos, true);
			}
		});
		container.addView(item);
		// Returning the view itself is what lets isViewFromObject match by identity.
		return item;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}
}
