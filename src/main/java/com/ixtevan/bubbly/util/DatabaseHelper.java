package com.ixtevan.bubbly.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide helper opening the "bubbly_db" database at schema version 2.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper DBHelper = null;
	static Context ctx = null;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public static DatabaseHelper getInstance(Context context) {
		if (DBHelper == null) {
			ctx = context;
			// The first caller's context is kept for the life of the process; later contexts are
			// ignored.
			DBHelper = new DatabaseHelper(context, "bubbly_db", null, 2);
		}
		return DBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE app_table (app_order INTEGER, curr_weightage INTEGER, launch_count INTEGER, package_name VARCHAR(32))");
		db.execSQL("CREATE TABLE master_settings (settings_value VARCHAR(32))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 tables lack launch_count; the default of 0 keeps old rows readable by getLong.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE app_table ADD COLUMN launch_count INTEGER DEFAULT 0");
		}
	}

	private void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS app_table");
		db.execSQL("DROP TABLE IF EXISTS master_settings");
	}

}
