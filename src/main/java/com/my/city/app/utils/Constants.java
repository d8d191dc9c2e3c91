package com.my.city.app.utils;

import android.graphics.Color;

/**
 * State the pages share: the city's colours, and what the open menu is.
 */
public class Constants {

	public static int topBar_Color = Color.parseColor("#1E5AA8");
	public static int font_color = Color.WHITE;

	public static String android_DeviceId = "";
	public static String ITEM_MENU_ID = "";
	public static String parent_id = "";
	public static boolean IS_LOGIN_NEEDED;
}
