/*
 * Drives the settings screens on a launched Bubbly and reads the outcome from the master settings
 * bean, the container's swipe and edge apps, and the bubble window. A screen's request for the
 * picker is rebuilt from its recorded intent, apps are tapped by label, and the return to the
 * screen is replayed with receiveResult. Persistence is checked with phone.restart, which resets
 * the singletons and launches again over the saved data. Dialog choices are made by position in
 * the latest alert dialog.
 */
package com.ixtevan.bubbly.activity;

import static com.ixtevan.bubbly.StandInPhone.tapApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.LaunchedTest;
import com.ixtevan.bubbly.StandInPhone;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.receiver.BubblyAdmin;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.views.BubbleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends LaunchedTest {


	private MasterSettingsBean settings() {
		// Fetched on each call: restart resets the singletons, so a bean kept from before it would
		// be stale.
		return InMemoryContainer.getInstance(phone.app).getMasterSettings();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens the picker that a screen asked for, checks its request code and taps the given apps in it. */
	private SelectAppsActivity pick(Activity from, int requestCode, String... labels) {
		// Consumes the plain started intent; the for-result copy stays for the later receiveResult
		// calls.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(requestCode, intent.getIntExtra("requestCode", 0));
		// Built with the screen's own intent, so the picker's adapter receives the requestCode the
		// screen sent.
		SelectAppsActivity picker = Robolectric.buildActivity(SelectAppsActivity.class, intent).setup().get();
		for (String label : labels) {
			// Labels are tapped in order, and a label given twice is tapped twice.
			tapApp(StandInPhone.list(picker), label);
		}
		return picker;
	}

	/** Taps a choice in the dialog that a row opened. */
	private static void choose(int position) {
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Only the position is used here, so no row view is passed.
		list.performItemClick(null, position, 0);
	}

	@Test
	public void swipeAppsArePickedShownAndReachTheBubble() throws Exception {
		// The controller is kept so the test can drive onPause, after which the swipe apps are
		// read from the container.
		ActivityController<BubblePreferencesActivity> screen = Robolectric.buildActivity(BubblePreferencesActivity.class).setup();
		BubblePreferencesActivity prefs = screen.get();
		int[] rows = {R.id.swipeup_rel_layout, R.id.swipedown_rel_layout, R.id.swipeside_rel_layout};
		int[] labels = {R.id.swipeup_textview2, R.id.swipedown_textview2, R.id.swipeside_textview2};
		// The third choice is an action, not an installed package; below its entry reads the
		// package name "1".
		String[] apps = {"Maps", "Chrome", "WiFi Toggle"};
		for (int i = 0; i < 3; i++) {
			prefs.findViewById(rows[i]).performClick();
			// Request codes follow the rows: i = 0, 1, 2 gives codes 1, 2 and 3 for up, down and
			// side.
			SelectAppsActivity picker = pick(prefs, i + 1, apps[i]);
			assertTrue(picker.isFinishing());
			// Robolectric keeps started-for-result intents apart from the plain queue, so this
			// finds the picker intent that pick already consumed; a cancelled result with no data
			// must still refresh the label.
			shadowOf(prefs).receiveResult(shadowOf(prefs).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
			assertEquals(apps[i], text(prefs, labels[i]));
		}
		screen.pause();
		assertEquals("com.google.android.apps.maps", InMemoryContainer.getInstance(phone.app).getSwipeApps().get(1).getPkgName());
		// Key 1 holds the up-swipe app (Maps) and key 4 the side-swipe app (WiFi Toggle).
		assertEquals("1", InMemoryContainer.getInstance(phone.app).getSwipeApps().get(4).getPkgName());

		// Swipes off: the rows hide, the pickers stay shut and the bubble has no swipe apps.
		prefs.findViewById(R.id.enable_swipe_layout).performClick();
		assertEquals(View.GONE, prefs.findViewById(R.id.all_swipe_layouts).getVisibility());
		prefs.findViewById(R.id.swipeup_rel_layout).performClick();
		// Nothing is started by a click on the hidden row.
		assertNull(shadowOf(prefs).getNextStartedActivity());
		screen.pause();
		assertTrue(InMemoryContainer.getInstance(phone.app).getSwipeApps().isEmpty());

		phone.restart();
		// After a restart the switch stays off, yet the down-swipe choice is still stored.
		assertFalse(settings().isSwipeGesturesOn());
		assertEquals("com.android.chrome", settings().getSwipeDownApp());
	}

	@Test
	public void hiddenAppsAreTickedOnlyWithUsageAccess() {
		BubblePreferencesActivity prefs = Robolectric.buildActivity(BubblePreferencesActivity.class).setup().get();
		prefs.findViewById(R.id.hide_bubble_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Without usage access the row shows this dialog instead of a picker.
		assertEquals("Grant Usage Access", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work before the started activity is read.
		StandInPhone.idle();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(prefs).getNextStartedActivity().getAction());

		// Music Player is reported as used for 5 minutes.
		phone.grantUsageAccess("com.example.music", 5);
		prefs.findViewById(R.id.hide_bubble_layout).performClick();
		// Music Player is tapped twice, once in and once out, and Mail once, so only Mail stays
		// hidden.
		pick(prefs, 4, "Music Player", "Mail", "Music Player");
		assertEquals(List.of("com.example.mail"), settings().getHiddenAppsPackageList());
	}

	@Test
	public void chosenEdgeAppsAndLeftHandedReachTheOpenedBubble() throws Exception {
		EdgePreferencesActivity edge = Robolectric.buildActivity(EdgePreferencesActivity.class).setup().get();
		edge.findViewById(R.id.edge_apps_layout).performClick();
		// Four picks leave the picker open with the count at "4/5".
		SelectAppsActivity picker = pick(edge, 5, "Mail", "Camera", "Calculator", "Chrome");
		// The count TextView is the first child of the layout that holds the list.
		assertEquals("4/5", ((TextView) ((android.view.ViewGroup) StandInPhone.list(picker).getParent()).getChildAt(0)).getText().toString());
		assertFalse(picker.isFinishing());
		// The fifth pick, an action, reaches the limit, and only then does the picker finish.
		tapApp(StandInPhone.list(picker), "WiFi Toggle");
		assertTrue(picker.isFinishing());
		shadowOf(edge).receiveResult(shadowOf(edge).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Replaying the return runs onActivityResult, which redraws the count.
		assertEquals("5/5", text(edge, R.id.edge_apps_count));

		edge.findViewById(R.id.left_handed_layout).performClick();
		// The row click went through the switch's listener to the bean.
		assertTrue(settings().isLeftHanded());

		BubbleView bubble = StandInPhone.bubble();
		// Tapping the bubble opens it; the edge apps list is read afterwards.
		StandInPhone.tap(bubble);
		List<String> shown = new ArrayList<>();
		for (AppBean app : InMemoryContainer.getInstance(phone.app).getEdgeApps()) {
			shown.add(app.getPkgName());
		}
		// The four chosen packages come first in tap order, followed by "1" (WiFi Toggle) and
		// "21".
		assertEquals(List.of("com.example.mail", "com.example.camera", "com.example.calculator", "com.android.chrome", "1", "21"), shown);
		// Left handed puts the opened bubble within the left tenth of its maximum X.
		assertTrue(bubble.getX() < bubble.getMaxX() / 10);
	}

	@Test
	public void sizeTypeAndTransparencyAreStoredShownAndRedrawTheBubble() throws Exception {
		// Read once: the same window is checked after every change.
		BubbleView bubble = StandInPhone.bubble();
		int[] sizes = {1, 2, 4, 6};
		// Index i is both the dialog position and the row of these tables; position 2, for
		// example, gives size 4, alpha 0.5, "Small" and "Frost".
		float[] alphas = {1f, 0.7f, 0.5f, 0.3f};
		String[] sizeNames = {"Large", "Medium", "Small", "Atom"};
		String[] alphaNames = {"Solid", "Translucent", "Frost", "Glass"};
		for (int i = 0; i < 4; i++) {
			BubblePreferencesActivity prefs = Robolectric.buildActivity(BubblePreferencesActivity.class).setup().get();
			prefs.findViewById(R.id.bubble_size_layout).performClick();
			choose(i);
			prefs.findViewById(R.id.bubble_transparency_layout).performClick();
			choose(i);
			assertEquals(sizes[i], settings().getBubbleSize());
			assertEquals(alphas[i], settings().getBubbleTransparency(), 0f);
			assertEquals(sizeNames[i], text(prefs, R.id.bubblesize_textview2));
			// Runs the services the change asked to start, so the bubble applies the new alpha.
			phone.runStartedServices();
			assertEquals(alphas[i], bubble.getAlpha(), 0f);
			// The stored values read back as the same names when the screen opens again.
			BubblePreferencesActivity reopened = Robolectric.buildActivity(BubblePreferencesActivity.class).setup().get();
			assertEquals(sizeNames[i], text(reopened, R.id.bubblesize_textview2));
			assertEquals(alphaNames[i], text(reopened, R.id.bubble_transparency_textview2));
		}
		BubblePreferencesActivity prefs = Robolectric.buildActivity(BubblePreferencesActivity.class).setup().get();
		prefs.findViewById(R.id.bubble_type_controls_layout).performClick();
		choose(2);
		// Position 2 in the type dialog is the basketball type.
		assertEquals("basketball", settings().getBubbleTypeResource());
		assertEquals("Basketball", text(prefs, R.id.bubbletype_textview2));
		phone.runStartedServices();
		assertEquals(R.drawable.basketball, StandInPhone.field(bubble, "bubbleImgResource"));
		// The loop ends on size 6, and shrinkVal reads 1/6.
		assertEquals(1f / 6, (Float) StandInPhone.field(bubble, "shrinkVal"), 0f);

		phone.restart();
		// Both the last size and the type survive the restart.
		assertEquals(6, settings().getBubbleSize());
		assertEquals("Basketball", settings().getBubbleType());
	}

	@Test
	public void musicAndFullScreenSwitchesFlipFromTheRowAndTheSwitch() {
		BubblePreferencesActivity prefs = Robolectric.buildActivity(BubblePreferencesActivity.class).setup().get();
		prefs.findViewById(R.id.music_controls_layout).performClick();
		// Music controls start off and full-screen hiding starts on; each row click flips one, and
		// the switch click flips it back.
		assertTrue(settings().isMusicControlsOn());
		prefs.findViewById(R.id.music_controls_toggle).performClick();
		assertFalse(settings().isMusicControlsOn());
		prefs.findViewById(R.id.hide_bubble_onfullscreen_layout).performClick();
		assertFalse(settings().isHideOnFullScreenEnabled());
		prefs.findViewById(R.id.hide_on_fullscreen_toggle_button).performClick();
		assertTrue(settings().isHideOnFullScreenEnabled());
	}

	@Test
	public void deviceAdminSwitchAsksForAndRemovesAdminRights() {
		BubblySettings screen = Robolectric.buildActivity(BubblySettings.class).setup().get();
		// With no admin active, this row starts EnableAdminActivity.
		screen.findViewById(R.id.rel_05).performClick();
		Intent ask = shadowOf(screen).getNextStartedActivity();
		assertEquals(EnableAdminActivity.class.getName(), ask.getComponent().getClassName());
		EnableAdminActivity enable = Robolectric.buildActivity(EnableAdminActivity.class, ask).setup().get();
		// EnableAdminActivity's request to the system, read from the for-result queue.
		Intent system = shadowOf(enable).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, system.getAction());
		ComponentName admin = system.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
		assertEquals(BubblyAdmin.class.getName(), admin.getClassName());
		DevicePolicyManager dpm = (DevicePolicyManager) phone.app.getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);
		// Marks the admin active, as if the user had agreed, before the answer is returned.
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(enable).receiveResult(system, Activity.RESULT_OK, null);
		// Any answer finishes the activity.
		assertTrue(enable.isFinishing());

		// With the admin active, the same row removes the admin rights.
		screen.findViewById(R.id.rel_05).performClick();
		assertFalse(dpm.isAdminActive(admin));
	}

	@Test
	public void settingsRowsSendTheirIntents() {
		BubblySettings screen = Robolectric.buildActivity(BubblySettings.class).setup().get();
		screen.findViewById(R.id.grant_usage_access_layout).performClick();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		screen.findViewById(R.id.check_for_update_layout).performClick();
		// Checking for updates starts an animation on the icon.
		assertNotNull(screen.findViewById(R.id.check_update_icon).getAnimation());

		// Each row's label and the data string or action its intent must carry.
		String[][] rows = {{"Rate Bubbly", "market://details?id=com.ixtevan.bubbly"}, {"Send feedback", Intent.ACTION_SEND},
				{"Connect with us", "fb://page/100000000000001"}, {"More apps by us", "market://search?q=pub:Example+Dev"},
				{"Share Bubbly", Intent.ACTION_CHOOSER}};
		for (String[] row : rows) {
			ArrayList<View> found = new ArrayList<>();
			screen.getWindow().getDecorView().findViewsWithText(found, row[0], View.FIND_VIEWS_WITH_TEXT);
			found.get(0).performClick();
			Intent sent = shadowOf(screen).getNextStartedActivity();
			// The data string is compared when the intent has data, otherwise the action.
			assertEquals(row[1], sent.getData() != null ? sent.getData().toString() : sent.getAction());
		}
		// Tapping these rows also sets the rated, recommended and connected flags.
		assertTrue(settings().isBubblyRated() && settings().isRecommendedStatus() && settings().isConnectedInFB());
	}
}
