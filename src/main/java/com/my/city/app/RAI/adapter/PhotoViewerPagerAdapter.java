/*
 * Pages through a list of picture URLs. Each page is a plain ImageView that Picasso fills, and the
 * view itself serves as the page's key object.
 */
package com.my.city.app.RAI.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A report's pictures, one a page.
 */
public class PhotoViewerPagerAdapter extends PagerAdapter {

	private final ArrayList<String> photos;

	public PhotoViewerPagerAdapter(ArrayList<String> photos) {
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		ImageView photo = new ImageView(container.getContext());
		photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// An empty URL gets a blank page, since Picasso is not asked to load it.
		if (!photos.get(position).isEmpty())
			Picasso.get().load(photos.get(position)).into(photo);
		container.addView(photo);
		// The view itself is returned as the page key, which is why isViewFromObject compares by
		// identity.
		return photo;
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
