/*
 * Drives the app's manifest-registered broadcast receivers on a Robolectric phone and checks what
 * they change. A package that is added or removed updates the in-memory app data, the letter
 * index, the settings lists and the saved gestures. Boot starts the launcher activity, shutdown
 * saves launch counts, and a phone state change closes an open bubble. Each test sends its
 * broadcast through the broadcast helper, which delivers it straight to the receivers and lets
 * queued work run before any assertion.
 */
package com.ixtevan.bubbly.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ixtevan.bubbly.LaunchedTest;
import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.StandInPhone;
import com.ixtevan.bubbly.activity.BubblePreferencesActivity;
import com.ixtevan.bubbly.activity.BubblyLauncherActivity;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.util.DatabaseUtil;
import com.ixtevan.bubbly.util.GestureStoreUtil;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.views.BubbleView;
import com.ixtevan.bubbly.views.GestureView;
import com.ixtevan.bubbly.views.GesturesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends LaunchedTest {


	/**
	 * Builds the intent and adds a package URI as its data only when a package is given, so system
	 * broadcasts such as boot pass null. It then calls onReceive on each matching receiver with
	 * the app context and idles, so work the receivers posted has finished before the caller
	 * asserts.
	 */
	private void broadcast(String action, String pkg) {
		Intent intent = new Intent(action);
		if (pkg != null) {
			intent.setData(Uri.parse("package:" + pkg));
		}
		// The system hands the broadcast to each receiver that the manifest registers for it.
		for (android.content.BroadcastReceiver receiver : shadowOf(phone.app).getReceiversForIntent(intent)) {
			receiver.onReceive(phone.app, intent);
		}
		StandInPhone.idle();
	}

	@Test
	public void anAddedPackageJoinsTheAppsAndARemovedOneLeavesTheListsToo() {
		InMemoryContainer memory = InMemoryContainer.getInstance(phone.app);
		phone.install("com.example.notes", "Notes", Intent.CATEGORY_LAUNCHER, Color.YELLOW);
		// Its icon is an adaptive one, as most apps' are now, and no bitmap.
		phone.packages.setApplicationIcon("com.example.notes", new AdaptiveIconDrawable(new ColorDrawable(Color.YELLOW), new ColorDrawable(Color.BLACK)));
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
		// The package's label becomes the app name, and the name's first letter keys the initial
		// map, so Notes is listed under N.
		assertEquals("Notes", memory.getAppdata().get("com.example.notes").getAppName());
		assertNotNull(memory.getAppdata().get("com.example.notes").getAppIcon());
		assertTrue(memory.getAppInitialToPackageMap().get("N").contains("com.example.notes"));

		MasterSettingsBean settings = memory.getMasterSettings();
		settings.getEdgeAppsPackageList().add("com.example.mail");
		settings.getHiddenAppsPackageList().add("com.example.mail");
		// Mail is also the swipe down app and holds a shape and an unknown gesture of the user's.
		settings.setSwipeDownApp("com.example.mail");
		settings.getConfiguredAplhabeticAppsMap().put("@", "com.example.mail");
		Gesture gesture = GesturesTest.zigzag();
		GestureStoreUtil store = GestureStoreUtil.getInstance(phone.app);
		// Two entries are saved: one named package, colon, letter and one with the bare package
		// name. The removal must clear both, leaving the user library empty.
		store.saveGesture(gesture, "com.example.mail:@");
		store.saveGesture(gesture, "com.example.mail");
		// The package leaves the package manager before the broadcast arrives, so the receiver
		// handles a removal whose app is already gone.
		phone.packages.deletePackage("com.example.mail");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail");
		assertFalse(memory.getAppdata().containsKey("com.example.mail"));
		assertFalse(memory.getAppInitialToPackageMap().get("M").contains("com.example.mail"));
		// Mail was the only entry in both the edge and the hidden lists, so both must end up
		// empty.
		assertTrue(settings.getEdgeAppsPackageList().isEmpty());
		assertTrue(settings.getHiddenAppsPackageList().isEmpty());
		assertFalse(settings.getConfiguredAplhabeticAppsMap().containsValue("com.example.mail"));
		assertTrue(store.getUserLibrary().getGestureEntries().isEmpty());

		BubblePreferencesActivity prefs = Robolectric.setupActivity(BubblePreferencesActivity.class);
		// Once its swipe down app is removed, the preferences screen must show None.
		assertEquals("None", ((TextView) prefs.findViewById(R.id.swipedown_textview2)).getText().toString());
		StandInPhone.tap(StandInPhone.bubble());
		// After the removal, the saved gesture is fed straight to the gesture pad's listener. The
		// test passes as long as that call does not throw.
		GestureView pad = (GestureView) StandInPhone.field(StandInPhone.bubble().overlayView, "gestureView");
		((GestureOverlayView.OnGesturePerformedListener) StandInPhone.field(pad, "onOverlayListener")).onGesturePerformed(pad, gesture);
	}

	@Test
	public void bootOpensTheAppAgainAndShutdownSavesItsData() throws Exception {
		broadcast(Intent.ACTION_BOOT_COMPLETED, null);
		assertEquals(BubblyLauncherActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());

		InMemoryContainer.getInstance(phone.app).updateLaunchCount("com.example.camera");
		broadcast(Intent.ACTION_SHUTDOWN, null);
		// The test waits for background work before reading the database, so the rows saved at
		// shutdown are there.
		StandInPhone.awaitBackgroundWork();
		// Only the camera row is checked: its one launch, counted before shutdown, must read back
		// as 1. Reaching the end of the loop without finding the row fails the test.
		for (AppBean saved : new DatabaseUtil(phone.app).retrieveAppDetails()) {
			if (saved.getPkgName().equals("com.example.camera")) {
				assertEquals(1, saved.getLaunchCount());
				return;
			}
		}
		throw new AssertionError("camera was not saved");
	}

	@Test
	public void aPhoneStateChangeClosesTheOpenBubble() {
		BubbleView bubble = StandInPhone.bubble();
		StandInPhone.tap(bubble);
		assertEquals(View.VISIBLE, bubble.overlayView.getVisibility());
		broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, null);
		// Services started in response to the broadcast run here only when asked, and the wait
		// gives the overlay time to finish closing.
		phone.runStartedServices();
		StandInPhone.wait(1000);
		assertEquals(View.GONE, bubble.overlayView.getVisibility());
	}
}
