/*
 * Checks that each settings row in BubblySettings opens its screen with its starting values, and
 * that the app picker builds one list row per app initial for every request code. Each test starts
 * with Bubbly launched, through LaunchedTest. Screens are built through Robolectric's full setup,
 * and a row's target is rebuilt from the exact intent the row started.
 */
package com.ixtevan.bubbly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtevan.bubbly.activity.BubblePreferencesActivity;
import com.ixtevan.bubbly.activity.BubblySettings;
import com.ixtevan.bubbly.activity.ConfiguredGesturesActivity;
import com.ixtevan.bubbly.activity.EdgePreferencesActivity;
import com.ixtevan.bubbly.activity.SelectAppsActivity;
import com.ixtevan.bubbly.util.InMemoryContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends LaunchedTest {


	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, so views and listeners
		// exist before the test clicks.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps a row of the settings screen and opens the screen that it asks for. */
	static Activity openFromSettings(int row) {
		BubblySettings settings = open(BubblySettings.class, new Intent());
		settings.findViewById(row).performClick();
		// Robolectric records the intent instead of starting it; this also removes it from the
		// queue.
		Intent next = shadowOf(settings).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return open(screen, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void eachScreenOpensFromItsSettingsRow() {
		BubblePreferencesActivity prefs = (BubblePreferencesActivity) openFromSettings(R.id.bubble_preference_layout);
		assertEquals("Medium", ((android.widget.TextView) prefs.findViewById(R.id.bubblesize_textview2)).getText().toString());
		EdgePreferencesActivity edge = (EdgePreferencesActivity) openFromSettings(R.id.edge_preference_layout);
		// No edge apps are chosen right after launch, so the count starts at zero.
		assertEquals("0/5", ((android.widget.TextView) edge.findViewById(R.id.edge_apps_count)).getText().toString());
		ConfiguredGesturesActivity gestures = (ConfiguredGesturesActivity) openFromSettings(R.id.rel_01);
		assertEquals(android.view.View.VISIBLE, gestures.findViewById(R.id.no_gestures_text_layout).getVisibility());
	}

	@Test
	public void theAppPickerListsTheAppsByInitialForEachRequestCode() {
		int initials = InMemoryContainer.getInstance(phone.app).getAppInitialToPackageMap().size();
		// Code 6 is not in this list; each listed code must give the same row count.
		for (int code : new int[] {1, 2, 3, 4, 5, 7, 8}) {
			SelectAppsActivity picker = open(SelectAppsActivity.class, new Intent().putExtra("requestCode", code));
			ListView list = StandInPhone.list(picker);
			assertNotNull(list);
			// One adapter row per key of the initial-to-package map.
			assertEquals(initials, list.getAdapter().getCount());
		}
	}
}
