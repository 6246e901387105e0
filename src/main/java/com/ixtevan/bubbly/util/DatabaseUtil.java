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

/**
 * Reads and writes the app table and the single-row settings table through the shared helper.
 */
public class DatabaseUtil {

	Context context = null;
	DatabaseHelper DBHelper = null;
	SQLiteDatabase db = null;

	public DatabaseUtil(Context context) {
		this.context = context;
		DBHelper = DatabaseHelper.getInstance(context);
	}

	public List<AppBean> retrieveAppDetails() {
		db = DBHelper.getReadableDatabase();
		// Rows come back highest curr_weightage first, so the list is already in weightage order.
		Cursor cursor = db.query("app_table", null, null, null, null, null,
				"curr_weightage DESC");
		return getBeanFromCursor(cursor);
	}

	private List<AppBean> getBeanFromCursor(Cursor c) {
		ActionUtil action = ActionUtil.getInstance();
		int pkgIndex = c.getColumnIndex("package_name");
		int orderIndex = c.getColumnIndex("app_order");
		int currWeightageIndex = c.getColumnIndex("curr_weightage");
		int launchCountIndex = c.getColumnIndex("launch_count");

		// On an empty cursor moveToFirst fails, so the count check below guards the do-while.
		c.moveToFirst();
		AppBean bean = null;
		List<AppBean> beanList = new ArrayList<>();
		if (c.getCount() > 0) {
			do {
				// Each row is rebuilt from its package name; stored weightage, launch count and
				// order then overwrite the fresh bean.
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
		db.delete("app_table", null, null);

		ContentValues values = null;
		boolean retVal = true;
		for (AppBean bean : beanList) {
			// Only beans with custom id 20 are stored; all others are skipped.
			if (bean.getCustomId() == 20) {
				values = new ContentValues();
				values.put("app_order", bean.getOrder());
				values.put("curr_weightage", bean.getCurrWeightage());
				values.put("launch_count", bean.getLaunchCount());
				values.put("package_name", bean.getPkgName());
				// A failed insert does not stop the loop, but nothing is committed and false is
				// returned at the end.
				if (db.insert("app_table", null, values) == -1) {
					retVal = false;
				}
			}
		}
		if (retVal)
			db.setTransactionSuccessful();
		db.endTransaction();
		return retVal;
	}

	public boolean deleteAppDetails(String pkg) {
		db = DBHelper.getWritableDatabase();
		String whereStr = "package_name= ?";
		String[] vals = { String.valueOf(pkg) };

		// True only when at least one row matched the package name.
		return (db.delete("app_table", whereStr, vals) == 0) ? false : true;
	}

	public boolean saveMasterSettings(MasterSettingsBean masterBean) {
		db = DBHelper.getWritableDatabase();
		// Settings are kept as one JSON row; clearing first keeps at most one row.
		db.delete("master_settings", null, null);

		ContentValues values = null;
		boolean retVal = true;
		values = new ContentValues();
		values.put("settings_value", masterBeanToJson(masterBean));
		if (db.insert("master_settings", null, values) == -1) {
			retVal = false;
		}
		return retVal;
	}

	public MasterSettingsBean retrieveMasterSettings() {
		db = DBHelper.getReadableDatabase();
		String valueStr = null;
		Cursor c = db.query("master_settings", null, null, null, null, null,
				null);
		int col = c.getColumnIndex("settings_value");
		c.moveToFirst();
		if (c.getCount() > 0) {
			valueStr = c.getString(col);
		}
		c.close();
		
		// No row or an empty value yields defaults; unreadable JSON yields null from
		// jsonToMasterBean.
		return CommonUtil.isNullOrEmpty(valueStr) ? new MasterSettingsBean().setDefaultValues() : jsonToMasterBean(valueStr);
	}

	private String masterBeanToJson(MasterSettingsBean bean) {
		ObjectMapper objectMapper = null;
		String jsonString = null;
		try {
			objectMapper = new ObjectMapper();
			jsonString = objectMapper.writeValueAsString(bean);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		// Null when serialisation fails, which is then stored as the settings value.
		return jsonString;
	}

	private MasterSettingsBean jsonToMasterBean(String jsonString) {
		ObjectMapper objectMapper = null;
		MasterSettingsBean bean = null;
		try {
			objectMapper = new ObjectMapper();
			// Unknown fields are ignored so JSON written with extra properties still loads.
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
