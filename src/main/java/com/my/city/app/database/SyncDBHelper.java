package com.my.city.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.city.app.utils.Callback;

/**
 * The app's SQLite database: the city's content that the screens read, and the server answers
 * kept for offline use.
 */
public class SyncDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "mycity.db";
	private static final int DB_VERSION = 1;
	private static final String OFFLINE_CACHE = "offline_cache";
	private static final String MATERIAL_LIST = "material_list";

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
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new SyncDBHelper(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + OFFLINE_CACHE + " (cache_key TEXT PRIMARY KEY, response TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveMaterialAPIResponse(String json) {
		ContentValues values = new ContentValues();
		values.put("cache_key", MATERIAL_LIST);
		values.put("response", json);
		getWritableDatabase().insertWithOnConflict(OFFLINE_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Replies the kept first page of the material list, or null when none was kept.
	 */
	public void fetchMaterialListResponse(Callback<String> callback) {
		String json = null;
		Cursor cursor = getReadableDatabase().query(OFFLINE_CACHE, new String[]{"response"}, "cache_key = ?", new String[]{MATERIAL_LIST}, null, null, null);
		if (cursor.moveToFirst())
			json = cursor.getString(0);
		cursor.close();
		callback.reply(json);
	}
}
