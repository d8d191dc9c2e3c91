/*
 * Owns the app's SQLite file through one helper per application context. onCreate makes only the
 * offline cache and opinions tables. Each content table is made by saveCityData, which drops and
 * rebuilds one table per JSON array section inside a single transaction. The offline cache keeps
 * one server answer per key, and each save replaces the previous one. Readers such as DBParser
 * query the tables this class writes.
 */
package com.my.city.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.city.app.utils.Callback;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's SQLite database: the city's content that the screens read, and the server answers
 * kept for offline use.
 */
public class SyncDBHelper extends SQLiteOpenHelper {

	/**
	 * Both the file name and the version are fixed, so onUpgrade is never reached with version 1.
	 */
	private static final String DB_NAME = "mycity.db";
	private static final int DB_VERSION = 1;
	/**
	 * These are the table name and the two cache_key values used in it.
	 */
	private static final String OFFLINE_CACHE = "offline_cache";
	private static final String MATERIAL_LIST = "material_list";
	private static final String NOTIFICATIONS = "notifications";

	private static SyncDBHelper instance;
	private final Context context;

	private SyncDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * One helper for the running application.
	 */
	public static synchronized SyncDBHelper getInstance(Context context) {
		// Reuses the helper while the application context stays the same; otherwise it closes the
		// old helper and builds a new one on the application context.
		if (instance == null || instance.context != context.getApplicationContext()) {
			if (instance != null)
				instance.close();
			instance = new SyncDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + OFFLINE_CACHE + " (cache_key TEXT PRIMARY KEY, response TEXT)");
		db.execSQL("CREATE TABLE opinions (_id INTEGER PRIMARY KEY AUTOINCREMENT, opinion_id TEXT, title TEXT, description TEXT,"
				+ " start_date TEXT, end_date TEXT, user_name TEXT, total_likes TEXT, total_dislikes TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Replaces the city's content: each section is a table of its rows, whose columns are the
	 * rows' keys, every value kept as text.
	 */
	public void saveCityData(JsonObject data) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<String, JsonElement> section : data.entrySet()) {
				// Sections that are not arrays are skipped, so their earlier tables, if any, stay
				// as they were.
				if (!section.getValue().isJsonArray())
					continue;
				JsonArray rows = section.getValue().getAsJsonArray();
				// Columns are the union of all rows' keys, kept in first-seen order without
				// duplicates. For example, rows {a, b} and {b, c} give columns a, b, c, and the
				// first row gets NULL for c. A row that is not a JSON object throws here.
				Set<String> columns = new LinkedHashSet<>();
				for (JsonElement row : rows)
					columns.addAll(row.getAsJsonObject().keySet());
				// Dropping first replaces the table and all its rows wholesale. This also applies
				// to the opinions table if a section has that name.
				db.execSQL("DROP TABLE IF EXISTS " + section.getKey());
				StringBuilder create = new StringBuilder("CREATE TABLE " + section.getKey() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (String column : columns)
					create.append(", ").append(column).append(" TEXT");
				db.execSQL(create.append(")").toString());
				for (JsonElement row : rows) {
					ContentValues values = new ContentValues();
					for (Map.Entry<String, JsonElement> field : row.getAsJsonObject().entrySet()) {
						JsonElement value = field.getValue();
						// JSON null is stored as "", a primitive as its string value, and a nested
						// object or array as its JSON text.
						values.put(field.getKey(), value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
					}
					db.insert(section.getKey(), null, values);
				}
			}
			// This is reached only after every section is written. Any exception before it ends
			// the transaction unmarked, which rolls back all the sections.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void saveMaterialAPIResponse(String json) {
		saveResponse(MATERIAL_LIST, json);
	}

	public void saveNotificationResponse(String json) {
		saveResponse(NOTIFICATIONS, json);
	}

	private void saveResponse(String key, String json) {
		ContentValues values = new ContentValues();
		values.put("cache_key", key);
		values.put("response", json);
		// cache_key is the primary key, so CONFLICT_REPLACE leaves one row per key and the latest
		// answer wins.
		getWritableDatabase().insertWithOnConflict(OFFLINE_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Replies the kept first page of the material list, or null when none was kept.
	 */
	public void fetchMaterialListResponse(Callback<String> callback) {
		// The callback runs on the calling thread before this method returns.
		callback.reply(fetchResponse(MATERIAL_LIST));
	}

	/**
	 * The kept first page of the user's notifications, or null when none was kept.
	 */
	public String fetchNotificationResponse() {
		return fetchResponse(NOTIFICATIONS);
	}

	private String fetchResponse(String key) {
		String json = null;
		Cursor cursor = getReadableDatabase().query(OFFLINE_CACHE, new String[]{"response"}, "cache_key = ?", new String[]{key}, null, null, null);
		// With no row for the key, json stays null.
		if (cursor.moveToFirst())
			json = cursor.getString(0);
		cursor.close();
		return json;
	}
}
