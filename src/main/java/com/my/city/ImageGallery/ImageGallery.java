/*
 * Shows the image URLs passed in the IMG_URLS extra one per ViewPager page, under a title and a
 * detail line built from four more intent extras. Each page is a new ImageView that Picasso fills,
 * and it is removed from the pager when the pager lets it go. A page listener keeps the counter in
 * step with the selected page. The close button ends the activity.
 */
package com.my.city.ImageGallery;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.my.city.app.R;
import com.squareup.picasso.Picasso;

/**
 * The pictures of a content (IMG_URLS), one a page, with the content's name, its menu and date,
 * and which picture of how many shows.
 */
public class ImageGallery extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_gallery);
		// The adapter and the page listener both read this one array, so the page count and the
		// counter's total always agree.
		final String[] urls = getIntent().getStringArrayExtra("IMG_URLS");
		((TextView) findViewById(R.id.gallery_title)).setText(getIntent().getStringExtra("CONTENT_NAME"));
		((TextView) findViewById(R.id.gallery_detail)).setText(Html.fromHtml(getString(R.string.gallery_detail,
				text("PARENT_NAME"), text("DATE_DETAIL"), text("OTHER_DETAIL"))).toString().trim());
		final TextView counter = findViewById(R.id.gallery_counter);
		ViewPager pager = findViewById(R.id.gallery_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {
				ImageView image = new ImageView(ImageGallery.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// A blank or whitespace-only URL leaves its page empty, but the page still counts
				// toward the total.
				if (!urls[position].trim().isEmpty())
					Picasso.get().load(urls[position].trim()).into(image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
				// The object from instantiateItem is the ImageView itself, so it can be cast back
				// here and compared by identity in isViewFromObject.
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
				return view == object;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position is zero-based: the third of five pages gives 3 and 5.
				counter.setText(getString(R.string.gallery_counter, position + 1, urls.length));
			}
		});
		// onPageSelected does not fire for the page shown at start, so the counter is set once
		// here.
		counter.setText(getString(R.string.gallery_counter, 1, urls.length));
		findViewById(R.id.gallery_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Returns "" for an extra that was never put, so the detail string never shows "null".
	 */
	private String text(String extra) {
		String value = getIntent().getStringExtra(extra);
		return value == null ? "" : value;
	}
}
