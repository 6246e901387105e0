/*
 * Exercises the floating bubble through simulated touches, keys, notification actions and timer
 * runs on a Robolectric phone. Each test starts a phone, usually through start, which launches the
 * app and takes its bubble view, and the After method shuts the phone down. Touches go to the
 * bubble as MotionEvents with zero times, edge views are read off the overlay's children, and
 * nextOpened reports what the last started activity opened. The tests cover opening and closing
 * the overlay, hint placement, double tap locking, dragging onto the trash, swipe actions, edge
 * app taps, notification controls, the usage timer, the swipe detector's thresholds and the
 * drawer's grouping.
 */
package com.ixtevan.bubbly.views;

import static com.ixtevan.bubbly.StandInPhone.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixtevan.bubbly.StandInPhone;
import com.ixtevan.bubbly.activity.BubblySettings;
import com.ixtevan.bubbly.activity.EnableAdminActivity;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.receiver.BubblyAdmin;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {

	private StandInPhone phone;
	private BubbleView bubble;

	private void start() throws Exception {
		phone = new StandInPhone();
		phone.launch(true);
		bubble = StandInPhone.bubble();
	}

	@After
	public void shutDown() {
		// Every test sets phone, either in start or directly, so it is never null here.
		phone.shutDown();
	}

	private MasterSettingsBean settings() {
		return InMemoryContainer.getInstance(phone.app).getMasterSettings();
	}

	private void touch(int action, float x, float y) {
		// The down time and the event time are both 0, so all touches carry the same time; tests
		// call StandInPhone.wait wherever time must pass.
		bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private List<EdgeView> edgeViews() {
		List<EdgeView> edges = new ArrayList<>();
		// Keeps only the EdgeView children, in child order, which the tests treat as the order of
		// the edge apps.
		for (int i = 0; i < bubble.overlayView.getChildCount(); i++) {
			if (bubble.overlayView.getChildAt(i) instanceof EdgeView) {
				edges.add((EdgeView) bubble.overlayView.getChildAt(i));
			}
		}
		return edges;
	}

	private String nextOpened() {
		Intent next = shadowOf(phone.app).getNextStartedActivity();
		// Gives the started component's package when the intent names one, otherwise the intent's
		// action, and null when nothing was started.
		return next == null ? null : next.getComponent() != null ? next.getComponent().getPackageName() : next.getAction();
	}

	@Test
	public void aTapOpensTheBubbleAndASecondTapClosesIt() throws Exception {
		start();
		StandInPhone.tap(bubble);
		assertEquals(View.VISIBLE, bubble.overlayView.getVisibility());
		assertEquals(View.VISIBLE, bubble.overlayView.getGestureView().getVisibility());
		assertEquals(6, edgeViews().size());
		// The edge apps stack upward above the bubble, at the side the bubble moved to.
		assertTrue(edgeViews().get(1).getY() < edgeViews().get(0).getY());
		assertTrue(bubble.getX() > bubble.getMaxX() / 2);

		// Turning the phone keeps the edge apps' size.
		EdgeView edge = edgeViews().get(0);
		int size = edge.getHeight();
		edge.dispatchConfigurationChanged(phone.app.getResources().getConfiguration());
		edge.requestLayout();
		StandInPhone.idle();
		assertEquals(size, edge.getHeight());

		StandInPhone.tap(bubble);
		assertEquals(View.GONE, bubble.overlayView.getVisibility());

		// The back key closes the bubble, and a swipe over it follows while it still closes.
		settings().setMusicControlsOn(true);
		StandInPhone.tap(bubble);
		bubble.overlayView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		touch(MotionEvent.ACTION_DOWN, 300, 500);
		// The move is 10% of maxY, past the 6% swipe threshold, so it counts as a swipe up while
		// the overlay is closing.
		touch(MotionEvent.ACTION_MOVE, 300, 500 - bubble.maxY * 0.1f);
		touch(MotionEvent.ACTION_UP, 300, 500 - bubble.maxY * 0.1f);
		StandInPhone.wait(1000);
		assertEquals(View.GONE, bubble.overlayView.getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void aHintWithNoRoomAboveItsPointShowsBelowIt() throws Exception {
		start();
		// The first opening's hint points at a quarter of the height: in landscape, too near the top.
		StandInPhone.tap(bubble);
		for (View window : StandInPhone.windows()) {
			if (window instanceof HelpView) {
				// A y below a quarter of the overlay's height means the hint was placed under the
				// point it marks.
				assertTrue(((WindowManager.LayoutParams) window.getLayoutParams()).y > bubble.overlayView.getHeight() / 4);
				return;
			}
		}
		throw new AssertionError("no hint");
	}

	@Test
	public void aDoubleTapLocksTheDeviceOnlyWithAdminRights() throws Exception {
		start();
		// Two down and up pairs at the same spot make a double tap. With no active admin, the
		// double tap must start EnableAdminActivity.
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		StandInPhone.wait(400);
		assertEquals(EnableAdminActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());

		DevicePolicyManager dpm = (DevicePolicyManager) phone.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Once BubblyAdmin is an active admin, the same double tap must lock the device.
		shadowOf(dpm).setActiveAdmin(new ComponentName(phone.app, BubblyAdmin.class));
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		StandInPhone.wait(400);
		assertTrue(((KeyguardManager) phone.app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
	}

	@Test
	public void aLongPressThenDragMovesTheBubbleAndDroppingItOnTheTrashStopsIt() throws Exception {
		start();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Holding the touch for 800 ms makes it a long press, which shows the trash view; the move
		// and release then drop the bubble at a new spot.
		StandInPhone.wait(800);
		assertEquals(View.VISIBLE, bubble.trashView.getVisibility());
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		touch(MotionEvent.ACTION_UP, 200, 300);
		SettingsManager settings = SettingsManager.getInstance(phone.app);
		// The stored X must equal the bubble's x as a percent of maxX. The stored Y only has to
		// move away from 40.
		assertEquals(bubble.getX() / bubble.maxX * 100, settings.getBubbleXPercent(), 0.01f);
		assertNotEquals(40f, settings.getBubbleYPercent(), 0.01f);

		touch(MotionEvent.ACTION_DOWN, 200, 300);
		StandInPhone.wait(800);
		float[] trash = (float[]) field(bubble, "trashCoordinates");
		// The drop point is the trash's x plus half the bubble's width, and just past the trash's
		// y plus the bubble's height.
		float trashX = trash[0] + bubble.getWidth() / 2f;
		touch(MotionEvent.ACTION_MOVE, trashX, trash[1] + 1 + bubble.getHeight());
		StandInPhone.wait(300);
		touch(MotionEvent.ACTION_UP, trashX, trash[1] + 1 + bubble.getHeight());
		StandInPhone.wait(500);
		phone.runStartedServices();
		// Dropping the bubble on the trash must stop the foreground service, remove the bubble
		// window and mark the service inactive.
		assertTrue(shadowOf(phone.bubbly.get()).isForegroundStopped());
		assertFalse(StandInPhone.windows().contains(bubble));
		assertFalse(settings.isServiceActive());
	}

	@Test
	public void aSwipeOpensItsAppOrWithMusicPlayingSendsAMediaKey() throws Exception {
		start();
		settings().setSwipeUpApp("com.example.music");
		settings().setSwipeDownApp("1");
		InMemoryContainer.getInstance(phone.app).updateSwipeApps();
		// 10% of maxY, past the 6% threshold checked in the swipe detector test.
		int far = (int) (bubble.maxY * 0.1f);
		touch(MotionEvent.ACTION_DOWN, 300, 500);
		touch(MotionEvent.ACTION_MOVE, 300, 500 - far);
		touch(MotionEvent.ACTION_UP, 300, 500 - far);
		assertEquals("com.example.music", nextOpened());

		settings().setMusicControlsOn(true);
		shadowOf((AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		StandInPhone.wait(1000);
		touch(MotionEvent.ACTION_DOWN, 300, 500);
		touch(MotionEvent.ACTION_MOVE, 300, 500 + far);
		touch(MotionEvent.ACTION_UP, 300, 500 + far);
		List<Intent> sent = shadowOf(phone.app).getBroadcastIntents();
		// With music controls on and music active, the swipe down must send MEDIA_NEXT as the last
		// broadcast, and WiFi must still be on afterwards.
		KeyEvent key = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.getKeyCode());
		assertTrue(((WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
	}

	@Test
	public void edgeAppsActAndCloseTheBubbleExceptTheFlashlight() throws Exception {
		start();
		settings().getEdgeAppsPackageList().addAll(Arrays.asList("com.example.mail", "6", "17"));
		settings().setEdgeConfigured(true);
		// The three pinned entries become the first three edge views, in list order.
		InMemoryContainer.getInstance(phone.app).updateEdgeApps();
		StandInPhone.tap(bubble);

		tapEdge(0);
		assertEquals("com.example.mail", nextOpened());
		phone.runStartedServices();
		StandInPhone.wait(1000);
		assertEquals(View.GONE, bubble.overlayView.getVisibility());

		StandInPhone.tap(bubble);
		// The icon's centre pixel, sampled before and after the tap, shows whether the edge view
		// redrew its icon for the new sync state.
		int before = center((Bitmap) field(edgeViews().get(1), "icon"));
		boolean sync = android.content.ContentResolver.getMasterSyncAutomatically();
		tapEdge(1);
		assertEquals(!sync, android.content.ContentResolver.getMasterSyncAutomatically());
		assertNotEquals(before, center((Bitmap) field(edgeViews().get(1), "icon")));
		phone.runStartedServices();
		StandInPhone.wait(1000);
		assertEquals(View.GONE, bubble.overlayView.getVisibility());

		StandInPhone.tap(bubble);
		tapEdge(2);
		assertEquals("Flashlight turned on", ShadowToast.getTextOfLatestToast());
		phone.runStartedServices();
		StandInPhone.wait(1000);
		// The flashlight edge leaves the overlay open, so a second tap on it turns the flashlight
		// off.
		assertEquals(View.VISIBLE, bubble.overlayView.getVisibility());
		tapEdge(2);
		assertEquals("Flashlight turned off", ShadowToast.getTextOfLatestToast());
	}

	private static int center(Bitmap icon) {
		// Integer division picks the middle pixel, for example (24, 24) for a 48 by 48 icon.
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	private void tapEdge(int index) {
		// A down at time 0 and an up at time 10, both at (1, 1) inside the edge view, make a short
		// tap; the 200 ms wait lets its action run.
		EdgeView edge = edgeViews().get(index);
		edge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		edge.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		StandInPhone.wait(200);
	}

	@Test
	public void theNotificationHidesShowsClosesAndOpensSettings() throws Exception {
		start();
		Notification n = shadowOf(phone.bubbly.get()).getLastForegroundNotification();
		// The sends show the layout: action 1 opens BubblySettings and action 0 closes the app.
		n.actions[1].actionIntent.send();
		assertEquals(BubblySettings.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
		// Close while the first launch's hint still shows: no window of the app stays.
		assertTrue(StandInPhone.windows().stream().anyMatch(window -> window instanceof HelpView));
		n.actions[0].actionIntent.send();
		phone.runStartedServices();
		assertTrue(shadowOf(phone.bubbly.get()).isForegroundStopped());
		StandInPhone.wait(1000);
		// After closing, no window whose class lies in the app's package may remain. The failing
		// window's class name serves as the assertion message.
		for (View window : StandInPhone.windows()) {
			assertFalse(window.getClass().getName(), window.getClass().getName().startsWith("com.ixtevan.bubbly"));
		}

		phone.restart();
		bubble = StandInPhone.bubble();
		n = shadowOf(phone.bubbly.get()).getLastForegroundNotification();
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each send of the content intent flips the bubble's visibility and rewrites the
		// notification text to offer the opposite.
		n.contentIntent.send();
		phone.runStartedServices();
		assertEquals(View.GONE, bubble.getVisibility());
		assertEquals("Tap to Show. Expand for more options.",
				shadowOf(nm).getNotification(45).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		n.contentIntent.send();
		phone.runStartedServices();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("Tap to Hide. Expand for more options.",
				shadowOf(nm).getNotification(45).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void theTimerHidesTheBubbleOverHiddenAppsAndRanksTheMostUsed() throws Exception {
		phone = new StandInPhone();
		// Usage is given as pairs of package and amount. Calculator's 40 must outrank camera's 25
		// among the edge apps the timer computes.
		phone.grantUsageAccess("com.example.calculator", 40, "com.example.camera", 25);
		phone.launch(true);
		bubble = StandInPhone.bubble();
		settings().getHiddenAppsPackageList().add("com.example.camera");
		// The service's TimerTask is run by hand, so each check happens exactly when the test
		// wants it.
		TimerTask timer = (TimerTask) field(phone.bubbly.get(), "asyncTask");
		timer.run();
		StandInPhone.idle();
		// Once camera is on the hidden list, the timer must hide the bubble.
		assertEquals(View.GONE, bubble.getVisibility());
		List<AppBean> edges = InMemoryContainer.getInstance(phone.app).getEdgeApps();
		assertEquals("com.example.calculator", edges.get(0).getPkgName());
		assertEquals("com.example.camera", edges.get(1).getPkgName());

		// New usage for mail, which is not on the hidden list, must bring the bubble back.
		phone.grantUsageAccess("com.example.mail", 1);
		timer.run();
		StandInPhone.idle();
		assertEquals(View.VISIBLE, bubble.getVisibility());

		// Closed after the timer's check was posted and before it ran.
		timer.run();
		phone.bubbly.get().stopForegroundService();
		StandInPhone.idle();
		// The check that is already posted must not put the bubble window back after the service
		// has stopped.
		assertFalse(StandInPhone.windows().contains(bubble));
	}

	@Test
	public void theSwipeDetectorPrefersVerticalSwipesPastSixPercent() throws Exception {
		start();
		// 6% of maxY, truncated to an int; a move must go past this value to count as a swipe.
		int threshold = (int) (bubble.maxY * 6 / 100);
		// Each case holds dx, dy and the expected result: 2 for down, 1 for up, 4 for right, 3 for
		// left and 0 for none. Past the threshold on both axes, as in (2t, t+1), the result is 2,
		// and exactly t on both axes gives 0.
		int[][] cases = {{0, threshold + 1, 2}, {0, -threshold - 1, 1}, {threshold + 1, 0, 4}, {-threshold - 1, 0, 3},
				{threshold * 2, threshold + 1, 2}, {threshold, threshold, 0}};
		for (int[] c : cases) {
			assertEquals(c[2], bubble.swipeDetector(100, 100, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + c[0], 100 + c[1], 0)));
		}
	}

	@Test
	public void theDrawerGroupsEightAppsFourActionsAndTheRest() throws Exception {
		start();
		List<AppBean> matched = new ArrayList<>();
		// Ten plain apps go in first and five actions after them.
		for (int i = 0; i < 10; i++) {
			AppBean app = new AppBean();
			app.setCustomId(ActionUtil.OPEN_APP);
			app.setPkgName("app" + i);
			matched.add(app);
		}
		for (String action : new String[] {"1", "2", "3", "4", "6"}) {
			matched.add(ActionUtil.getInstance().createAppBean(action, phone.app));
		}
		AppDrawerLayout drawer = new AppDrawerLayout(phone.app, bubble.overlayView);
		drawer.computeView(matched);
		@SuppressWarnings("unchecked")
		Map<String, Set<String>> groups = (Map<String, Set<String>>) field(drawer, "map");
		// The key order is asserted, so the map must keep its insertion order.
		assertEquals(Arrays.asList("Frequently Used Apps", "Actions", "Other Apps"), new ArrayList<>(groups.keySet()));
		assertEquals(8, groups.get("Frequently Used Apps").size());
		assertEquals(Arrays.asList("1", "2", "3", "4"), new ArrayList<>(groups.get("Actions")));
		// The first eight apps fill Frequently Used Apps and the first four actions fill Actions,
		// which leaves app8, app9 and action 6 for Other Apps.
		assertEquals(Arrays.asList("app8", "app9", "6"), new ArrayList<>(groups.get("Other Apps")));
	}
}
