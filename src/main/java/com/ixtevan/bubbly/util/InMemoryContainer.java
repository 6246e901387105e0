/*
 * Keeps the app's working state in one lazily created instance. It holds every app and action bean
 * keyed by package name, an index from label initial to package names, the master settings, and
 * derived edge, swipe and music control collections. The first getInstance call loads beans and
 * settings from the database and builds the swipe and music maps. Edge apps stay empty until
 * updateAppUsage or an app change rebuilds them. Usage updates adjust each bean's weightage from
 * recent tasks or usage stats, and savetoDb writes apps and settings back on a background thread.
 */
package com.ixtevan.bubbly.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.views.HelpView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@SuppressLint("UseSparseArrays")
public class InMemoryContainer {

	private static InMemoryContainer _INSTANCE = null;

	private MasterSettingsBean masterSettings = null;
	private HelpView helpView = null;
	private Context context = null;
	private Tracker tracker = null;
	private PowerManager pm = null;
	private ActionUtil action = null;
	private SettingsManager settingsManager = null;
	
	  private boolean  androidPostLollipop;
	  private boolean  isFullScreen;
	  private boolean  isNHidden;

	/**
	 * Holds app and action beans alike, keyed by the package name each bean reports.
	 */
	private Map<String, AppBean> appData = new HashMap<>(10);
	/**
	 * Replaced by a TreeMap on load, so initials iterate in sorted order. Each set keeps the order
	 * in which packages were added.
	 */
	private Map<String, Set<String>> appInitialToPackageMap = new HashMap<>();
	private List<AppBean> edgeApps = new ArrayList<>(4);
	/**
	 * Keyed by the SWIPE_POS constants and INVALID_SWIPE.
	 */
	private Map<Integer, AppBean> swipeApps = new HashMap<>(4);
	private Map<Integer, AppBean> musicControls = new HashMap<>(4);

	private InMemoryContainer() {
		this.action = ActionUtil.getInstance();
	}

	public static synchronized InMemoryContainer getInstance(Context context) {
		if (_INSTANCE == null) {
			_INSTANCE = new InMemoryContainer();
			_INSTANCE.context = context;
			// Loading runs before pm and settingsManager are set. The load path uses neither; only
			// the usage updates need them.
			_INSTANCE.retrieveFromDb(context);
			_INSTANCE.tracker = GoogleAnalytics.getInstance(context).newTracker(
					R.xml.global_tracker);
			_INSTANCE.pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			_INSTANCE.settingsManager = SettingsManager.getInstance(context);
		}
		return _INSTANCE;
	}

	public Tracker getTracker() {
		return tracker;
	}

	public boolean isNHidden() {
		return isNHidden;
	}

	public void setNHidden(boolean isNHidden) {
		this.isNHidden = isNHidden;
	}

	public MasterSettingsBean getMasterSettings() {
		return masterSettings;
	}

	public void setMasterSettings(MasterSettingsBean masterSettings) {
		this.masterSettings = masterSettings;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	public Map<String, Set<String>> getAppInitialToPackageMap() {
		return appInitialToPackageMap;
	}

	public Map<String, AppBean> getAppdata() {
		return appData;
	}

	public List<AppBean> getEdgeApps() {
		return edgeApps;
	}

	public void setEdgeApps(List<AppBean> edgeApps) {
		this.edgeApps = edgeApps;
	}

	public Map<Integer, AppBean> getSwipeApps() {
		return swipeApps;
	}
	public Map<Integer, AppBean> getMusicControls() {
		return musicControls;
	}

	public void setSwipeApps(Map<Integer, AppBean> swipeApps) {
		this.swipeApps = swipeApps;
	}

	public void savetoDb() {
		// Saves on a background thread; the apps are copied first, on the calling thread, so the
		// save reads no map that the caller's thread changes meanwhile.
		final List<AppBean> apps = new ArrayList<AppBean>(appData.values());
		new Thread(new Runnable() {
			@Override
			public void run() {
				DatabaseUtil dbUtil = new DatabaseUtil(context);
				dbUtil.saveAppDetails(apps);
				dbUtil.saveMasterSettings(getMasterSettings());
			}
		}).start();
	}

	/**
	 * A set is created the first time an initial is seen. A package already in the set is not
	 * duplicated.
	 */
	private void addToInitialPackageMap(AppBean bean) {
		Set<String> pkgList = appInitialToPackageMap
				.get(bean.getAppLabelInitial());
		if (pkgList == null) {
			pkgList = new LinkedHashSet<>();
		}
		pkgList.add(bean.getPkgName());
		appInitialToPackageMap.put(bean.getAppLabelInitial(), pkgList);
	}

	/**
	 * Stored apps come first and action beans are appended. If two beans report the same package
	 * name, the later one replaces the earlier in appData.
	 */
	private void retrieveFromDb(Context context) {
		DatabaseUtil dbUtil = new DatabaseUtil(context);
		List<AppBean> beanList = dbUtil.retrieveAppDetails();
		beanList.addAll(ActionUtil.getInstance().getActionBeans(context));

		appData = new HashMap<>();
		appInitialToPackageMap = new TreeMap<String, Set<String>>();
		for (AppBean bean : beanList) {
			appData.put(bean.getPkgName(), bean);
			addToInitialPackageMap(bean);
		}
		// Settings must be loaded before updateSwipeApps, which reads them.
		masterSettings = dbUtil.retrieveMasterSettings();
		updateSwipeApps();
		updateMusicControls();
	}

	/**
	 * Before Lollipop, recent tasks drive the update. After it, usage stats are used only when
	 * access is granted, and otherwise weightages are left as they are. Edge apps are rebuilt in
	 * every case.
	 */
	public void updateAppUsage() {
		if (!action.isPostLollipop()) {
			updatePreLollipopAppUsage();
		} else if (action.isAppAccessGranted()) {
			updatePostLollipopAppUsage();
		}
		updateEdgeApps();
	}

	/**
	 * Ranks launcher tasks by their position in the recent task list, starting at 1. i also
	 * advances for skipped tasks, so ranks can have gaps. For example, tasks [launcher A, system
	 * UI, launcher B] give A=1 and B=3.
	 */
	private void updatePreLollipopAppUsage() {
		String launcherCategory = Intent.CATEGORY_LAUNCHER;
		String systemUi = "com.android.systemui";
		int i = 1;
		Map<String, Integer> taskStats = new HashMap<>();
		
		for (ActivityManager.RecentTaskInfo taskInfo : CommonUtil
				.getRecentTasks(context)) {
			String baseIntentStr = taskInfo.baseIntent.toString();
			if (taskInfo.id > 0 && taskInfo.baseIntent.getAction() != null
					&& baseIntentStr.contains(launcherCategory)
					&& !baseIntentStr.contains(systemUi)) {
				taskStats.put(CommonUtil.getPkgName(baseIntentStr), i);
			}
			i++;
		}

		// Packages returned by getlauncherPkgs are not weighted. Apps missing from the recent
		// tasks get order Integer.MAX_VALUE.
		for (AppBean b : getAppdata().values()) {
			if(!settingsManager.getlauncherPkgs().contains(b.getPkgName()))
			updateAppWeightage(b.getPkgName(),
					getOrderValue(taskStats, b.getPkgName()));
		}
	}

	/**
	 * An app ranked higher than its stored order gets WEIGHTAGE_VALUE divided by its new rank; for
	 * example, stored 5 and new 2 give WEIGHTAGE_VALUE / 2. An app at rank 1 that did not move
	 * gets the full value only while the screen is on, and every other case gets 0. order is at
	 * least 1, so the division never divides by zero. The new rank is stored for the next
	 * comparison.
	 */
	private void updateAppWeightage(String pkgName, int order) {
		AppBean bean = appData.get(pkgName);
		if (order < bean.getOrder()) {
			bean.updateWeightage((Constants.WEIGHTAGE_VALUE / order), false);
		} else if (order == 1 && pm.isScreenOn()) {
			bean.updateWeightage((Constants.WEIGHTAGE_VALUE), false);
		} else {
			bean.updateWeightage(0, false);
		}
		bean.setOrder(order);
		appData.put(pkgName, bean);
	}

	private int getOrderValue(Map<String, Integer> taskStats, String pkgName) {
		int retVal = Integer.MAX_VALUE;
		Integer taskStat = taskStats.get(pkgName);
		if (taskStat != null) {
			retVal = taskStat;
		}
		return retVal;
	}

	/**
	 * Aggregates usage over the past hour and passes each app's foreground time in milliseconds.
	 * Apps missing from the stats get 0.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void updatePostLollipopAppUsage() {
		UsageStatsManager usm = (UsageStatsManager) context
				.getSystemService(Context.USAGE_STATS_SERVICE);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR_OF_DAY, -1);
		Map<String, UsageStats> dayStats = usm.queryAndAggregateUsageStats(
				cal.getTimeInMillis(), System.currentTimeMillis());

		for (AppBean b : getAppdata().values()) {
			if(!settingsManager.getlauncherPkgs().contains(b.getPkgName()))
			b.updateWeightage(getForegroundTimeValue(dayStats, b.getPkgName()),
					true);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private long getForegroundTimeValue(Map<String, UsageStats> stats,
			String pkgName) {
		long retVal = 0;
		UsageStats stat = stats.get(pkgName);
		if (stat != null) {
			retVal = stat.getTotalTimeInForeground();
		}
		return retVal;
	}

	/**
	 * For an unknown package, bean is null and the first dereference throws. The catch then ends
	 * the removal with nothing changed.
	 */
	public void removeApp(String pkgName) {
		try {
			AppBean bean = getAppdata().get(pkgName);
			getAppdata().remove(pkgName);
			getAppInitialToPackageMap().get(bean.getAppLabelInitial()).remove(
					bean.getPkgName());
			getMasterSettings().getEdgeAppsPackageList().remove(pkgName);
			getMasterSettings().getHiddenAppsPackageList().remove(pkgName);
			// Swipe settings, letter entries and saved gestures that name the app go with it.
			if (pkgName.equals(getMasterSettings().getSwipeUpApp())) getMasterSettings().setSwipeUpApp(null);
			if (pkgName.equals(getMasterSettings().getSwipeDownApp())) getMasterSettings().setSwipeDownApp(null);
			if (pkgName.equals(getMasterSettings().getSwipeSideApp())) getMasterSettings().setSwipeSideApp(null);
			getMasterSettings().getConfiguredAplhabeticAppsMap().values().removeAll(Collections.singleton(pkgName));
			GestureLibrary userLibrary = GestureStoreUtil.getInstance(context).getUserLibrary();
			// Keys are copied first because removeEntry changes the set being iterated. Matching
			// on the part before COLON_SPLITTER removes both grouped keys and plain keys for the
			// app.
			for (String key : new ArrayList<>(userLibrary.getGestureEntries()))
				if (key.split(Constants.COLON_SPLITTER)[0].equals(pkgName)) userLibrary.removeEntry(key);
			userLibrary.save();
			// Derived collections are rebuilt and everything is saved only after all removals.
			updateSwipeApps();
			updateEdgeApps();
			savetoDb();
		} catch (Exception ex) {
			// App not found exception
		}
	}

	/**
	 * Refreshes the icon as a square of icon_width, the name, the initial and the character
	 * scores. Unknown packages are skipped, and any failure is swallowed.
	 */
	public void updateAppDetails(String pkgName) {
		try {
			int width = context.getResources().getInteger(R.integer.icon_width);
			AppBean bean = getAppdata().get(pkgName);
			if (bean != null) {
				bean.setAppIcon(Bitmap.createScaledBitmap(
						CommonUtil.getAppIcon(context, pkgName), width, width,
						true));
				bean.setAppName(CommonUtil.getAppName(context.getPackageManager(), pkgName));
				// The old entry is removed under the old initial, then added under the new name's.
				getAppInitialToPackageMap().get(bean.getAppLabelInitial())
						.remove(bean.getPkgName());
				bean.setAppLabelInitial(CommonUtil.getInitialLetter(bean.getAppName()));
				addToInitialPackageMap(bean);
				bean.setCharScoreMap(CommonUtil.getCharacterScoreMap(bean
						.getAppName()));
				updateEdgeApps();
				savetoDb();
			}
		} catch (Exception ex) {
			// App not found exception
		}
	}

	/**
	 * Configured edge apps come first in their stored order, as new beans. The remaining apps,
	 * sorted by AppBean's natural order, then fill up to EDGE_APPS_LIMT. Without configuration,
	 * the first EDGE_APPS_LIMT apps in that order are used. A settings bean is appended last, so a
	 * full list holds one more than the limit. For example, with a limit of 5, 2 configured apps
	 * and 10 others, the list is 2 + 3 + settings = 6.
	 */
	public void updateEdgeApps() {
		List<AppBean> edgeApps = new ArrayList<>();
		if (masterSettings.isEdgeConfigured()) {
			int size = masterSettings.getEdgeAppsPackageList().size();
			Map<String, AppBean> appList = new HashMap<>(getAppdata());
			for (String pkg : masterSettings.getEdgeAppsPackageList()) {
				edgeApps.add(action.createAppBean(pkg, context));
				appList.remove(pkg);
			}
			if (size < Constants.EDGE_APPS_LIMT) {
				int spliceSize = Constants.EDGE_APPS_LIMT - size;
				ArrayList<AppBean> apps = new ArrayList<>(
						appList.values());
				Collections.sort(apps);
				// Takes the spliceSize free slots, or every remaining app when fewer are left.
				// When the configured list already reaches the limit, this block is skipped and
				// nothing is added.
				size = (apps.size() > spliceSize) ? Constants.EDGE_APPS_LIMT - size : apps.size();
				edgeApps.addAll(apps.subList(0, size));
			}
		} else {
			ArrayList<AppBean> allApps = new ArrayList<>(
					getAppdata().values());
			Collections.sort(allApps);
			int size = (allApps.size() > Constants.EDGE_APPS_LIMT) ? Constants.EDGE_APPS_LIMT : allApps.size();
			edgeApps.addAll(allApps.subList(0, size));
		}
		edgeApps.add(action.createAppBean(String.valueOf(ActionUtil.APP_SETTINGS), context));
		this.edgeApps = edgeApps;
	}

	/**
	 * Left and right share one play/pause bean. The INVALID_SWIPE slot holds an OPEN_APP bean that
	 * uses the close icon for both icons.
	 */
	private void updateMusicControls() {
		Map<Integer, AppBean> musicControls = new HashMap<>();
		musicControls.put(Constants.SWIPE_POS_LEFT, action
				.createAppBean(String.valueOf(ActionUtil.MUSIC_PLAY_PAUSE), context));
		musicControls.put(Constants.SWIPE_POS_BOTTOM, action.createAppBean(String.valueOf(ActionUtil.MUSIC_NEXT),
				context));
		musicControls.put(Constants.SWIPE_POS_TOP, action.createAppBean(
				String.valueOf(ActionUtil.MUSIC_PREVIOUS), context));
		musicControls.put(Constants.SWIPE_POS_RIGHT, musicControls.get(Constants.SWIPE_POS_LEFT));

		AppBean bean = new AppBean();
		bean.setCustomId(ActionUtil.OPEN_APP);
		bean.setAppIcon(BitmapFactory.decodeResource(context.getResources(),
				android.R.drawable.ic_menu_close_clear_cancel));
		bean.setNegAppIcon(bean.getAppIcon());
		musicControls.put(Constants.INVALID_SWIPE, bean);
		this.musicControls = musicControls;
	}

	/**
	 * The map is empty when swipe gestures are off. Otherwise left and right both open the side
	 * app, top opens the up app and bottom opens the down app.
	 */
	public void updateSwipeApps() {
		Map<Integer, AppBean> swipeApps = new HashMap<>();
		if (masterSettings.isSwipeGesturesOn()) {
			swipeApps.put(Constants.SWIPE_POS_LEFT, action.createAppBean(
					masterSettings.getSwipeSideApp(), context));
			swipeApps.put(Constants.SWIPE_POS_BOTTOM, action.createAppBean(
					masterSettings.getSwipeDownApp(), context));
			swipeApps.put(Constants.SWIPE_POS_TOP, action.createAppBean(
					masterSettings.getSwipeUpApp(), context));
			swipeApps.put(Constants.SWIPE_POS_RIGHT, swipeApps.get(Constants.SWIPE_POS_LEFT));

			AppBean bean = new AppBean();
			bean.setCustomId(ActionUtil.OPEN_APP);
			bean.setAppIcon(BitmapFactory.decodeResource(context.getResources(),
					android.R.drawable.ic_menu_close_clear_cancel));
			bean.setNegAppIcon(bean.getAppIcon());
			swipeApps.put(Constants.INVALID_SWIPE, bean);

		}
		this.swipeApps = swipeApps;
	}

	/**
	 * Any help view already shown is removed before a new one is created, so only the newest is
	 * tracked.
	 */
	public void showHelp(String text, int x, int y, int position,
			int margin) {
		hideHelp();
		helpView = new HelpView(context, text, x, y, position,
				margin);
	}

	public void hideHelp() {
		if (helpView != null) {
			helpView.removeView();
		}
	}

	/**
	 * Packages not in appData are ignored.
	 */
	public void updateLaunchCount(String pkgName) {
		if (appData.containsKey(pkgName)) {
			appData.get(pkgName).updateLaunchCount();
		}
	}

	/**
	 * Does nothing for a package already known. A new bean is stored under the package name it
	 * reports and indexed by its initial. Edge apps and the database are not updated here.
	 */
	public void addApp(String pkgName) {
		AppBean bean = appData.get(pkgName);
		if (bean == null) {
			bean = action.createAppBean(pkgName, context);
			getAppdata().put(bean.getPkgName(), bean);
			addToInitialPackageMap(bean);
		}
	}

}
