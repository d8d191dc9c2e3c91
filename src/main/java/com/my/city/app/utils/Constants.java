package com.my.city.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * State the pages share: the city's colours, and what the open menu is.
 */
public class Constants {

	public static int topBar_Color = Color.parseColor("#1E5AA8");
	public static int font_color = Color.WHITE;
	/** The text colour on a white background. */
	public static int invertFont_color = Color.BLACK;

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
	public static String subCategory_id = "";
	public static String subCategory_name = "";
	public static String content_name = "";
	public static boolean isCategoryClicked;
	public static boolean show_in_segment;
	/** The title of the business or report category opened last. */
	public static String RIP_Title = "";
	/** A content update is under way: the page to open stays set. */
	public static boolean isUpdateCalled;

	/** How a web page's toolbar shows; navigationType holds an ordinal, -1 when unset. */
	public enum NavigationType { NONE, COMPLETE, REFRESH, FULL_SCREEN }

	/** Report an issue: the chosen category, its sub-categories and the contact details given. */
	public static RaiCategory selRaiCategory;
	public static ArrayList<RaiSubcategory> mSubcategoryList = new ArrayList<>();
	public static JSONObject RAI_CONTACT_INFO;
	/** Report an issue: the chosen category's type, its id, and what the steps need. */
	public static String CATEGORY_TYPE = "";
	public static String ISSUE_CAT_ID = "";
	/** The category types: vehicle, commend an officer, location, location with a pole number. */
	public static String[] RAI_TYPE = {"vehicle", "commend", "location", "pole"};
	public static boolean goto_Location, goto_Addnotes, isLocation_required = true, isOnlySingleRAIMenu;
	public static String location_in_city_mandatory = "no";
	public static String Inspect_street = "";
	public static String rai_kml_url = "";
	public static boolean shouldCluster_zoom;
	public static boolean ENABLE_DUPLICATE_ISSUE;
	public static int vehicalIndex, vehicalTotal = 6;

	/** After an overnight-parking request is sent, the form goes back to my requests or home. */
	public static boolean goto_OnpMyReport, goto_OnpHome;

	/** The opinions are fetched from the server when the list has none stored. */
	public static boolean canGetOpinions = true;
	public static int opinionPos;
	public static String opinionId = "";

	public static int navigationType = -1;
	public static boolean navigationCatch = true;
	public static boolean showAlert;
	public static boolean isWebActivity_Called;

	/**
	 * A page has taken the content that an update brought: the update is over.
	 */
	public static void manageContent_ApiCall() {
		isUpdateCalled = false;
	}

	public static boolean isOnline(Context context) {
		return Tools.isNetworkConnectionAvailable(context);
	}

	public static void isOnline(Context context, Callback<Boolean> callback) {
		callback.reply(isOnline(context));
	}

	/** The city's placeholder image, when it has one. */
	public static Bitmap urlPlaceholder;
}
