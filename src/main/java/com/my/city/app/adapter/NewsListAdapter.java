/*
 * Lists news items in the shared row layout with title, date and the first thumbnail, loaded
 * through the universal image loader. Only the activity and the list are kept from the
 * constructor.
 */
package com.my.city.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.my.city.app.R;
import com.my.city.app.beans.News;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The rows of a news category: title, date and the first picture.
 */
public class NewsListAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<News> news;

	public NewsListAdapter(Activity activity, List<News> news, Fragment fragment, String subMenu, boolean isSocial) {
		this.activity = activity;
		this.news = news;
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public News getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = LayoutInflater.from(activity).inflate(R.layout.row_news, parent, false);
		News item = getItem(position);
		((TextView) row.findViewById(R.id.row_title)).setText(item.getNews_title());
		((TextView) row.findViewById(R.id.row_detail)).setText(item.getNews_date());
		ImageView image = row.findViewById(R.id.row_image);
		// Takes the text before the first comma, so "a.jpg,b.jpg" shows a.jpg.
		String thumb = item.getNews_thumb_image().split(",")[0];
		// An empty thumb hides the picture slot so the text fills the row. A non-empty one shows
		// it again on a recycled row that had hidden it.
		image.setVisibility(thumb.isEmpty() ? View.GONE : View.VISIBLE);
		if (!thumb.isEmpty())
			ImageLoader.getInstance().displayImage(thumb, image);
		return row;
	}
}
