/*
 * Splits the dashboard menus into pager pages of rows times three items. Each page is built as a
 * vertical LinearLayout of horizontal rows from that page's slice of the list. Each item's tap
 * goes to the fragment's menuClick with the item's index in the whole list. The page view itself
 * is the key object that isViewFromObject and destroyItem compare against.
 */
package com.my.city.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.my.city.app.HomePageBaseFragment;
import com.my.city.app.R;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The home dashboard's pages: rows of three menus each; a tap opens the menu.
 */
public class FourDashboardAdapter extends PagerAdapter {

	private static final int COLUMNS = 3;

	private final HomePageBaseFragment fragment;
	private final List<DashboardMenu> menus;
	private final int perPage;

	public FourDashboardAdapter(HomePageBaseFragment fragment, List<DashboardMenu> menus, int rows) {
		this.fragment = fragment;
		this.menus = menus;
		// rows must be positive. With zero, perPage is 0 and getCount divides by zero.
		this.perPage = rows * COLUMNS;
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 menus at 2 rows (6 a page) give (7 + 5) / 6 = 2 pages, the second
		// holding one item. An empty list gives 0 pages.
		return (menus.size() + perPage - 1) / perPage;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int page) {
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		LinearLayout grid = new LinearLayout(container.getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		// With perPage 6, page 1 covers indexes 6 up to min(size, 12), so the last page may be
		// short.
		for (int i = page * perPage; i < Math.min(menus.size(), (page + 1) * perPage); i++) {
			// A new row starts at offsets 0, 3, 6 within the page, so the first item always
			// creates a row before row is used.
			if ((i - page * perPage) % COLUMNS == 0) {
				row = new LinearLayout(container.getContext());
				grid.addView(row);
			}
			final int pos = i;
			final DashboardMenu menu = menus.get(i);
			View item = inflater.inflate(R.layout.lyt_home_typefour_item, row, false);
			// Zero width with weight 1 shares a row evenly among its items, so a lone item on a
			// short last row takes the full width.
			item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			CustomTextView title = (CustomTextView) item.findViewById(R.id.titleTxt);
			title.setText(menu.getmenu_item_name());
			title.setTextColor(Constants.font_color);
			if (!menu.getSidemenu_icon().isEmpty())
				ImageLoader.getInstance().displayImage(menu.getSidemenu_icon(), (ImageView) item.findViewById(R.id.iconImg));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pos is the index into the full menu list, not the position on this page.
					fragment.menuClick(menu.getmenu_item_name(), pos, false);
				}
			});
			row.addView(item);
		}
		container.addView(grid);
		return grid;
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
