/*
 * Drives the bubble's gesture pad under Robolectric. Each test launches a StandInPhone, taps the
 * bubble and takes the pad. It then hands synthetic gestures straight to the pad's overlay
 * listener and checks which view shows, which package starts next, and what lands in the letter
 * map or the user gesture library. Strokes are alphabet gestures reshaped like a hand drawing, or
 * a zigzag and a spiral meant to match nothing.
 */
package com.ixtevan.bubbly.views;

import static com.ixtevan.bubbly.StandInPhone.tapApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.StandInPhone;
import com.ixtevan.bubbly.activity.ConfiguredGesturesActivity;
import com.ixtevan.bubbly.activity.SelectAppsActivity;
import com.ixtevan.bubbly.util.GestureStoreUtil;
import com.ixtevan.bubbly.util.InMemoryContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GesturesTest {

	private StandInPhone phone;
	private BubbleView bubble;
	private GestureView pad;

	@Before
	public void openTheBubble() throws Exception {
		phone = new StandInPhone();
		phone.launch(true);
		bubble = StandInPhone.bubble();
		StandInPhone.tap(bubble);
		pad = (GestureView) bubble.overlayView.getGestureView();
	}

	@After
	public void shutDown() {
		phone.shutDown();
	}

	/** Each drawing shakes a little differently, as no hand draws a stroke twice the same. */
	private static int drawings;

	/** The alphabet's own stroke for a key, drawn as a person would: smaller, elsewhere, a little shaky. */
	static Gesture drawn(String key) {
		// Static and never reset, so the wobble keeps changing across tests as well as across
		// calls.
		drawings++;
		// Copies only the first stroke of the first stored gesture for the key; points holds x,y
		// pairs one after another.
		float[] pts = GestureStoreUtil.getInstance(null).getAlphabetLibrary().getGestures(key).get(0).getStrokes().get(0).points;
		ArrayList<GesturePoint> points = new ArrayList<>();
		for (int i = 0; i < pts.length; i += 2) {
			// Wobble of at most 6 either way; for i = 0 on the first drawing it is sin(1) * 6,
			// about 5.05.
			double shake = Math.sin(i * 0.3 + drawings) * 6;
			// Shrinks x to 0.7 and y to 0.8, shifts the stroke and pushes x and y opposite ways by
			// the wobble: (100, 200) with no wobble lands at (100, 210). Times step 16 per point,
			// as i steps by 2.
			points.add(new GesturePoint((float) (pts[i] * 0.7 + 30 + shake), (float) (pts[i + 1] * 0.8 + 50 - shake), i * 8));
		}
		return stroke(points);
	}

	private static Gesture stroke(ArrayList<GesturePoint> points) {
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}

	/** A zigzag: no letter and no shape. */
	public static Gesture zigzag() {
		drawings++;
		ArrayList<GesturePoint> points = new ArrayList<>();
		for (int i = 0; i < 140; i++) {
			// Counts 0 to 20 and back every 40 points, times 15, so x swings between 0 and 300: i
			// = 5 gives 75, and i = 25 gives (20 - 5) * 15 = 225.
			float across = (i % 40 < 20 ? i % 20 : 20 - i % 20) * 15;
			points.add(new GesturePoint(across + (float) Math.sin(i + drawings) * 3, i * 2.5f, i * 10));
		}
		return stroke(points);
	}

	/** A spiral: no letter and no shape either. */
	static Gesture spiral() {
		drawings++;
		ArrayList<GesturePoint> points = new ArrayList<>();
		for (int i = 0; i < 200; i++) {
			// Radius grows 0.9 per point from 20 to about 199; 200 steps of 0.06 radians turn
			// almost twice.
			double r = 20 + 0.9 * i + Math.sin(i + drawings);
			points.add(new GesturePoint((float) (r * Math.cos(i * 0.06)), (float) (r * Math.sin(i * 0.06)), i * 10));
		}
		return stroke(points);
	}

	private void draw(Gesture gesture) {
		pad.onOverlayListener.onGesturePerformed(pad, gesture);
		StandInPhone.wait(1000);
	}

	private AppDrawerLayout drawer() {
		// Returns the first AppDrawerLayout among the overlay's children, or null when there is
		// none, in which case the callers fail with a NullPointerException.
		for (int i = 0; i < bubble.overlayView.getChildCount(); i++) {
			if (bubble.overlayView.getChildAt(i) instanceof AppDrawerLayout) {
				return (AppDrawerLayout) bubble.overlayView.getChildAt(i);
			}
		}
		return null;
	}

	private String nextOpenedPackage() {
		// Robolectric removes the intent it returns, so each call checks the next start; gives
		// null when nothing more was started.
		Intent next = shadowOf(phone.app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getPackageName();
	}

	/** Opens the picker that the app asked for and taps an app in it. */
	private void pickInPicker(int requestCode, String label) {
		// Consumes the picker's intent from the queue, so this must come before any
		// nextOpenedPackage call for the same step.
		Intent intent = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(SelectAppsActivity.class.getName(), intent.getComponent().getClassName());
		// The picker is told who asked: 7 from the configure panel's button, 8 from the drawer's
		// show-more row; a missing extra reads as 0 and fails.
		assertEquals(requestCode, intent.getIntExtra("requestCode", 0));
		SelectAppsActivity picker = Robolectric.buildActivity(SelectAppsActivity.class, intent).setup().get();
		tapApp(StandInPhone.list(picker), label);
		assertTrue(picker.isFinishing());
		phone.runStartedServices();
	}

	/** Draws a gesture that the configure panel answers, and pins it to an app through the picker. */
	private void configure(Gesture gesture, String label) {
		draw(gesture);
		assertEquals(View.VISIBLE, bubble.overlayView.getConfigureView().getVisibility());
		bubble.overlayView.getConfigureView().findViewById(R.id.posButton).performClick();
		pickInPicker(7, label);
	}

	private Map<String, String> letterMap() {
		return InMemoryContainer.getInstance(phone.app).getMasterSettings().getConfiguredAplhabeticAppsMap();
	}

	@Test
	public void aLetterOpensTheDrawerOfMatchingAppsAndAnIconOpensItsApp() {
		draw(drawn("m"));
		assertEquals(View.VISIBLE, drawer().getVisibility());
		ListView groups = drawer().listview;
		// The first row of the drawer's list is the frequently used group, whose grid holds three
		// apps.
		assertEquals("Frequently Used Apps", ((android.widget.TextView) groups.getAdapter().getView(0, null, groups)
				.findViewById(R.id.matchedheadertext)).getText().toString());
		assertEquals(3, ((GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.matched_apps_gridView)).getAdapter().getCount());

		tapApp(groups, "Maps");
		assertEquals("com.google.android.apps.maps", nextOpenedPackage());
		phone.runStartedServices();
		StandInPhone.wait(1000);
		assertEquals(View.GONE, bubble.overlayView.getVisibility());
	}

	@Test
	public void aLetterPinnedInTheDrawerOpensItsAppStraightAway() {
		draw(drawn("m"));
		drawer().pinView.performClick();
		tapApp(drawer().listview, "Mail");
		assertEquals("com.example.mail", letterMap().get("m"));

		draw(drawn("m"));
		assertEquals("com.example.mail", nextOpenedPackage());
		assertEquals(View.GONE, drawer().getVisibility());
	}

	@Test
	public void showMoreAppsPinsTheLetterFromThePicker() {
		draw(drawn("c"));
		drawer().pinView.performClick();
		drawer().findViewById(R.id.show_more_layout).performClick();
		pickInPicker(8, "Maps");
		assertEquals("com.google.android.apps.maps", letterMap().get("c"));

		StandInPhone.tap(bubble);
		// The overlay was reopened, so the pad is taken from it again.
		pad = (GestureView) bubble.overlayView.getGestureView();
		draw(drawn("c"));
		assertEquals("com.google.android.apps.maps", nextOpenedPackage());
	}

	@Test
	public void aShapeOrAnUnmatchedLetterIsPinnedThroughTheConfigurePanel() {
		configure(drawn("@"), "Calculator");
		assertEquals("com.example.calculator", letterMap().get("@"));
		draw(drawn("@"));
		assertEquals("com.example.calculator", nextOpenedPackage());

		configure(drawn("z"), "Camera");
		// A letter pinned from the configure panel stays out of the letter map, yet drawing it
		// still starts the app.
		assertFalse(letterMap().containsKey("z"));
		draw(drawn("z"));
		assertEquals("com.example.camera", nextOpenedPackage());
	}

	@Test
	public void anUnknownGestureIsStoredUnderTheAppAlone() {
		configure(zigzag(), "Chrome");
		draw(zigzag());
		assertEquals("com.android.chrome", nextOpenedPackage());

		// After a shape was drawn, an unknown gesture is still stored under the app alone.
		draw(drawn("!"));
		// The unpinned shape drawn before must not be pinned by this configure; only the app's
		// package becomes a user library entry.
		configure(spiral(), "Camera");
		assertFalse(letterMap().containsKey("!"));
		assertTrue(GestureStoreUtil.getInstance(phone.app).getUserLibrary().getGestureEntries().contains("com.example.camera"));
	}

	@Test
	public void userGesturesComeBeforeLetters() {
		// A user gesture saved with the m stroke is matched before the alphabet, so the app starts
		// at once and no drawer shows.
		GestureStoreUtil.getInstance(phone.app).saveGesture(drawn("m"), "com.example.calculator");
		draw(drawn("m"));
		assertEquals("com.example.calculator", nextOpenedPackage());
		assertEquals(View.GONE, drawer().getVisibility());
	}

	@Test
	public void eachAlphabetGestureDrawnByHandIsRecognisedAndAScribbleIsNot() {
		GestureStoreUtil store = GestureStoreUtil.getInstance(phone.app);
		for (String key : store.getAlphabetLibrary().getGestureEntries()) {
			// Each key, drawn with this helper's reshaping and wobble, must come back as itself at
			// the alphabet threshold, while the zigzag must give null.
			assertEquals(key, store.isGesturePresent(drawn(key), store.getAlphabetLibrary(), GestureStoreUtil.MIN_PREDICITION_SCORE_ALPHABET));
		}
		assertNull(store.isGesturePresent(zigzag(), store.getAlphabetLibrary(), GestureStoreUtil.MIN_PREDICITION_SCORE_ALPHABET));
	}

	@Test
	public void theConfiguredGesturesScreenListsAndDeletesGestures() {
		draw(drawn("m"));
		drawer().pinView.performClick();
		tapApp(drawer().listview, "Maps");
		draw(drawn("w"));
		drawer().pinView.performClick();
		tapApp(drawer().listview, "WiFi Settings");

		ConfiguredGesturesActivity screen = Robolectric.buildActivity(ConfiguredGesturesActivity.class).setup().get();
		GridView apps = screen.findViewById(R.id.gestureForAppsGridView);
		GridView actions = screen.findViewById(R.id.gestureForActionsGridView);
		View card = apps.getAdapter().getView(0, null, apps);
		assertEquals("Maps", ((android.widget.TextView) card.findViewById(R.id.gesture_matching_app_name)).getText().toString());
		assertEquals(1, actions.getAdapter().getCount());

		apps.performItemClick(card, 0, 0);
		// A plain item click deletes nothing; only after the delete icon is pressed does a click
		// remove the gesture, its letter-map entry and the emptied apps section.
		assertEquals(1, apps.getAdapter().getCount());
		screen.findViewById(R.id.apps_delete_icon).performClick();
		apps.performItemClick(card, 0, 0);
		assertEquals(0, apps.getAdapter().getCount());
		assertFalse(letterMap().containsKey("m"));
		assertEquals(View.GONE, screen.findViewById(R.id.apps_grid_layout).getVisibility());

		actions.getOnItemLongClickListener().onItemLongClick(actions, null, 0, 0);
		// Back after a long press is consumed and cancels the delete, so the next click keeps the
		// action; a second long press and click delete it.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		actions.performItemClick(null, 0, 0);
		assertEquals(1, actions.getAdapter().getCount());
		actions.getOnItemLongClickListener().onItemLongClick(actions, null, 0, 0);
		actions.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_gestures_text_layout).getVisibility());
		assertTrue(GestureStoreUtil.getInstance(phone.app).getUserLibrary().getGestureEntries().isEmpty());
	}
}
