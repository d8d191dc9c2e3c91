/*
 * Reads the app's SQLite content into bean objects and makes a few writes to the opinions table.
 * Most readers go through beans(), which maps each result column to the bean's String setter by
 * name through reflection. City info, weather and menus read named columns by hand with text() and
 * yes() instead. The static SQL strings are templates that callers fill with String.format.
 * query() and count() turn an SQLiteException into "no rows", so before the content tables exist,
 * every list reader returns an empty list and every count is 0.
 */
package com.my.city.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.my.city.app.beans.Business;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityHall;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.Map_Hotspot;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.News;
import com.my.city.app.beans.NewsFeedMenu;
import com.my.city.app.beans.NoticeBulletin;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.Opinion;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.beans.Places;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.beans.SubCategory;
import com.my.city.app.beans.Tyler311Setting;
import com.my.city.app.beans.US_State;
import com.my.city.app.beans.WeatherInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the city's content from the app's database into beans.
 */
public class DBParser {

	/**
	 * CAST makes the order numeric. As text, "10" would sort before "9"; as integers, it sorts
	 * after it.
	 */
	public static String getDashBoard_All = "SELECT * FROM menus WHERE show_on_dashboard = 'yes' ORDER BY CAST(dashboard_order AS INTEGER)";
	public static String getSideMenu_All = "SELECT * FROM menus WHERE show_in_sidemenu = 'yes' ORDER BY CAST(sort_order AS INTEGER)";
	public static String getNewsFeed_All = "SELECT * FROM news_feed ORDER BY CAST(sort_order AS INTEGER)";
	/**
	 * Each %s is filled by String.format with the caller's id and sits inside quotes in the SQL.
	 */
	public static String getCategory_Some = "SELECT * FROM categories WHERE category_menu_id = '%s' ORDER BY CAST(sort_order AS INTEGER)";
	public static String getCategory_Specific = "SELECT * FROM categories WHERE category_id = '%s'";
	public static String getSubCategory_Some = "SELECT * FROM subcategories WHERE subcategory_cat_id = '%s' ORDER BY CAST(sort_order AS INTEGER)";
	public static String getNews_Some = "SELECT * FROM news WHERE news_parent_id = '%s' ORDER BY news_date DESC";
	public static String getCityHall_Some = "SELECT * FROM cityhall WHERE cityhall_parent_id = '%s' ORDER BY CAST(sort_order AS INTEGER)";
	/** The tail (%s after the category) is a filter starting with "and", then the order. */
	public static String getPlacesQuery = "SELECT * FROM places WHERE place_category_id = '%s' %s";
	/**
	 * The trailing space lets a caller append another condition directly, for example "AND
	 * hotspot_reference = 'hotspot'".
	 */
	public static String getMapHotSpot_Some = "SELECT * FROM map_hotspots WHERE place_id = '%s' ";
	public static String getPeopleObj_menu = "SELECT * FROM people WHERE people_menu_id = '%s' ORDER BY name";
	public static String getHtmlTabs = "SELECT * FROM htmltabs WHERE menu_id = '%s' ORDER BY CAST(sort_order AS INTEGER)";
	public static String getNoticeCategory_Menu = "SELECT * FROM noticecategories WHERE menu_id = '%s' ORDER BY CAST(sort_order AS INTEGER)";
	/**
	 * Matches only a menu's notice categories marked 'yes' in show_in_segment.
	 */
	public static String hasToShowInSegment = "SELECT * FROM noticecategories WHERE menu_id = '%s' AND show_in_segment = 'yes'";
	public static String getBulletin_Some = "SELECT * FROM bulletins WHERE notice_cat_id = '%s' ORDER BY date DESC";
	/** The bulletins of all of a menu's categories: the local "all bulletins" category. */
	public static String getUSStates = "SELECT * FROM us_states ORDER BY state_name";
	public static String getOpinion_All = "SELECT * FROM opinions ORDER BY _id";
	/**
	 * Reads every bulletin of one menu, whatever its category, with the highest date value first.
	 */
	public static String getBulletin_All = "SELECT * FROM bulletins WHERE menu_id = '%s' ORDER BY date DESC";

	/**
	 * The connection is supplied by the caller; this class never opens or closes it.
	 */
	private final SQLiteDatabase db;

	public DBParser(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * This form has no bound arguments and no paging.
	 */
	private Cursor query(String sql) {
		return query(sql, null, 0, 0);
	}

	/**
	 * The rows of a query, paged by offset and limit (0 = all); none when the city's content is
	 * not stored yet.
	 */
	private Cursor query(String sql, String[] args, int offset, int limit) {
		try {
			// For example, limit 20 and offset 40 append " LIMIT 20 OFFSET 40", which gives rows
			// 41 to 60. A limit of 0 leaves the SQL unchanged and ignores the offset. The args
			// bind to "?" marks in the SQL.
			return db.rawQuery(limit > 0 ? sql + " LIMIT " + limit + " OFFSET " + offset : sql, args);
		} catch (android.database.sqlite.SQLiteException noTableYet) {
			// Any SQLiteException raised by rawQuery, such as a missing table, becomes null, and
			// every caller treats a null cursor as no rows.
			return null;
		}
	}

	/** A column's or a setter's name in lower case without underscores: opinion_id = OpinionId. */
	private static String key(String name) {
		// For example, column "opinion_id" becomes "opinionid", and setter "setOpinionId" minus
		// "set" becomes "OpinionId" and then "opinionid", so the two match. Locale.US keeps
		// lower-casing the same on every device locale.
		return name.replace("_", "").toLowerCase(Locale.US);
	}

	/**
	 * Rows as beans: each column goes to the bean's String setter of the same name, in any case
	 * and with or without underscores.
	 * offset and limit page the rows; a limit of 0 gives them all.
	 */
	private <T> List<T> beans(Class<T> type, String sql, int offset, int limit) {
		return beans(type, sql, null, offset, limit);
	}

	/**
	 * First indexes the type's setters, then runs the query and fills one new bean per row.
	 */
	private <T> List<T> beans(Class<T> type, String sql, String[] args, int offset, int limit) {
		List<T> list = new ArrayList<>();
		Map<String, Method> setters = new HashMap<>();
		// Only public methods that start with "set" and take exactly one String count. When two
		// setters give the same key, the one met later in getMethods order replaces the earlier
		// one.
		for (Method m : type.getMethods())
			if (m.getName().startsWith("set") && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == String.class)
				setters.put(key(m.getName().substring(3)), m);
		Cursor c = query(sql, args, offset, limit);
		try {
			// A null cursor ends the loop at once, so the result is an empty list.
			while (c != null && c.moveToNext()) {
				// The bean type needs an accessible no-argument constructor; otherwise a
				// ReflectiveOperationException is thrown and wrapped below.
				T bean = type.newInstance();
				for (int i = 0; i < c.getColumnCount(); i++) {
					Method setter = setters.get(key(c.getColumnName(i)));
					// Columns with no matching setter are ignored. A NULL column is skipped, so
					// the bean keeps its own default for that field.
					if (setter != null && !c.isNull(i))
						setter.invoke(bean, c.getString(i));
				}
				list.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			// Reflection failures surface as an unchecked exception, so the public readers declare
			// no checked exceptions.
			throw new IllegalStateException(e);
		} finally {
			// The cursor is closed on both the normal path and the exception path.
			if (c != null)
				c.close();
		}
		return list;
	}

	public List<Category> getCategory(String sql) {
		return beans(Category.class, sql, 0, 0);
	}

	public List<SubCategory> getSubCategory(String sql) {
		return beans(SubCategory.class, sql, 0, 0);
	}

	/**
	 * offset and limit page the rows as in query(); a limit of 0 reads them all.
	 */
	public List<News> getNews(String sql, int offset, int limit) {
		return beans(News.class, sql, offset, limit);
	}

	public List<CityHall> getCityHall(String sql, int offset, int limit) {
		return beans(CityHall.class, sql, offset, limit);
	}

	public List<Places> getPlaces(String sql, int offset, int limit) {
		return beans(Places.class, sql, offset, limit);
	}

	public List<Map_Hotspot> getMap_HotSpot(String sql) {
		return beans(Map_Hotspot.class, sql, 0, 0);
	}

	public List<PeopleObject> getPeopleObj(String sql, int offset, int limit) {
		return beans(PeopleObject.class, sql, offset, limit);
	}

	public List<Opinion> getOpinions(String sql, int offset, int limit) {
		return beans(Opinion.class, sql, offset, limit);
	}

	/**
	 * Deletes every row of opinions; the table itself stays.
	 */
	public void removeAll_Opinion() {
		db.delete("opinions", null, null);
	}

	/** Keeps an opinion's counts after the user rated it. */
	public void saveOpinionCounts(String opinionId, String likes, String dislikes) {
		ContentValues values = new ContentValues();
		values.put("total_likes", likes);
		values.put("total_dislikes", dislikes);
		// Only rows whose opinion_id matches are changed, and the counts are stored as text. With
		// no match, nothing is written.
		db.update("opinions", values, "opinion_id = ?", new String[]{opinionId});
	}

	/** The names of a pick list's table (vehicle_makes, vehicle_models, vehicle_colors), in order. */
	private ArrayList<String> names(String table) {
		ArrayList<String> names = new ArrayList<>();
		// The table name is joined into the SQL, and the first column of each row is the name. The
		// three callers below each pass a fixed table name.
		Cursor c = query("SELECT name FROM " + table + " ORDER BY CAST(sort_order AS INTEGER)");
		while (c != null && c.moveToNext())
			names.add(c.getString(0));
		if (c != null)
			c.close();
		return names;
	}

	public ArrayList<String> get_MakeListAsStringList() {
		return names("vehicle_makes");
	}

	public ArrayList<String> get_ModelListAsStringList() {
		return names("vehicle_models");
	}

	public ArrayList<String> get_ColorListAsStringList() {
		return names("vehicle_colors");
	}

	/**
	 * Returns the same names as the list form, in the same order, as an array.
	 */
	public String[] get_MakeList() {
		return get_MakeListAsStringList().toArray(new String[0]);
	}

	public String[] get_ModelList() {
		return get_ModelListAsStringList().toArray(new String[0]);
	}

	public String[] get_ColorList() {
		return get_ColorListAsStringList().toArray(new String[0]);
	}

	public ArrayList<US_State> get_USStateList(String sql) {
		// Copies the result into an ArrayList to match the declared return type.
		return new ArrayList<>(beans(US_State.class, sql, 0, 0));
	}

	public ArrayList<RaiCategory> getRaiCategories(String menuId) {
		// The menu id is bound as a "?" argument rather than formatted into the SQL text.
		return new ArrayList<>(beans(RaiCategory.class, "SELECT * FROM rai_categories WHERE menu_id = ? ORDER BY CAST(sort_order AS INTEGER)", new String[]{menuId}, 0, 0));
	}

	public ArrayList<RaiSubcategory> getRaiSubcategories(String categoryId) {
		return new ArrayList<>(beans(RaiSubcategory.class, "SELECT * FROM rai_subcategories WHERE category_id = ? ORDER BY subcategory_name", new String[]{categoryId}, 0, 0));
	}

	public PeopleObject getPerson(String peopleId) {
		List<PeopleObject> people = beans(PeopleObject.class, "SELECT * FROM people WHERE people_id = ?", new String[]{peopleId}, 0, 0);
		// Returns the first matching row, or null when there is none or the table is missing.
		return people.isEmpty() ? null : people.get(0);
	}

	public Places getPlace(String placeId) {
		List<Places> places = beans(Places.class, "SELECT * FROM places WHERE place_id = ?", new String[]{placeId}, 0, 0);
		return places.isEmpty() ? null : places.get(0);
	}

	public NoticeBulletin getBulletin(String id) {
		List<NoticeBulletin> bulletins = beans(NoticeBulletin.class, "SELECT * FROM bulletins WHERE id = ?", new String[]{id}, 0, 0);
		return bulletins.isEmpty() ? null : bulletins.get(0);
	}

	public List<Business> getBusinesses(String categoryId) {
		return beans(Business.class, "SELECT * FROM businesses WHERE business_category_id = ? ORDER BY name", new String[]{categoryId}, 0, 0);
	}

	public List<HtmlTab> getHtmlTabs(String sql) {
		return beans(HtmlTab.class, sql, 0, 0);
	}

	public List<NoticeCategory> getNoticeCategories(String sql) {
		return beans(NoticeCategory.class, sql, 0, 0);
	}

	public List<NoticeBulletin> getBulletins(String sql, int offset, int limit) {
		return beans(NoticeBulletin.class, sql, offset, limit);
	}

	/**
	 * The position of a tab among its menu's tabs; 0 when it is not there.
	 */
	public int getHTMlTabIndex_filter(String id, String menuId) {
		// Loads the menu's tabs in sort order and compares ids ignoring case. For example, with
		// tab ids ["5", "9"], id "9" gives 1, while an unknown id "7" gives 0, the same as the
		// first tab.
		List<HtmlTab> tabs = getHtmlTabs(String.format(getHtmlTabs, menuId));
		for (int i = 0; i < tabs.size(); i++)
			if (tabs.get(i).getId().equalsIgnoreCase(id))
				return i;
		return 0;
	}

	/** Whether the place has a map of hotspots. */
	public boolean hasPlaceMap(String placeId) {
		// True when at least one hotspot row has this place id; false also when the table is
		// missing.
		return count("SELECT COUNT(*) FROM map_hotspots WHERE place_id = ?", placeId) > 0;
	}

	/** Whether the place opens on its map rather than on its page. */
	public boolean canOpenDirectly(String placeId) {
		return count("SELECT COUNT(*) FROM places WHERE place_id = ? AND open_map_directly = 'yes'", placeId) > 0;
	}

	/**
	 * longForQuery reads the first column of the first row, here the COUNT(*). A missing table
	 * counts as 0.
	 */
	private long count(String sql, String arg) {
		try {
			return android.database.DatabaseUtils.longForQuery(db, sql, new String[]{arg});
		} catch (android.database.sqlite.SQLiteException noTableYet) {
			return 0;
		}
	}

	private static String text(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// A missing column (index -1) and a NULL value both read as "", so the callers never get
		// null.
		return i < 0 || c.isNull(i) ? "" : c.getString(i);
	}

	private static boolean yes(Cursor c, String column) {
		String v = text(c, column);
		// Only "yes" or "true" in any case, or exactly "1", is true. Anything else, including ""
		// for a missing column, is false.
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
			info.setBusiness_category_bg(text(c, "business_category_bg"));
			// Each flag below is read through yes(), so a missing column means disabled.
			info.setInsiteLoginEnable(yes(c, "insite_login_enable"));
			info.setWebLoginEnable(yes(c, "web_login_enable"));
			info.setUtilityBillingEnabled(yes(c, "utility_billing_enable"));
			info.setOfflineStoringEnable(yes(c, "offline_storing_enable"));
			info.setLocationInCityMandatory(yes(c, "location_in_city_mandatory"));
			// The four required-field flags are passed in this order: first name, last name,
			// email, phone.
			info.setTyler311Setting(new Tyler311Setting(yes(c, "rai_first_name_required"), yes(c, "rai_last_name_required"),
					yes(c, "rai_email_required"), yes(c, "rai_phone_required")));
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

	/**
	 * Holds the column mapping shared by the dashboard and news feed readers, both of which pass
	 * their own Menus subtype.
	 */
	private static void fill(Menus menu, Cursor c) {
		menu.setmenu_item_id(text(c, "menu_item_id"));
		menu.setmenu_item_name(text(c, "menu_item_name"));
		menu.setMenu_type(text(c, "menu_type"));
		menu.setSidemenu_icon(text(c, "sidemenu_icon"));
		menu.setMenu_cat_display_type(text(c, "menu_cat_display_type"));
		menu.setShow_list_category(text(c, "show_list_category"));
		menu.setIs_login_needed(text(c, "is_login_needed"));
		menu.setUrl(text(c, "url"));
		menu.setNavigation_type(text(c, "navigation_type"));
		menu.setShow_close_alert(text(c, "show_close_alert"));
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
			// A menu whose type is "utilitybilling" (in any case) is kept only when cityInfo is
			// non-null and has utility billing enabled; a null cityInfo drops it. Every other menu
			// type is always kept.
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
			// A feed row gets the shared menu columns plus its three feed columns.
			fill(feed, c);
			feed.setFeed_title(text(c, "feed_title"));
			feed.setContent_id(text(c, "content_id"));
			feed.setSubcategory_id(text(c, "subcategory_id"));
			list.add(feed);
		}
		if (c != null)
			c.close();
		return list;
	}
}
