package com.ixtevan.bubbly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import android.view.View;

import com.ixtevan.bubbly.activity.BubblyLauncherActivity;
import com.ixtevan.bubbly.service.BubblyService;
import com.ixtevan.bubbly.service.ProxyService;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.DatabaseHelper;
import com.ixtevan.bubbly.util.GestureStoreUtil;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.NotificationUtil;
import com.ixtevan.bubbly.util.SettingsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

/**
 * The host's part under Robolectric: a stand-in phone with a few installed apps, the hardware
 * features the quick actions ask for and a usage access settings screen; it runs the services
 * that the app starts, as the system would, and registers BubblyService's binder for ProxyService.
 */
public class StandInPhone {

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
			install(a[0], a[1], Intent.CATEGORY_LAUNCHER, Color.rgb(a[1].length() * 20, 120, 200));
		}
		install("com.example.home", "Home", Intent.CATEGORY_HOME, Color.GRAY);
		// The system draws Bubbly's own launcher icon as a bitmap, as it does the other apps' icons.
		packages.setApplicationIcon(app.getPackageName(), new BitmapDrawable(app.getResources(),
				BitmapFactory.decodeResource(app.getResources(), R.drawable.launcher_icon)));
		for (String feature : new String[] {PackageManager.FEATURE_WIFI, PackageManager.FEATURE_BLUETOOTH,
				PackageManager.FEATURE_CAMERA_FLASH, PackageManager.FEATURE_TELEPHONY,
				PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_NFC}) {
			packages.setSystemFeature(feature, true);
		}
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
		ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(main, filter);
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(color);
		packages.setApplicationIcon(pkg, new BitmapDrawable(app.getResources(), icon));
	}

	/** Taps the launcher icon, as the user does, with or without the overlay permission. */
	public BubblyLauncherActivity launch(boolean overlayAllowed) throws InterruptedException {
		ShadowSettings.setCanDrawOverlays(overlayAllowed);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		BubblyLauncherActivity launcher = Robolectric.buildActivity(BubblyLauncherActivity.class).setup().get();
		// The launcher sets the app data up on a thread of its own: wait for it, as a person waits.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(20000);
			}
		}
		runStartedServices();
		return launcher;
	}

	/** Runs each service that the app asked to start, in order. */
	public void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (BubblyService.class.getName().equals(intent.getComponent().getClassName())) {
				if (bubbly == null) {
					bubbly = Robolectric.buildService(BubblyService.class, intent).create();
					shadowOf(app).setComponentNameAndServiceForBindService(
							new ComponentName(app, BubblyService.class), bubbly.get().onBind(intent));
				}
				bubbly.withIntent(intent).startCommand(0, 1);
			} else if (ProxyService.class.getName().equals(intent.getComponent().getClassName())) {
				ServiceController<ProxyService> proxy = Robolectric.buildService(ProxyService.class, intent).create();
				proxy.startCommand(0, 1);
				idle();
				proxy.destroy();
			}
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
	}

	/** Stops the service's timer, so that nothing of this phone runs on into the next test. */
	public void shutDown() {
		if (bubbly != null) {
			bubbly.destroy();
		}
	}

	/** The app's singletons keep the context of the test that made them; each test starts anew. */
	public static void resetSingletons() {
		try {
			for (Class<?> c : new Class<?>[] {InMemoryContainer.class, SettingsManager.class,
					DatabaseHelper.class, GestureStoreUtil.class, NotificationUtil.class, ActionUtil.class}) {
				for (Field f : c.getDeclaredFields()) {
					if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
							&& !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
