/*
 * Opens the app's SQLite database through one shared helper, built on the first getInstance call
 * with that call's context and returned unchanged afterwards. A new database gets the app and
 * master settings tables, and an older one gets a column added to the app table.
 */
package com.ixtevan.bubbly.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper DBHelper = null;
	static Context ctx = null;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public static DatabaseHelper getInstance(Context context) {
		if (DBHelper == null) {
			// Only the first caller's context is kept. Contexts passed to later calls are ignored.
			ctx = context;
			DBHelper = new DatabaseHelper(context, Constants.DATABASE_NAME, null, Constants.DATABASE_LOLLIPOP_VERSION);
		}
		return DBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Constants.APP_TABLE_CREATE_QUERY);
		db.execSQL(Constants.MASTER_SETTINGS_TABLE_CREATE_QUERY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < Constants.DATABASE_LOLLIPOP_VERSION) {
			db.execSQL(Constants.APP_TABLE_ADD_COLUMN_QUERY);
		}
	}

	private void dropTables(SQLiteDatabase db) {
		db.execSQL(Constants.APP_TABLE_DROP_QUERY);
		db.execSQL(Constants.MASTER_SETTINGS_TABLE_DROP_QUERY);
	}

}
