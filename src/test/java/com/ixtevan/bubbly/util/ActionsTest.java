/*
 * Runs the action helper's actions on a Robolectric phone and checks their results. It covers
 * which actions the phone offers, toggles for WiFi, Bluetooth, sync and the flashlight that flip
 * the state and announce it in a toast, settings actions that open their screens, and media
 * actions that broadcast key events. Every action goes through perform, which builds the action's
 * bean from its id, runs it and idles before the test reads the outcome.
 */
package com.ixtevan.bubbly.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.ixtevan.bubbly.LaunchedTest;
import com.ixtevan.bubbly.StandInPhone;
import com.ixtevan.bubbly.activity.BubblySettings;
import com.ixtevan.bubbly.activity.ConfiguredGesturesActivity;
import com.ixtevan.bubbly.bean.AppBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest extends LaunchedTest {

	private final ActionUtil actions = ActionUtil.getInstance();

	/**
	 * Returns what performAction returns, which these tests read as whether the bubble should
	 * close after the action: true for the WiFi toggle and the settings screens, false for the
	 * flashlight.
	 */
	private boolean perform(int id) {
		boolean close = actions.performAction(actions.createAppBean(String.valueOf(id), phone.app), phone.app);
		StandInPhone.idle();
		return close;
	}

	@Test
	public void theStandInPhoneOffersEveryActionThatItsHardwareHas() {
		List<Integer> offered = new ArrayList<>();
		for (AppBean bean : actions.getActionBeans(phone.app)) {
			offered.add(bean.getCustomId());
		}
		// The expected list follows the order getActionBeans yields, so a change of order fails
		// this test just as a missing action would.
		assertEquals(Arrays.asList(1, 8, 18, 17, 2, 19, 9, 3, 4, 7, 6, 25), offered);
	}

	@Test
	public void togglesFlipTheDeviceStateAndSayIt() {
		WifiManager wifi = (WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE);
		// Each toggle is checked against the state read just before it, so the test holds
		// whichever way the phone starts.
		boolean wifiOn = wifi.isWifiEnabled();
		assertTrue(perform(ActionUtil.WIFI_TOGGLE));
		assertEquals(!wifiOn, wifi.isWifiEnabled());
		assertEquals(wifiOn ? "WiFi turned off" : "WiFi turned on", ShadowToast.getTextOfLatestToast());

		boolean btOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
		perform(ActionUtil.BLUETOOTH_TOGGLE);
		assertEquals(!btOn, BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(btOn ? "Bluetooth turned off" : "Bluetooth turned on", ShadowToast.getTextOfLatestToast());

		boolean sync = ContentResolver.getMasterSyncAutomatically();
		perform(ActionUtil.SYNC_TOGGLE);
		assertEquals(!sync, ContentResolver.getMasterSyncAutomatically());
		assertEquals(sync ? "Auto Sync disabled" : "Auto Sync enabled", ShadowToast.getTextOfLatestToast());

		AppBean flash = actions.createAppBean("17", phone.app);
		assertFalse(perform(ActionUtil.FLASHLIGHT_TOGGLE));
		// The flashlight's state is read back through getToggleStatus with a bean built from the
		// same id string, and a second perform turns it off again.
		assertTrue(actions.getToggleStatus(flash, phone.app));
		assertEquals("Flashlight turned on", ShadowToast.getTextOfLatestToast());
		perform(ActionUtil.FLASHLIGHT_TOGGLE);
		assertFalse(actions.getToggleStatus(flash, phone.app));

		// SDK 35 has no setWifiApEnabled: the hotspot toggle only switches WiFi off, as the code does first.
		wifi.setWifiEnabled(true);
		assertTrue(perform(ActionUtil.HOTSPOT_TOGGLE));
		assertFalse(wifi.isWifiEnabled());
	}

	/** The camera as it is while another app holds it. */
	@Implements(Camera.class)
	public static class CameraInUse extends ShadowCamera {
		/**
		 * Replaces Camera.open so that every attempt to take the camera throws, as it does while
		 * another app holds it.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = CameraInUse.class)
	public void theFlashlightStaysOffWhileTheCameraIsInUse() {
		// With the camera unavailable, the toggle must neither ask to close the bubble nor leave
		// the flashlight reported as on.
		assertFalse(perform(ActionUtil.FLASHLIGHT_TOGGLE));
		assertFalse(actions.getToggleStatus(actions.createAppBean("17", phone.app), phone.app));
	}

	@Test
	public void settingsActionsOpenTheirScreens() {
		int[] ids = {ActionUtil.WIFI_SETTINGS, ActionUtil.BLUETOOTH_SETTINGS, ActionUtil.TECH_SETTINGS, ActionUtil.GPS_SETTINGS,
				ActionUtil.NFC_SETTINGS, ActionUtil.DATA_TOGGLE};
		// SDK 35 has no setMobileDataEnabled: the data toggle falls back to the data settings screen.
		String[] screens = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_DATA_ROAMING_SETTINGS,
				Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_NFC_SETTINGS, Settings.ACTION_DATA_ROAMING_SETTINGS};
		// ids and screens are parallel arrays: each action must return true and start an intent
		// carrying the matching settings action.
		for (int i = 0; i < ids.length; i++) {
			assertTrue(perform(ids[i]));
			assertEquals(screens[i], shadowOf(phone.app).getNextStartedActivity().getAction());
		}
		// These two actions open the app's own activities, so the test checks the component class
		// instead of an intent action.
		perform(ActionUtil.APP_SETTINGS);
		assertEquals(BubblySettings.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
		perform(ActionUtil.QUICK_VIEW);
		assertEquals(ConfiguredGesturesActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mediaActionsSendTheirKeyPressed() {
		int[][] cases = {{ActionUtil.MUSIC_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE},
				{ActionUtil.MUSIC_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT}, {ActionUtil.MUSIC_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS}};
		for (int[] c : cases) {
			perform(c[0]);
			// Each press is expected as two broadcasts, key down then key up, so the last two
			// intents sent are taken as that pair.
			List<Intent> sent = shadowOf(phone.app).getBroadcastIntents();
			KeyEvent down = sent.get(sent.size() - 2).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			KeyEvent up = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(sent.size() - 1).getAction());
			assertEquals(c[1], up.getKeyCode());
			assertEquals(KeyEvent.ACTION_UP, up.getAction());
			assertEquals(c[1], down.getKeyCode());
		}
	}
}
