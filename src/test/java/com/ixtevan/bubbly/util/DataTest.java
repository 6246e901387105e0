/*
 * Checks how app data and settings are stored and ranked. Values survive a restart through the
 * database, and weightage updates keep only growth. Apps sort by weightage or by launches
 * depending on usage access, letters in app names get scores, and apps matching a letter are
 * ordered. Pinned edge apps are topped up, and a version one database is upgraded on read. Tests
 * that need a running app build their own StandInPhone, which the After method shuts down.
 */
package com.ixtevan.bubbly.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ixtevan.bubbly.StandInPhone;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private StandInPhone phone;

	/**
	 * Runs after each test. Tests that never build a phone leave the field null, which is why it
	 * is checked.
	 */
	@After
	public void shutDown() {
		if (phone != null) {
			phone.shutDown();
		}
	}

	/**
	 * Builds an app bean with a launch count and a weightage, setting the weightage through
	 * updateWeightage with false, for the sorting test.
	 */
	private static AppBean app(String pkg, long launches, double weight) {
		AppBean bean = new AppBean();
		bean.setCustomId(ActionUtil.OPEN_APP);
		bean.setPkgName(pkg);
		bean.setLaunchCount(launches);
		bean.updateWeightage(weight, false);
		return bean;
	}

	@Test
	public void appsAndSettingsAreReadBackAfterARestart() throws Exception {
		phone = new StandInPhone();
		phone.launch(true);
		InMemoryContainer memory = InMemoryContainer.getInstance(phone.app);
		CommonUtil.openApp(memory.getAppdata().get("com.example.mail"), phone.app);
		CommonUtil.openApp(memory.getAppdata().get("com.example.mail"), phone.app);
		memory.getAppdata().get("com.example.camera").setCurrWeightage(7.5);
		memory.getMasterSettings().setLeftHanded(true);
		memory.getMasterSettings().getConfiguredAplhabeticAppsMap().put("m", "com.example.mail");

		// Everything below is read after a restart, so each value must have gone through the
		// database.
		phone.restart();
		memory = InMemoryContainer.getInstance(phone.app);
		assertEquals(2, memory.getAppdata().get("com.example.mail").getLaunchCount());
		assertEquals(7.5, memory.getAppdata().get("com.example.camera").getCurrWeightage(), 0);
		// Maps is never opened in this test; its one launch comes from the first launch.
		assertEquals(1, memory.getAppdata().get("com.google.android.apps.maps").getLaunchCount());
		assertTrue(memory.getMasterSettings().isLeftHanded());
		assertEquals("com.example.mail", memory.getMasterSettings().getConfiguredAplhabeticAppsMap().get("m"));
	}

	@Test
	public void weightageCountsOnlyGrowthAndMixesRecentUse() {
		AppBean bean = new AppBean();
		bean.updateWeightage(40, true);
		bean.updateWeightage(55, true);
		assertEquals(55, bean.getCurrWeightage(), 0);
		// A lower reading of 50 leaves the current weightage at 55, so both terms of the aggregate
		// are 55 and the aggregate comes to 55.
		bean.updateWeightage(50, true);
		assertEquals(55, bean.getCurrWeightage(), 0);
		assertEquals(55 * 0.25 + 55 * 0.75, bean.getAggWeightage(), 1e-9);
		// Once the current weightage is set to 100, a reading of 110 counts as growth again and
		// becomes the new current value.
		bean.setCurrWeightage(100);
		bean.updateWeightage(110, true);
		assertEquals(110, bean.getCurrWeightage(), 0);
	}

	@Test
	public void appsSortByWeightageWithUsageAccessElseByLaunches() {
		List<AppBean> apps = new ArrayList<>(Arrays.asList(app("few", 1, 9), app("many", 5, 1)));
		// The flag is set on the shared instance and changes AppBean's ordering. With it, few
		// (weightage 9) comes before many (weightage 1); without it, many (5 launches) comes
		// before few (1 launch).
		ActionUtil.getInstance().setIsAppAccessGranted(true);
		Collections.sort(apps);
		assertEquals("few", apps.get(0).getPkgName());
		ActionUtil.getInstance().setIsAppAccessGranted(false);
		Collections.sort(apps);
		assertEquals("many", apps.get(0).getPkgName());
	}

	@Test
	public void lettersScoreByWordStartsAndCapitals() {
		Map<Character, Float> google = CommonUtil.getCharacterScoreMap("Google Maps");
		// Scores are fractions of 90. The letter o appears only inside words, so it gets no entry.
		assertEquals(1 / 90f, google.get('g'), 0);
		assertEquals(8 / 90f, google.get('m'), 0);
		assertEquals(null, google.get('o'));
		Map<Character, Float> camel = CommonUtil.getCharacterScoreMap("WhatsApp XY");
		assertEquals(6 / 90f, camel.get('a'), 0);
		assertEquals(1.1f, camel.get('y'), 1e-6);
	}

	@Test
	public void matchingAppsSortByScoreThenByUse() throws Exception {
		phone = new StandInPhone();
		phone.install("com.example.mm", "My Music", android.content.Intent.CATEGORY_LAUNCHER, 0);
		phone.launch(true);
		InMemoryContainer memory = InMemoryContainer.getInstance(phone.app);
		memory.addApp("com.example.mm");
		memory.getAppdata().get("com.example.mail").setLaunchCount(3);
		List<String> order = new ArrayList<>();
		for (AppBean bean : CommonUtil.getSortedAppList(phone.app, 'm')) {
			order.add(bean.getPkgName());
		}
		// Maps was seeded once on the first launch; Music Player and My Music score the same.
		assertEquals(Arrays.asList("com.example.mail", "com.google.android.apps.maps"), order.subList(0, 2));
		// The entry with id 4 must sort after My Music.
		assertTrue(order.indexOf("4") > order.indexOf("com.example.mm"));
	}

	@Test
	public void pinnedEdgeAppsAreToppedUpWithTheMostUsed() throws Exception {
		phone = new StandInPhone();
		phone.launch(true);
		InMemoryContainer memory = InMemoryContainer.getInstance(phone.app);
		MasterSettingsBean settings = memory.getMasterSettings();
		settings.getEdgeAppsPackageList().addAll(Arrays.asList("com.example.mail", "6"));
		settings.setEdgeConfigured(true);
		// Camera's 9 launches make it the most used app, so it fills the first slot after the two
		// pinned entries.
		memory.getAppdata().get("com.example.camera").setLaunchCount(9);
		memory.updateEdgeApps();
		List<String> edges = new ArrayList<>();
		for (AppBean bean : memory.getEdgeApps()) {
			edges.add(bean.getPkgName());
		}
		assertEquals(6, edges.size());
		assertEquals(Arrays.asList("com.example.mail", "6", "com.example.camera"), edges.subList(0, 3));
		assertEquals("21", edges.get(5));
	}

	@Test
	public void aVersionOneDatabaseIsUpgradedAndStillRead() {
		phone = new StandInPhone();
		// Creates the database under the app's name by hand, with only the version one columns,
		// before DatabaseUtil ever opens it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(phone.app.getDatabasePath("bubbly_db"), null);
		old.execSQL("CREATE TABLE app_table (app_order INTEGER, curr_weightage INTEGER, package_name VARCHAR(32))");
		old.execSQL("CREATE TABLE master_settings (settings_value VARCHAR(32))");
		ContentValues row = new ContentValues();
		row.put("app_order", 1);
		row.put("curr_weightage", 3);
		row.put("package_name", "com.example.mail");
		old.insert("app_table", null, row);
		// Setting version 1 makes DatabaseUtil upgrade the database when it first opens it.
		old.setVersion(1);
		old.close();

		List<AppBean> apps = new DatabaseUtil(phone.app).retrieveAppDetails();
		assertEquals(1, apps.size());
		// The old table has no name column, so Mail must come from the installed package. The
		// launch count is also missing and reads as 0.
		assertEquals("Mail", apps.get(0).getAppName());
		assertEquals(3, apps.get(0).getCurrWeightage(), 0);
		assertEquals(0, apps.get(0).getLaunchCount());
	}
}
