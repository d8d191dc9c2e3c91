package com.my.city.app.utils;

import android.graphics.Color;

/**
 * State the pages share: the city's colours, and what the open menu is.
 */
public class Constants {

	public static int topBar_Color = Color.parseColor("#1E5AA8");
	public static int font_color = Color.WHITE;
}
