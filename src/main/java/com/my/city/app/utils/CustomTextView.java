/*
 * Text view that can switch to a font file in the app's assets. Each loaded Typeface is cached in
 * a static map shared by every instance, so a file is read only once.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

public class CustomTextView extends AppCompatTextView {

	private static final Map<String, Typeface> FONTS = new HashMap<>();

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the font of the app's assets with that file name.
	 */
	public void setTypeFace(String assetFontFile) {
		Typeface typeface = FONTS.get(assetFontFile);
		// Only a cache miss reads the asset. If createFromAsset throws, for example on a missing
		// file, nothing is cached.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getContext().getAssets(), assetFontFile);
			FONTS.put(assetFontFile, typeface);
		}
		setTypeface(typeface);
	}
}
