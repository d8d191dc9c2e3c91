package com.my.city.app;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.city.app.utils.Constants;
import com.squareup.picasso.Picasso;

/**
 * The page of one entry (a place, a person, a bulletin, a business): its picture, title, the
 * lines under it and its text, under the top bar with the entry's title and a back button.
 */
public class DetailPage {

	public static View inflate(LayoutInflater inflater, ViewGroup container, String title, String subtitle, String html, String image) {
		View page = inflater.inflate(R.layout.fragment_detail, container, false);
		((TextView) page.findViewById(R.id.detail_title)).setText(title);
		TextView sub = page.findViewById(R.id.detail_subtitle);
		sub.setText(subtitle);
		sub.setVisibility(subtitle.trim().isEmpty() ? View.GONE : View.VISIBLE);
		((TextView) page.findViewById(R.id.detail_body)).setText(Html.fromHtml(html).toString().trim());
		ImageView picture = page.findViewById(R.id.detail_image);
		picture.setVisibility(image.isEmpty() ? View.GONE : View.VISIBLE);
		if (!image.isEmpty())
			Picasso.get().load(image).into(picture);
		MainActivity.actionbar_tv_title.setText(title);
		MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
		MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
		return page;
	}
}
