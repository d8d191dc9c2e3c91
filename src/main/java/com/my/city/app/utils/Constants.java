package com.my.city.app.utils;

import android.graphics.Bitmap;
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

	/** The open menu: its type, id and name, and how its page shows. */
	public static String menuType = "";
	public static String parent_name = "";
	public static String menuCatDisplayType = "";
	public static boolean show_list_category;
	/** 0 = the menu's categories, 1 = one sub-category, 2 = one content (content_id). */
	public static int objType;
	public static String content_id = "";
	public static int Cat_Pos, SubCat_Pos, businessPager_Pos;

	/** The city's placeholder image, when it has one. */
	public static Bitmap urlPlaceholder;
}
