package com.ixtevan.bubbly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtevan.bubbly.activity.BubblyLauncherActivity;
import com.ixtevan.bubbly.service.BubblyService;
import com.ixtevan.bubbly.service.ProxyService;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.DatabaseHelper;
import com.ixtevan.bubbly.util.GestureStoreUtil;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.NotificationUtil;
import com.ixtevan.bubbly.util.SettingsManager;
import com.ixtevan.bubbly.views.AppDrawerLayout;
import com.ixtevan.bubbly.views.BubbleView;
import com.ixtevan.bubbly.views.GestureView;
import com.ixtevan.bubbly.activity.ConfiguredGesturesActivity;
import com.ixtevan.bubbly.adapters.AppSelectListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The host's part under Robolectric: a stand-in phone with a few installed apps, the hardware
 * features the quick actions ask for and a usage access settings screen; it runs the services
 * that the app starts, as the system would, and registers BubblyService's binder for ProxyService.
 */
public class StandInPhone {

	/**
	 * Package and label pairs. tapApp finds apps by these labels.
	 */
	public static final String[][] APPS = {
			{"com.google.android.apps.maps", "Maps"},
			{"com.android.chrome", "Chrome"},
			{"com.example.music", "Music Player"},
			{"com.example.camera", "Camera"},
			{"com.example.calculator", "Calculator"},
			{"com.example.mail", "Mail"},
	};

	public final Application app = RuntimeEnvironment.getApplication();
	public final ShadowPackageManager packages = shadowOf(app.getPackageManager());
	public ServiceController<BubblyService> bubbly;

	public StandInPhone() {
		resetSingletons();
		for (String[] a : APPS) {
			// Red grows with label length: "Maps" gives 4 × 20 = 80, "Music Player" gives 12 × 20
			// = 240. Labels longer than 12 characters would push red past 255.
			install(a[0], a[1], Intent.CATEGORY_LAUNCHER, Color.rgb(a[1].length() * 20, 120, 200));
		}
		// Home-category app, not a launcher entry.
		install("com.example.home", "Home", Intent.CATEGORY_HOME, Color.GRAY);
		// The system draws Bubbly's own launcher icon as a bitmap, as it does the other apps' icons.
		packages.setApplicationIcon(app.getPackageName(), new BitmapDrawable(app.getResources(),
				BitmapFactory.decodeResource(app.getResources(), R.drawable.launcher_icon)));
		// Features the quick actions check for.
		for (String feature : new String[] {PackageManager.FEATURE_WIFI, PackageManager.FEATURE_BLUETOOTH,
				PackageManager.FEATURE_CAMERA_FLASH, PackageManager.FEATURE_TELEPHONY,
				PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_NFC}) {
			packages.setSystemFeature(feature, true);
		}
		// Lets the usage access intent resolve, so starting it finds a screen.
		ResolveInfo usageAccess = new ResolveInfo();
		usageAccess.activityInfo = new ActivityInfo();
		usageAccess.activityInfo.packageName = "com.android.settings";
		usageAccess.activityInfo.name = "com.android.settings.UsageAccessSettings";
		packages.addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), usageAccess);
	}

	public void install(String pkg, String label, String category, int color) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		packages.installPackage(info);
		// Each app gets one main activity, named package + ".MainActivity".
		ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		// DEFAULT is needed for implicit intents to resolve to this activity.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(main, filter);
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(color);
		packages.setApplicationIcon(pkg, new BitmapDrawable(app.getResources(), icon));
	}

	/** Taps the launcher icon, as the user does, with or without the overlay permission. */
	public BubblyLauncherActivity launch(boolean overlayAllowed) throws InterruptedException {
		// Must be set before the launcher is built, since its creation checks the permission.
		ShadowSettings.setCanDrawOverlays(overlayAllowed);
		BubblyLauncherActivity launcher = Robolectric.buildActivity(BubblyLauncherActivity.class).setup().get();
		// The launcher sets the app data up on a thread of its own: wait for it, as a person waits.
		awaitBackgroundWork();
		// Runs after the app data is ready, so the service starts with it.
		runStartedServices();
		return launcher;
	}

	/** Runs each service that the app asked to start, in order. */
	public void runStartedServices() {
		Intent intent;
		// Robolectric lists each bindService() among the started services; a bind starts no command.
		int binds = 0;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (BubblyService.class.getName().equals(intent.getComponent().getClassName())) {
				// Each ProxyService run counts one bind, and the next BubblyService entry is
				// skipped as that bind rather than started.
				if (binds > 0) {
					binds--;
					continue;
				}
				// Created once. Later start intents go to the same instance, and binds get its
				// binder.
				if (bubbly == null) {
					bubbly = Robolectric.buildService(BubblyService.class, intent).create();
					shadowOf(app).setComponentNameAndServiceForBindService(
							new ComponentName(app, BubblyService.class), bubbly.get().onBind(intent));
				}
				// Flags 0 and start id 1 on every start.
				bubbly.withIntent(intent).startCommand(0, 1);
			} else if (ProxyService.class.getName().equals(intent.getComponent().getClassName())) {
				ServiceController<ProxyService> proxy = Robolectric.buildService(ProxyService.class, intent).create();
				proxy.startCommand(0, 1);
				binds++;
				// Lets the proxy's posted work run before it is destroyed.
				idle();
				proxy.destroy();
			}
		}
		idle();
	}

	/** Lets the given time pass on the main thread, with its animations and delayed taps. */
	public static void wait(int millis) {
		// Advances the main looper's clock and runs whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** A finger's tap on a view: down, up, and the time that a tap takes to count. */
	public static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getX() + 5, view.getY() + 5, 0));
		// Up 50 ms after down, at the same point 5 pixels inside the view's position.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, view.getX() + 5, view.getY() + 5, 0));
		wait(1000);
	}

	/** Taps the app with the given label in a list of app groups: the pickers and the app drawer. */
	public static void tapApp(ListView groups, String label) {
		// Each row is a group whose second child is a grid of app cells.
		for (int row = 0; row < groups.getAdapter().getCount(); row++) {
			ViewGroup group = (ViewGroup) groups.getAdapter().getView(row, null, groups);
			GridView grid = (GridView) group.getChildAt(1);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				if (label.equals(((TextView) cell.findViewById(R.id.grid_text)).getText().toString())) {
					// Clicks the first match only. Throws AssertionError when no group lists the
					// label.
					grid.performItemClick(cell, i, 0);
					return;
				}
			}
		}
		throw new AssertionError(label + " is not listed");
	}

	/** The list of a screen that shows one, such as the app picker. */
	public static ListView list(android.app.Activity activity) {
		// The screen's root view is the content frame's first child, for example the picker's
		// LinearLayout.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof ListView) {
				return (ListView) root.getChildAt(i);
			}
		}
		// null when the root has no direct ListView child.
		return null;
	}

	/** Reads a field that the app keeps to itself. */
	public static Object field(Object owner, String name) {
		try {
			// Only fields declared on the owner's own class are found; inherited ones end in
			// AssertionError.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The bubble's window. */
	public static BubbleView bubble() {
		for (View v : windows()) {
			if (v instanceof BubbleView) {
				return (BubbleView) v;
			}
		}
		// null when no bubble window was added, as without the overlay permission.
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<View> windows() {
		// Every view added to the window manager, shown or hidden.
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
	}

	/** Grants usage access: the system then reports the given foreground times, in minutes. */
	public void grantUsageAccess(Object... packageAndMinutes) {
		UsageStatsManager usage = (UsageStatsManager) app.getSystemService(android.content.Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// Arguments alternate package and Integer minutes, for example ("com.example.music", 5)
		// gives 300000 ms. An odd count throws ArrayIndexOutOfBoundsException; other types throw
		// ClassCastException.
		for (int i = 0; i < packageAndMinutes.length; i += 2) {
			// Added under both intervals, so either kind of query finds it.
			for (int interval : new int[] {UsageStatsManager.INTERVAL_DAILY, UsageStatsManager.INTERVAL_BEST}) {
				shadowOf(usage).addUsageStats(interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
						.setPackageName((String) packageAndMinutes[i]).setFirstTimeStamp(now - 5000)
						.setLastTimeStamp(now + 1000).setLastTimeUsed(now - 1000 + i)
						.setTotalTimeInForeground((Integer) packageAndMinutes[i + 1] * 60000L).build());
			}
		}
	}

	/** Closes the app's process and taps its launcher icon again; the saved data stays. */
	public void restart() throws InterruptedException {
		shutDown();
		// Lets saves from the shut-down service finish before the singletons are cleared.
		awaitBackgroundWork();
		// Cleared so runStartedServices builds a new service.
		bubbly = null;
		resetSingletons();
		launch(true);
	}

	/** Waits for the app's own short threads, such as its saves to the database. */
	public static void awaitBackgroundWork() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only default-named threads are joined; one running in OverlayLayout is skipped. Each
			// join waits at most 10 seconds.
			if (t.getName().startsWith("Thread-") && !java.util.Arrays.toString(t.getStackTrace()).contains("OverlayLayout")) {
				t.join(10000);
			}
		}
	}

	/** Stops the service's timer, so that nothing of this phone runs on into the next test. */
	public void shutDown() {
		if (bubbly != null) {
			// null after a launch without the overlay permission.
			bubbly.destroy();
		}
	}

	/** The app's singletons keep the context of the test that made them; each test starts anew. */
	public static void resetSingletons() {
		try {
			for (Class<?> c : new Class<?>[] {InMemoryContainer.class, SettingsManager.class, DatabaseHelper.class,
					GestureStoreUtil.class, NotificationUtil.class, ActionUtil.class, GestureView.class,
					ConfiguredGesturesActivity.class, AppSelectListAdapter.class, AppDrawerLayout.class}) {
				for (Field f : c.getDeclaredFields()) {
					if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
							&& !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						// Booleans become false and everything else null. A static field of
						// another primitive type would make set throw IllegalArgumentException.
						f.set(null, f.getType() == boolean.class ? (Object) false : null);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
