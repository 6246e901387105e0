/*
 * Reads and writes the app table and the master settings table through the shared helper. App rows
 * come back ordered by current weightage, highest first. Each row is rebuilt into an AppBean
 * through ActionUtil, and its stored counters are then copied onto it. Saving apps replaces the
 * whole table. Master settings are kept as one JSON string per save, read back leniently, and
 * replaced by defaults when nothing is stored.
 */
package com.ixtevan.bubbly.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseUtil {

	Context context = null;
	/**
	 * Holds the connection fetched by the latest call. Each public method fetches it again before
	 * use.
	 */
	DatabaseHelper DBHelper = null;
	SQLiteDatabase db = null;

	public DatabaseUtil(Context context) {
		this.context = context;
		DBHelper = DatabaseHelper.getInstance(context);
	}

	public List<AppBean> retrieveAppDetails() {
		db = DBHelper.getReadableDatabase();
		Cursor cursor = db.query(Constants.APP_TABLE_NAME, null, null, null, null, null,
				Constants.COL_CURR_WEIGHTAGE + " DESC");
		return getBeanFromCursor(cursor);
	}

	/**
	 * Column indexes are looked up once by name. The count check before the do-while stops an
	 * empty result from reading a row that moveToFirst could not reach, and an empty list is
	 * returned instead. The cursor is closed here.
	 */
	private List<AppBean> getBeanFromCursor(Cursor c) {
		ActionUtil action = ActionUtil.getInstance();
		int pkgIndex = c.getColumnIndex(Constants.COL_PACKAGE_NAME);
		int orderIndex = c.getColumnIndex(Constants.COL_ORDER);
		int currWeightageIndex = c.getColumnIndex(Constants.COL_CURR_WEIGHTAGE);
		int launchCountIndex = c.getColumnIndex(Constants.COL_LAUNCH_COUNT);

		c.moveToFirst();
		AppBean bean = null;
		List<AppBean> beanList = new ArrayList<>();
		if (c.getCount() > 0) {
			do {
				// The bean is built from the package name alone. The stored weightage, launch
				// count and order are then laid over it.
				bean = action.createAppBean(c.getString(pkgIndex), context);
				bean.setCurrWeightage(c.getDouble(currWeightageIndex));
				bean.setLaunchCount(c.getLong(launchCountIndex));
				bean.setOrder(c.getInt(orderIndex));
				beanList.add(bean);
			} while (c.moveToNext());
		}
		c.close();
		return beanList;
	}

	public boolean saveAppDetails(List<AppBean> beanList) {
		db = DBHelper.getWritableDatabase();
		// The table is cleared first, so the list passed in becomes the complete new contents; in
		// one transaction, so the old rows stay unless every insert succeeds.
		db.beginTransaction();
		db.delete(Constants.APP_TABLE_NAME, null, null);

		ContentValues values = null;
		boolean retVal = true;
		// Only beans whose custom id is OPEN_APP are written, so action beans in the list are left
		// out of the table.
		for (AppBean bean : beanList) {
			if (bean.getCustomId() == ActionUtil.OPEN_APP) {
				values = new ContentValues();
				values.put(Constants.COL_ORDER, bean.getOrder());
				values.put(Constants.COL_CURR_WEIGHTAGE, bean.getCurrWeightage());
				values.put(Constants.COL_LAUNCH_COUNT, bean.getLaunchCount());
				values.put(Constants.COL_PACKAGE_NAME, bean.getPkgName());
				// A failed insert does not stop the loop, but nothing is committed and false is
				// returned at the end.
				if (db.insert(Constants.APP_TABLE_NAME, null, values) == -1) {
					retVal = false;
				}
			}
		}
		if (retVal)
			db.setTransactionSuccessful();
		db.endTransaction();
		return retVal;
	}

	/**
	 * Returns true when at least one row matched the package name, and false when none did.
	 */
	public boolean deleteAppDetails(String pkg) {
		db = DBHelper.getWritableDatabase();
		String whereStr = Constants.COL_PACKAGE_NAME + "= ?";
		String[] vals = { String.valueOf(pkg) };

		return (db.delete(Constants.APP_TABLE_NAME, whereStr, vals) == 0) ? false : true;
	}

	/**
	 * Clearing first leaves at most one settings row after a successful save. Unlike
	 * saveAppDetails, the delete and insert run without a transaction.
	 */
	public boolean saveMasterSettings(MasterSettingsBean masterBean) {
		db = DBHelper.getWritableDatabase();
		db.delete(Constants.MASTER_SETTINGS_TABLE_NAME, null, null);

		ContentValues values = null;
		boolean retVal = true;
		values = new ContentValues();
		values.put(Constants.COL_SETTINGS_VALUE, masterBeanToJson(masterBean));
		if (db.insert(Constants.MASTER_SETTINGS_TABLE_NAME, null, values) == -1) {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Only the first row is read. With no row, valueStr stays null and a bean with default values
	 * is returned instead of parsing.
	 */
	public MasterSettingsBean retrieveMasterSettings() {
		db = DBHelper.getReadableDatabase();
		String valueStr = null;
		Cursor c = db.query(Constants.MASTER_SETTINGS_TABLE_NAME, null, null, null, null, null,
				null);
		int col = c.getColumnIndex(Constants.COL_SETTINGS_VALUE);
		c.moveToFirst();
		if (c.getCount() > 0) {
			valueStr = c.getString(col);
		}
		c.close();
		
		return CommonUtil.isNullOrEmpty(valueStr) ? new MasterSettingsBean().setDefaultValues() : jsonToMasterBean(valueStr);
	}

	/**
	 * Returns null when Jackson cannot serialize the bean. The error is only printed.
	 */
	private String masterBeanToJson(MasterSettingsBean bean) {
		ObjectMapper objectMapper = null;
		String jsonString = null;
		try {
			objectMapper = new ObjectMapper();
			jsonString = objectMapper.writeValueAsString(bean);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Returns null when parsing fails. Unknown JSON properties are ignored, so stored JSON
	 * carrying fields the bean lacks still loads.
	 */
	private MasterSettingsBean jsonToMasterBean(String jsonString) {
		ObjectMapper objectMapper = null;
		MasterSettingsBean bean = null;
		try {
			objectMapper = new ObjectMapper();
			objectMapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			bean = objectMapper.readValue(jsonString, MasterSettingsBean.class);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
