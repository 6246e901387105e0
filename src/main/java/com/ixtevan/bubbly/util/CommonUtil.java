/*
 * Gathers stateless static helpers that the rest of the app calls for package queries, app
 * launching, foreground-app detection, letter scoring for gestures, unit conversion, device-admin
 * locking and analytics. The name, icon and APK lookups go through the given PackageManager and
 * return fallbacks instead of throwing when a package is missing. getCharacterScoreMap builds
 * per-letter scores for an app name, and getSortedAppList reads those maps from the shared
 * InMemoryContainer to rank apps for one letter. openApp and the tracker helpers also go through
 * InMemoryContainer, which records launch counts and holds the analytics Tracker, so its instance
 * must be obtainable from the passed Context.
 */
package com.ixtevan.bubbly.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.activity.EnableAdminActivity;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.receiver.BubblyAdmin;
import com.ixtevan.bubbly.service.ProxyService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class CommonUtil {

	/**
	 * Collects the package of every activity that answers the HOME intent, i.e. each installed
	 * launcher; the Set drops duplicates when one package has several home activities.
	 */
	public static Set<String> retrievelauncherPkgs(PackageManager packageManager) {
		Set<String> pkgList = new HashSet<String>();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		final List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);

		final List<ResolveInfo> appsCopy = new ArrayList<ResolveInfo>(apps);
		for (ResolveInfo resolveInfo : appsCopy) {
			pkgList.add(resolveInfo.activityInfo.packageName);
		}
		return pkgList;
	}

	/**
	 * Truncates toward zero after scaling: getPercentage(1080f, 16) computes 172.8 and returns
	 * 172.
	 */
	public static int getPercentage(float num, int percentage) {
		return (int) ((num * percentage) / 100);
	}

	public static float getPercentage(float num, float percentage) {
		return (num * percentage) / 100;
	}

	public static double getPercentage(double num, float percentage) {
		return ((num * percentage) / 100);
	}

	/**
	 * Clamps negatives to 0 rather than negating them: -3.5 gives 0, while 2.0 stays 2.0.
	 */
	public static double getAbsValue(double op) {
		return (op < 0) ? 0 : op;
	}

	public static boolean isNullOrEmpty(Collection<?> list) {
		return list == null || list.size() == 0 || list.isEmpty();
	}

	public static boolean isNullOrEmpty(String string) {
		return string == null || string.length() <= 0;
	}

	/**
	 * Returns the manifest label, or "unknown" when the package is not installed; the failed
	 * lookup leaves ai null, which selects the fallback.
	 */
	public static String getAppName(PackageManager pm, String pkgName) {
		ApplicationInfo ai = null;
		String appName = "unknown";
		try {
			ai = pm.getApplicationInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "unknown");
		return appName;
	}

	/**
	 * Falls back to the app's own launcher icon only when the package is missing; an icon that is
	 * not a BitmapDrawable, such as an adaptive or vector one, is drawn into an icon_width bitmap.
	 */
	public static Bitmap getAppIcon(Context context, String pkgName) {
		Bitmap bitmap = null;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
			Drawable icon = pm.getApplicationIcon(ai);
			if (icon instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) icon).getBitmap();
			} else {
				int width = context.getResources().getInteger(R.integer.icon_width);
				bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
				icon.setBounds(0, 0, width, width);
				icon.draw(new Canvas(bitmap));
			}
		} catch (PackageManager.NameNotFoundException e) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.launcher_icon);
		}

		return bitmap;
	}

	/**
	 * True only when the package has a launcher intent and the activity was started, so callers
	 * can tell whether anything opened.
	 */
	public static boolean openApp(AppBean bean, Context context) {
		return CommonUtil.openAppFromPkg(bean.getPkgName(), context);
	}

	private static boolean openAppFromPkg(String pkgName, Context context) {
		boolean opened = false;
		// getLaunchIntentForPackage yields null for packages without a launcher entry, which
		// leaves opened false and skips the launch-count update.
		Intent i = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (i != null) {
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is needed because the Context may not be an Activity; REORDER_TO_FRONT
			// brings an existing instance forward instead of stacking a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(i);
			// The count is bumped only after startActivity returns, so a launch that throws leaves
			// it unchanged.
			InMemoryContainer.getInstance(context).updateLaunchCount(pkgName);
			opened = true;
		}
		return opened;
	}

	/**
	 * Linear scan of all launcher activities that stops at the first one belonging to pkgName; a
	 * package with no launcher entry gives false.
	 */
	public static boolean isActivityPackage(PackageManager pm, String pkgName) {
		boolean status = false;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		final List<ResolveInfo> appsCopy = new ArrayList<ResolveInfo>(apps);
		for (ResolveInfo resolveInfo : appsCopy) {
			if (pkgName.equals(resolveInfo.activityInfo.packageName)) {
				status = true;
				break;
			}
		}
		return status;
	}

	/**
	 * Returns one AppBean per package with a launcher activity, in query order and tagged with
	 * ActionUtil.OPEN_APP; a package with several launcher activities appears once.
	 */
	public static List<AppBean> getAllApps(PackageManager pm) {
		List<String> pkgList = new ArrayList<String>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		final List<ResolveInfo> appsCopy = new ArrayList<ResolveInfo>(apps);
		for (ResolveInfo resolveInfo : appsCopy) {
			try {
				// The first activity of a package wins; the bean list is built from pkgList alone,
				// not from apps.
				if (pkgList.contains(resolveInfo.activityInfo.packageName)) {
					apps.remove(resolveInfo);
				} else {
					pkgList.add(resolveInfo.activityInfo.packageName);
				}
			} catch (Exception e) {
			}
		}

		List<AppBean> appBeans = new ArrayList<AppBean>();

		for (String pkg : pkgList) {
			AppBean appBean = new AppBean();
			appBean.setCustomId(ActionUtil.OPEN_APP);
			appBean.setPkgName(pkg);
			appBeans.add(appBean);
		}

		return appBeans;
	}

	/**
	 * Reads the component package from an Intent's toString form: for "Intent {
	 * act=android.intent.action.MAIN cmp=com.example.app/.Main }" the +4 skips "cmp=" and the
	 * result is "com.example.app", ending at the next slash.
	 */
	public static String getPkgName(String baseIntentStr) {
		int pkgStartIdx = baseIntentStr.indexOf("cmp=") + 4;
		int pkgEndIdx = baseIntentStr.indexOf("/", pkgStartIdx);

		return baseIntentStr.substring(pkgStartIdx, pkgEndIdx);
	}

	@SuppressWarnings("deprecation")
	public static String getTopPackage(Context context) {
		String currentApp = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// The first in the list of RunningTasks is always the foreground
			// task.
			ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
			currentApp = foregroundTaskInfo.topActivity.getPackageName();
			if (currentApp == null) {
				currentApp = "";
			}
		} else {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			long time = System.currentTimeMillis();
			// INTERVAL_BEST over the last 10,000 ms; keying the TreeMap by last-used time puts the
			// most recent app at lastKey, and a later entry with an equal timestamp replaces the
			// earlier one.
			List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
					time - 1000 * 10, time);
			if (!isNullOrEmpty(appList)) {
				SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
				for (UsageStats usageStats : appList) {
					mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
				}
				if (mySortedMap != null && !mySortedMap.isEmpty()) {
					currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
				}
			}
		}
		return currentApp;
	}

	/**
	 * MAX_VALUE asks for every recent task, and RECENT_WITH_EXCLUDED keeps tasks hidden from the
	 * recents screen.
	 */
	public static List<ActivityManager.RecentTaskInfo> getRecentTasks(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);
	}

	/**
	 * Matches the package of each recent task's base intent component.
	 */
	public static boolean isAppRunning(Context context, String pkgName) {
		boolean isAppRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recentTaskInfo = activityManager.getRecentTasks(Integer.MAX_VALUE,
				ActivityManager.RECENT_WITH_EXCLUDED);
		// Only tasks with a positive id and a non-null base component count; the loop stops at the
		// first match.
		for (ActivityManager.RecentTaskInfo ti : recentTaskInfo) {
			if (ti.id > 0 && ti.baseIntent.getComponent() != null
					&& pkgName.equals(ti.baseIntent.getComponent().getPackageName())) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

	/**
	 * Keeps the apps whose name scored letter mChar and orders them ascending, so the lowest
	 * score, the earliest word start, comes first; ties fall back to AppBean's own ordering.
	 */
	public static List<AppBean> getSortedAppList(Context context, final char mChar) {
		List<AppBean> sortedAppList = new ArrayList<AppBean>();
		for (AppBean appBean : InMemoryContainer.getInstance(context).getAppdata().values()) {
			if (appBean.getCharScoreMap().get(mChar) != null)
				sortedAppList.add(appBean);
		}

		Collections.sort(sortedAppList, new Comparator<AppBean>() {
			@Override
			public int compare(AppBean lhs, AppBean rhs) {
				// Both lookups are non-null because the filter above admitted only beans with a
				// score for mChar.
				int compareVal = Double.compare(lhs.getCharScoreMap().get(mChar),
						rhs.getCharScoreMap().get(mChar));
				if (compareVal == 0) {
					compareVal = lhs.compareTo(rhs);
				}
				return compareVal;
			}
		});

		return sortedAppList;
	}

	/**
	 * densityDpi / 160 is the scale against the 160 dpi baseline: at 480 dpi, 10 dp becomes 30 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Scores each letter by where it appears: a word start (first character, after a space, or a
	 * lowercase-to-uppercase step) scores position/90, any other uppercase letter scores
	 * position/10, and other characters get nothing. Keys are lowercased. For "YouTube", Y at
	 * position 1 gives 'y' 1/90 ≈ 0.011 and T at 4 gives 't' 4/90 ≈ 0.044; for "TV", 'v' gets 2/10
	 * = 0.2.
	 */
	public static Map<Character, Float> getCharacterScoreMap(String appName) {
		Map<Character, Float> scoreMap = new HashMap<Character, Float>();
		float length = appName.length();
		// Seeding lastChar with a space makes the first character count as a word start.
		char lastChar = ' ';
		for (int i = 1; i <= length; i++) {
			char c = appName.charAt(i - 1);
			Float score = null;
			if (lastChar == ' ' || (Character.isLowerCase(lastChar) && Character.isUpperCase(c))) {
				score = i / 90f;
			} else {
				if (Character.isUpperCase(c)) {
					score = i / 10f;
				}
			}

			lastChar = c;
			c = Character.toLowerCase(c);
			if (score != null) {
				// A repeated letter keeps its lowest score, so in "Google Go" 'g' stays at 1/90
				// instead of the 8/90 of the second word.
				scoreMap.put(c,
						scoreMap.get(c) == null || score < scoreMap.get(c) ? score
								: scoreMap.get(c));
			}
		}

		return scoreMap;
	}

	/**
	 * Expects a non-empty name; a leading letter is upper-cased with the English locale so device
	 * locale rules don't change it, and anything else maps to "#".
	 */
	public static String getInitialLetter(String name) {
		return Character.isLetter(name.charAt(0)) ? String.valueOf(name.charAt(0))
				.toUpperCase(Locale.ENGLISH) : "#";
	}

	/**
	 * NEW_TASK lets this start from a service or other non-Activity Context.
	 */
	public static void enableDeviceAdmin(Context context) {
		Intent intent = new Intent(context, EnableAdminActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Locks the screen only when BubblyAdmin is an active device admin; otherwise it opens
	 * EnableAdminActivity instead of locking.
	 */
	public static void lockDevice(Context context) {
		ComponentName compName = new ComponentName(context, BubblyAdmin.class);
		DevicePolicyManager dpm = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm.isAdminActive(compName)) {
			dpm.lockNow();
			CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_APP_SETTINGS,
					"Double Tap", "Locked");
		} else {
			CommonUtil.enableDeviceAdmin(context);
		}
	}

	/**
	 * Does nothing when the admin is not active.
	 */
	public static void disableDeviceAdmin(Context context) {
		ComponentName compName = new ComponentName(context, BubblyAdmin.class);
		DevicePolicyManager dpm = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm.isAdminActive(compName)) {
			dpm.removeActiveAdmin(compName);
		}
	}

	/**
	 * Returns pixels: the measured bar height, or the theme's actionBarSize before the bar is laid
	 * out.
	 */
	public static int getActionBarHeight(ActionBar bar, Context context) {
		int actionBarHeight = bar.getHeight();
		if (actionBarHeight == 0) {
			TypedValue tv = new TypedValue();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
					actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context
							.getResources().getDisplayMetrics());
				}
			}
		}

		return actionBarHeight;
	}

	/**
	 * The action code travels in the "actionType" extra, for example
	 * Constants.ACTION_STOP_FOREGROUND as returned by getStopAction.
	 */
	public static Intent getProxyIntent(Context context, int actionType) {
		Intent proxyIntent = new Intent(context, ProxyService.class);
		proxyIntent.putExtra("actionType", actionType);
		return proxyIntent;
	}

	/**
	 * ACTION_CLOSE_SYSTEM_DIALOGS asks the system to collapse the notification shade and other
	 * system dialogs.
	 */
	public static void closeStatusBar(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * The screen name is set on the shared Tracker, so it stays attached to later hits sent
	 * through that Tracker.
	 */
	public static void sendScreenHit(Context context, String screenName) {
		Tracker t = InMemoryContainer.getInstance(context).getTracker();
		t.setScreenName(screenName);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void sendTrackerEvent(Context context, String category, String action,
			String label) {
		Tracker t = InMemoryContainer.getInstance(context).getTracker();
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
				.setLabel(label).build());
	}

	/**
	 * Looks a resource up by name and type folder, such as Constants.DRAWABLE, in this app's
	 * package; getIdentifier returns 0 when none exists.
	 */
	public static int getBubbleTypeIconResource(Context context, String resourceName,
			String folder) {
		return context.getResources().getIdentifier(resourceName, folder,
				context.getPackageName());
	}

	/**
	 * Drops the first PKG_PREFIX_LENGTH characters plus one separator, so "abcd.example" becomes
	 * "example"; null passes through as null.
	 */
	public static String packagePrefixRemover(String pkg) {
		return pkg != null ? pkg.substring(Constants.PKG_PREFIX_LENGTH + 1) : null;
	}

	public static boolean isDeviceAdminEnabled(Context context) {
		boolean status = false;
		ComponentName compName = new ComponentName(context, BubblyAdmin.class);
		DevicePolicyManager dpm = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		status = dpm.isAdminActive(compName);

		return status;
	}

	/**
	 * True without checking before Lollipop; after it, true only when the usage API is reported
	 * available and a daily query over the last 1,000,000 ms (about 16.7 minutes) returns stats,
	 * which an app without usage access does not get. Either way the result is stored in
	 * ActionUtil.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean isUsageStatsPermissionGranted(Context context) {
		boolean status = true;
		if (ActionUtil.getInstance().isPostLollipop()) {
			status = false;
			if (SettingsManager.getInstance(context).isUsageAccessApiAvailable()) {
				UsageStatsManager usageStatsManager = (UsageStatsManager) context
						.getSystemService(Context.USAGE_STATS_SERVICE);
				List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(
						UsageStatsManager.INTERVAL_DAILY,
						System.currentTimeMillis() - 1000 * 1000,
						System.currentTimeMillis());
				status = !CommonUtil.isNullOrEmpty(usageStatsList);
			}
		}

		ActionUtil.getInstance().setIsAppAccessGranted(status);
		return status;
	}

	public static int getStopAction() {
		return Constants.ACTION_STOP_FOREGROUND;
	}

	/**
	 * Points at the APK's publicSourceDir; returns null, after a debug log, when the package is
	 * not installed.
	 */
	public static File getApkFile(PackageManager pm, String pkg) {
		File applicationFile = null;
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, 0);
			applicationFile = new File(applicationInfo.publicSourceDir);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Exception", "apk not found for given package name");
		}

		return applicationFile;
	}

	/**
	 * MATCH_DEFAULT_ONLY limits the match to activities declaring CATEGORY_DEFAULT, the ones an
	 * implicit startActivity can resolve.
	 */
	public static boolean isActivityFound(PackageManager pm, Intent intent) {
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return !CommonUtil.isNullOrEmpty(list);
	}

	/**
	 * Scales the base width of 12 linearly with screen width: a 720 px wide screen gives 12 ×
	 * 66.67 / 100 = 8.
	 */
	public static float getStrokeWidthBasedOnDisplay(Context context) {
		float defaultStrokeWidth = 12.00f;
		return CommonUtil.getPercentage(defaultStrokeWidth, 
				context.getResources().getDisplayMetrics().widthPixels / 10.8f); // full 12f stroke at a 1080px wide screen
	}
}
