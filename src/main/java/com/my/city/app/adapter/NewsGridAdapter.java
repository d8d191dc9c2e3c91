/*
 * Shows news items as grid cells, either pictures only or with titles, and opens a
 * NewsDetailFragment for a tapped item. The tap puts the news id and parent id in a bundle and
 * replaces content_frame with the detail. The current fragment's class name becomes the back stack
 * entry. The activity must be a FragmentActivity for that swap to work.
 */
package com.my.city.app.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.my.city.app.NewsDetailFragment;
import com.my.city.app.R;
import com.my.city.app.beans.News;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The cells of a photo category (one picture a cell) or a video category (one news a row, with
 * its title); a tap opens the news item.
 */
public class NewsGridAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<News> news;
	private final boolean isPhotoGrid;

	public NewsGridAdapter(Activity activity, int position, List<News> news, Fragment fragment, boolean isPhotoGrid) {
		this.activity = activity;
		this.news = news;
		this.isPhotoGrid = isPhotoGrid;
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
	public View getView(int position, View cell, ViewGroup parent) {
		if (cell == null)
			cell = LayoutInflater.from(activity).inflate(R.layout.cell_news_grid, parent, false);
		final News item = getItem(position);
		TextView title = cell.findViewById(R.id.row_title);
		title.setText(item.getNews_title());
		// Photo grids hide the title and others show it. Setting it both ways keeps recycled cells
		// correct.
		title.setVisibility(isPhotoGrid ? View.GONE : View.VISIBLE);
		// The thumb field may hold several comma-separated URLs, and only the first is used. An
		// empty field yields one empty string, which skips the load.
		String thumb = item.getNews_thumb_image().split(",")[0];
		if (!thumb.isEmpty())
			ImageLoader.getInstance().displayImage(thumb, (ImageView) cell.findViewById(R.id.row_image));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("news_id", item.getNews_id());
				bundle.putString("news_parent_id", item.getNews_parent_id());
				NewsDetailFragment detail = new NewsDetailFragment();
				detail.setArguments(bundle);
				// The cast requires the activity to be a FragmentActivity.
				FragmentManager manager = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager();
				// A fragment must already sit in content_frame, since its class name is read for
				// the back stack entry.
				manager.beginTransaction().replace(R.id.content_frame, detail)
						.addToBackStack(manager.findFragmentById(R.id.content_frame).getClass().getName()).commit();
			}
		});
		return cell;
	}
}
