package com.my.city.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.NewsFeedMenu;
import com.my.city.app.beans.WeatherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the city's content from the app's database into beans.
 */
public class DBParser {

	public static String getDashBoard_All = "SELECT * FROM menus WHERE show_on_dashboard = 'yes' ORDER BY CAST(dashboard_order AS INTEGER)";
	public static String getSideMenu_All = "SELECT * FROM menus WHERE show_in_sidemenu = 'yes' ORDER BY CAST(sort_order AS INTEGER)";
	public static String getNewsFeed_All = "SELECT * FROM news_feed ORDER BY CAST(sort_order AS INTEGER)";

	private final SQLiteDatabase db;

	public DBParser(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * The rows of a query; none when the city's content is not stored yet.
	 */
	private Cursor query(String sql) {
		try {
			return db.rawQuery(sql, null);
		} catch (android.database.sqlite.SQLiteException noTableYet) {
			return null;
		}
	}

	private static String text(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? "" : c.getString(i);
	}

	private static boolean yes(Cursor c, String column) {
		String v = text(c, column);
		return v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true") || v.equals("1");
	}

	public List<CityInfo> getCityInfo(Context context) {
		List<CityInfo> list = new ArrayList<>();
		Cursor c = query("SELECT * FROM city_info");
		while (c != null && c.moveToNext()) {
			CityInfo info = new CityInfo();
			info.setCity_id(text(c, "city_id"));
			info.setName(text(c, "name"));
			info.setLatitude(text(c, "latitude"));
			info.setLongitude(text(c, "longitude"));
			info.setCity_Map_Kml(text(c, "city_map_kml"));
			info.setTopbar_color(text(c, "topbar_color"));
			info.setFont_color(text(c, "font_color"));
			info.setPhone(text(c, "phone"));
			info.setInsiteLoginEnable(yes(c, "insite_login_enable"));
			info.setWebLoginEnable(yes(c, "web_login_enable"));
			info.setUtilityBillingEnabled(yes(c, "utility_billing_enable"));
			list.add(info);
		}
		if (c != null)
			c.close();
		return list;
	}

	public List<WeatherInfo> getWeatherInfo(Context context) {
		List<WeatherInfo> list = new ArrayList<>();
		Cursor c = query("SELECT * FROM weather");
		while (c != null && c.moveToNext()) {
			WeatherInfo info = new WeatherInfo();
			info.setTemp(text(c, "temp"));
			info.setTemp_icon(text(c, "temp_icon"));
			list.add(info);
		}
		if (c != null)
			c.close();
		return list;
	}

	private static void fill(Menus menu, Cursor c) {
		menu.setmenu_item_id(text(c, "menu_item_id"));
		menu.setmenu_item_name(text(c, "menu_item_name"));
		menu.setMenu_type(text(c, "menu_type"));
		menu.setSidemenu_icon(text(c, "sidemenu_icon"));
		menu.setMenu_cat_display_type(text(c, "menu_cat_display_type"));
		menu.setShow_list_category(text(c, "show_list_category"));
		menu.setIs_login_needed(text(c, "is_login_needed"));
		menu.setUrl(text(c, "url"));
	}

	/**
	 * The dashboard's menus; a utility-billing menu only when the city offers utility billing.
	 */
	public List<DashboardMenu> getDashboardMenu(String sql, CityInfo cityInfo) {
		List<DashboardMenu> list = new ArrayList<>();
		Cursor c = query(sql);
		while (c != null && c.moveToNext()) {
			DashboardMenu menu = new DashboardMenu();
			fill(menu, c);
			if (!menu.getMenu_type().equalsIgnoreCase("utilitybilling") || (cityInfo != null && cityInfo.isUtilityBillingEnabled()))
				list.add(menu);
		}
		if (c != null)
			c.close();
		return list;
	}

	public List<NewsFeedMenu> getNewsFeedMenu(String sql) {
		List<NewsFeedMenu> list = new ArrayList<>();
		Cursor c = query(sql);
		while (c != null && c.moveToNext()) {
			NewsFeedMenu feed = new NewsFeedMenu();
			fill(feed, c);
			feed.setFeed_title(text(c, "feed_title"));
			feed.setContent_id(text(c, "content_id"));
			list.add(feed);
		}
		if (c != null)
			c.close();
		return list;
	}
}
