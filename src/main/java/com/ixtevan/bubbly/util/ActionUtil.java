/*
 * Turns integer action ids into quick-action entries and carries them out: toggles for WiFi,
 * Bluetooth, mobile data, auto sync, hotspot, aeroplane mode and the flashlight, shortcuts to
 * system settings screens, and media key presses. getActionBeans picks the ids the device
 * supports, and createAppBean builds each AppBean from the name and icon maps. performAction
 * dispatches a bean's id to a private toggle or intent launch, and getToggleStatus reads the
 * current on/off state for the same ids. Several toggles reach hidden platform methods through
 * reflection and fall back to settings screens or broadcasts when that fails. State is shared
 * through the one eager instance: the open Camera while the torch is lit, the cached action list
 * and two flags set by callers.
 */
package com.ixtevan.bubbly.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.activity.BubblySettings;
import com.ixtevan.bubbly.activity.ConfiguredGesturesActivity;
import com.ixtevan.bubbly.bean.AppBean;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used only through the single instance from getInstance, so the cam field and the two flags are
 * shared by every caller.
 */
@SuppressLint("UseSparseArrays")
public class ActionUtil {

	/**
	 * Each id also travels as its decimal string in an AppBean's package-name slot, and
	 * getActionId parses it back, so changing a value changes which action an existing string
	 * stands for.
	 */
	public static final int WIFI_TOGGLE = 1;
	public static final int BLUETOOTH_TOGGLE = 2;
	public static final int DATA_TOGGLE = 3;
	public static final int TECH_SETTINGS = 4;
	public static final int SYNC_TOGGLE = 6;
	public static final int GPS_SETTINGS = 7;
	public static final int HOTSPOT_TOGGLE = 8;
	public static final int NFC_SETTINGS = 9;

	public static final int AERO_MODE_TOGGLE = 16;
	public static final int FLASHLIGHT_TOGGLE = 17;
	public static final int WIFI_SETTINGS = 18;
	public static final int BLUETOOTH_SETTINGS = 19;
	public static final int OPEN_APP = 20;
	public static final int APP_SETTINGS = 21;

	public static final int QUICK_VIEW = 25;

	public static final int MUSIC_NEXT = 22;
	public static final int MUSIC_PREVIOUS = 23;
	public static final int MUSIC_PLAY_PAUSE = 24;
	
	/**
	 * Built once on the first getActionBeans call and reused for the rest of the process, so later
	 * feature checks never run again.
	 */
	private static List<Integer> actionList;

	/**
	 * Both default to false until callers set them; nothing in this class reads them.
	 */
	private boolean isAppAccessGranted, isPostLollipop;

	/**
	 * Lookup tables filled by the static block. For every id that is not a toggle, idImagePair and
	 * idNegImagePair hold the same drawable, so only toggles show a different icon per state.
	 */
	private final static Map<Integer, String> idNamePair;
	private final static Map<Integer, Integer> idImagePair, idNegImagePair;
	/**
	 * Non-null exactly while the torch is lit; toggleFlashLight opens and releases it, and
	 * getToggleStatus reads it as the flashlight state.
	 */
	private Camera cam = null;

	static {
		idNamePair = new HashMap<>(15);

		idNamePair.put(WIFI_TOGGLE, "WiFi Toggle");
		idNamePair.put(BLUETOOTH_TOGGLE, "Bluetooth Toggle");
		idNamePair.put(DATA_TOGGLE, "Data Toggle");
		idNamePair.put(TECH_SETTINGS, "Data Mode (2G/3G)");
		idNamePair.put(SYNC_TOGGLE, "Auto Sync Toggle");
		idNamePair.put(GPS_SETTINGS, "GPS Settings");
		idNamePair.put(HOTSPOT_TOGGLE, "WiFi Hotspot Toggle");
		idNamePair.put(NFC_SETTINGS, "NFC Settings");

		idNamePair.put(AERO_MODE_TOGGLE, "Aeroplane Mode Toggle");
		idNamePair.put(FLASHLIGHT_TOGGLE, "Flashlight Toggle");
		idNamePair.put(WIFI_SETTINGS, "WiFi Settings");
		idNamePair.put(BLUETOOTH_SETTINGS, "Bluetooth Settings");
		idNamePair.put(OPEN_APP, "Open an App");
		idNamePair.put(APP_SETTINGS, "Bubbly Settings");

		idNamePair.put(QUICK_VIEW, "Saved Gestures");

		idNamePair.put(MUSIC_NEXT, "Next Media");
		idNamePair.put(MUSIC_PREVIOUS, "Previous Media");
		idNamePair.put(MUSIC_PLAY_PAUSE, "Play/Pause Media");
		
		idImagePair = new HashMap<>(15);

		idImagePair.put(WIFI_TOGGLE, R.drawable.wifi_toggle_off);
		idImagePair.put(BLUETOOTH_TOGGLE, R.drawable.bluetooth_toggle_off);
		idImagePair.put(DATA_TOGGLE, R.drawable.data_toggle_off);
		idImagePair.put(TECH_SETTINGS, R.drawable.data_settings);
		idImagePair.put(SYNC_TOGGLE, R.drawable.sync_toggle_off);
		idImagePair.put(GPS_SETTINGS, R.drawable.gps_settings);
		idImagePair.put(HOTSPOT_TOGGLE, R.drawable.hotspot_toggle_off);
		idImagePair.put(NFC_SETTINGS, R.drawable.nfc_settings);

		idImagePair.put(AERO_MODE_TOGGLE, R.drawable.airplane_toggle_off);
		idImagePair.put(FLASHLIGHT_TOGGLE, R.drawable.flashlight_toggle_off);
		idImagePair.put(WIFI_SETTINGS, R.drawable.wifi_settings);
		idImagePair.put(BLUETOOTH_SETTINGS, R.drawable.bluetooth_settings);
		idImagePair.put(OPEN_APP, R.drawable.bubble_preferences);
		idImagePair.put(APP_SETTINGS, R.drawable.app_settings);

		idImagePair.put(QUICK_VIEW, R.drawable.configured_gestures);

		idImagePair.put(MUSIC_NEXT, R.drawable.next);
		idImagePair.put(MUSIC_PREVIOUS, R.drawable.previous);
		idImagePair.put(MUSIC_PLAY_PAUSE, R.drawable.play_pause);
		
		idNegImagePair = new HashMap<>(15);

		idNegImagePair.put(WIFI_TOGGLE, R.drawable.wifi_toggle_on);
		idNegImagePair.put(BLUETOOTH_TOGGLE, R.drawable.bluetooth_toggle_on);
		idNegImagePair.put(DATA_TOGGLE, R.drawable.data_toggle_on);
		idNegImagePair.put(TECH_SETTINGS, R.drawable.data_settings);
		idNegImagePair.put(SYNC_TOGGLE, R.drawable.sync_toggle_on);
		idNegImagePair.put(GPS_SETTINGS, R.drawable.gps_settings);
		idNegImagePair.put(HOTSPOT_TOGGLE, R.drawable.hotspot_toggle_on);
		idNegImagePair.put(NFC_SETTINGS, R.drawable.nfc_settings);

		idNegImagePair.put(AERO_MODE_TOGGLE, R.drawable.airplane_toggle_on);
		idNegImagePair.put(FLASHLIGHT_TOGGLE, R.drawable.flashlight_toggle_on);
		idNegImagePair.put(WIFI_SETTINGS, R.drawable.wifi_settings);
		idNegImagePair.put(BLUETOOTH_SETTINGS, R.drawable.bluetooth_settings);
		idNegImagePair.put(OPEN_APP, R.drawable.bubble_preferences);
		idNegImagePair.put(APP_SETTINGS, R.drawable.app_settings);

		idNegImagePair.put(QUICK_VIEW, R.drawable.configured_gestures);

		idNegImagePair.put(MUSIC_NEXT, R.drawable.next);
		idNegImagePair.put(MUSIC_PREVIOUS, R.drawable.previous);
		idNegImagePair.put(MUSIC_PLAY_PAUSE, R.drawable.play_pause);
	}

	/**
	 * Static initializers run in textual order, so the maps above are filled before this instance
	 * exists.
	 */
	private final static ActionUtil _INSTANCE = new ActionUtil();

	private ActionUtil() {
	}

	public static ActionUtil getInstance() {
		return _INSTANCE;
	}

	/**
	 * To get actiontypeid of app.
	 * 
	 * @param pkgName
	 * @return
	 */
	public int getActionId(String pkgName) {
		// Numeric strings become that id, for example "3" gives DATA_TOGGLE; anything that fails
		// to parse, such as a real package name "a.b.c", falls back to OPEN_APP (20).
		int customId = OPEN_APP;

		try {
			customId = Integer.parseInt(pkgName);
		} catch (Exception e) {
		}

		return customId;
	}

	/**
	 * Only OPEN_APP is labelled "App"; every other id, including ids with no map entry, is
	 * labelled "Action".
	 */
	public String getActionType(int customId) {
		String retString;

		if (customId == OPEN_APP)
			retString = "App";
		else
			retString = "Action";

		return retString;
	}

	public String getName(AppBean appBean, Context generalContext) {
		String appName = null;

		// App entries take the installed app's label from the package manager, while built-in
		// actions use the fixed name table; an id missing from that table gives null.
		if (appBean.getCustomId() == OPEN_APP)
			appName = CommonUtil.getAppName(
					generalContext.getPackageManager(), appBean.getPkgName());
		else
			appName = getActionName(appBean);

		return appName;
	}

	public String getActionName(AppBean appBean) {
		return idNamePair.get(appBean.getCustomId());
	}

	public Bitmap getIcon(AppBean appBean, Context generalContext) {
		Bitmap appBitmap = null;
		// Built-in ids must be present in idImagePair, because the map value is unboxed into the
		// resource id passed to decodeResource.
		if (appBean.getCustomId() == OPEN_APP)
			appBitmap = CommonUtil.getAppIcon(generalContext,
					appBean.getPkgName());
		else
			appBitmap = BitmapFactory
					.decodeResource(generalContext.getResources(), idImagePair
							.get(appBean.getCustomId()));

		return appBitmap;
	}

	public Bitmap getNegIcon(AppBean appBean, Context generalContext) {
		Bitmap appBitmap = null;
		// Same split as getIcon but uses the second icon table, so an app entry shows the same
		// icon in both states.
		if (appBean.getCustomId() == OPEN_APP)
			appBitmap = CommonUtil.getAppIcon(generalContext,
					appBean.getPkgName());
		else
			appBitmap = BitmapFactory.decodeResource(generalContext
					.getResources(), idNegImagePair
					.get(appBean.getCustomId()));
		return appBitmap;
	}

	/**
	 * Perform task according to the app type.
	 * 
	 * @param appBean
	 */

	public boolean performAction(AppBean appBean, Context bubblyContext) {
		// Stays true for every path except the flashlight, which leaves the bubble list open; a
		// null bean does nothing and still returns true.
		boolean closeBubbleList = true;

		if (appBean != null) {
			int customId = appBean.getCustomId();

			if (appBean != null) {
				if (customId == OPEN_APP) {
					CommonUtil.openApp(appBean, bubblyContext);
				} else if (customId == WIFI_TOGGLE) {
					toggleWifi(bubblyContext);
				} else if (customId == BLUETOOTH_TOGGLE) {
					toggleBluetooth(bubblyContext);
				} else if (customId == DATA_TOGGLE) {
					toggleData(bubblyContext);
				} else if (customId == SYNC_TOGGLE) {
					toggleAutoSync(bubblyContext);
				} else if (customId == HOTSPOT_TOGGLE) {
					toggleHotspot(bubblyContext);
				} else if (customId == AERO_MODE_TOGGLE) {
					toggleAeroplaneMode(bubblyContext);
				} else if (customId == FLASHLIGHT_TOGGLE) {
					// The torch state lives in cam, so the list stays open and the icon can be
					// redrawn from getToggleStatus.
					toggleFlashLight(bubblyContext);
					closeBubbleList = false;
				} else if (customId == WIFI_SETTINGS) {
					Intent settingsIntent = new Intent(
							Settings.ACTION_WIFI_SETTINGS);
					settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bubblyContext.startActivity(settingsIntent);
				} else if (customId == BLUETOOTH_SETTINGS) {
					Intent settingsIntent = new Intent(
							Settings.ACTION_BLUETOOTH_SETTINGS);
					settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bubblyContext.startActivity(settingsIntent);
				} else if (customId == TECH_SETTINGS) {
					Intent settingsIntent = new Intent(
							Settings.ACTION_DATA_ROAMING_SETTINGS);
					settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bubblyContext.startActivity(settingsIntent);
				} else if (customId == GPS_SETTINGS) {
					Intent settingsIntent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bubblyContext.startActivity(settingsIntent);
				} else if (customId == NFC_SETTINGS) {
					Intent settingsIntent = new Intent(
							Settings.ACTION_NFC_SETTINGS);
					settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bubblyContext.startActivity(settingsIntent);
				} else if (customId == APP_SETTINGS) {
					Intent settingsIntent = new Intent(bubblyContext,
							BubblySettings.class);
					// CLEAR_TASK together with NEW_TASK starts the settings screen in a fresh
					// task, dropping any earlier screens in it.
					settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					bubblyContext.startActivity(settingsIntent);
				} else if (customId == QUICK_VIEW) {
					Intent settingsIntent = new Intent(bubblyContext,
							ConfiguredGesturesActivity.class);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					bubblyContext.startActivity(settingsIntent);
				} else if (customId == MUSIC_PLAY_PAUSE) {
					// Ids with no branch here, such as an unknown number, fall through without any
					// action.
					changeTrack(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, bubblyContext);
				} else if (customId == MUSIC_PREVIOUS) {
					changeTrack(KeyEvent.KEYCODE_MEDIA_PREVIOUS, bubblyContext);
				} else if (customId == MUSIC_NEXT) {
					changeTrack(KeyEvent.KEYCODE_MEDIA_NEXT, bubblyContext);
				}
			}
		}

		return closeBubbleList;
	}

	private void toggleAutoSync(Context bubblyContext) {
		// Holds the new state, the inverse of the current global sync setting, so the toast
		// reports what was just set.
		boolean isSyncEnabled = !ContentResolver.getMasterSyncAutomatically();

		ContentResolver.setMasterSyncAutomatically(isSyncEnabled);

		if (isSyncEnabled)
			showToast(bubblyContext, "Auto Sync enabled");
		else
			showToast(bubblyContext, "Auto Sync disabled");
	}

	/**
	 * Sends a full key press: down, a 100 ms pause, then up, through the audio service. If
	 * anything throws, including an interrupted sleep, both events are sent again as ordered media
	 * button broadcasts.
	 */
	private void changeTrack(int changeType, Context bubblyContext) {
		try {
			handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, changeType));
			Thread.sleep(100);
			handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, changeType));
		} catch (Exception e) {
			// Fall back to broadcasting the media button events
			Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);

			// Locks on the shared instance so that two fallback presses never interleave their
			// down and up broadcasts on the one reused intent.
			synchronized (this) {
				i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
						KeyEvent.ACTION_DOWN, changeType));
				// Sent with no receiver permission; the second putExtra replaces the key event in
				// the same intent before the up broadcast.
				bubblyContext.sendOrderedBroadcast(i, null);

				i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
						KeyEvent.ACTION_UP, changeType));
				bubblyContext.sendOrderedBroadcast(i, null);
			}
		}
	}

	/**
	 * Gets the audio service binder from ServiceManager, wraps it with
	 * IAudioService.Stub.asInterface and calls dispatchMediaKeyEvent on it. Any lookup or invoke
	 * failure propagates so that changeTrack can fall back.
	 */
	private void handleMediaKeyEvent(KeyEvent keyEvent) throws Exception {
		// Dispatch the key event through the hidden audio service API
		IBinder iBinder = (IBinder) Class.forName("android.os.ServiceManager")
				.getDeclaredMethod("checkService", String.class).invoke(null,
						Context.AUDIO_SERVICE);

		Object audioService = Class.forName("android.media.IAudioService$Stub")
				.getDeclaredMethod("asInterface", IBinder.class).invoke(null,
						iBinder);

		Class.forName("android.media.IAudioService")
				.getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class)
				.invoke(audioService, keyEvent);
	}

	public boolean getToggleStatus(AppBean appBean, Context bubblyContext) {
		// Starts at true, so a null bean or any id without a toggle reports enabled.
		boolean isEnabled = true;

		if (appBean != null) {
			int customId = appBean.getCustomId();

			if (customId == WIFI_TOGGLE) {
				isEnabled = getWifiStatus(bubblyContext);
			} else if (customId == BLUETOOTH_TOGGLE) {
				isEnabled = getBluetoothStatus();
			} else if (customId == DATA_TOGGLE) {
				isEnabled = getDataStatus(bubblyContext);
			} else if (customId == SYNC_TOGGLE) {
				isEnabled = ContentResolver.getMasterSyncAutomatically();
			} else if (customId == HOTSPOT_TOGGLE) {
				isEnabled = getHotspotStatus(bubblyContext);
			} else if (customId == AERO_MODE_TOGGLE) {
				isEnabled = getAeroplaneStatus(bubblyContext);
			} else if (customId == FLASHLIGHT_TOGGLE) {
				// The flashlight is on only while a Camera is held by toggleFlashLight.
				if (cam != null)
					isEnabled = true;
				else
					isEnabled = false;
			}
		}

		return isEnabled;
	}

	@SuppressWarnings("deprecation")
	private boolean getAeroplaneStatus(Context bubblyContext) {
		// A missing setting reads as 0, so it counts as off.
		return Settings.System.getInt(
				bubblyContext.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	@SuppressWarnings("deprecation")
	private void toggleAeroplaneMode(Context bubblyContext) {
		try {
			// Computed before the write; the write reads the status a second time and stores its
			// inverse, so both agree unless the setting changes in between.
			boolean isAero = !getAeroplaneStatus(bubblyContext);

			Settings.System.putInt(bubblyContext.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON,
					getAeroplaneStatus(bubblyContext) ? 0 : 1);

			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			// The broadcast carries the new state under the "state" extra so that receivers learn
			// the direction of the change.
			intent.putExtra("state", isAero);
			bubblyContext.sendBroadcast(intent);

			if (isAero)
				showToast(bubblyContext, "Aeroplane Mode enabled");
			else
				showToast(bubblyContext, "Aeroplane Mode disabled");

		} catch (Exception e) {
			// A failed write or broadcast is only logged, and no toast is shown.
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void toggleFlashLight(Context bubblyContext) {
		// On devices without a camera flash the call does nothing and cam stays null.
		if (bubblyContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			if (cam == null) {
				// Camera.open() returns null when no back-facing camera exists and throws when the
				// camera is in use; the torch then stays off and the camera is let go.
				try {
					cam = Camera.open();
					Parameters p = cam.getParameters();
					p.setFlashMode(Parameters.FLASH_MODE_TORCH);
					cam.setParameters(p);
					cam.startPreview();

					showToast(bubblyContext, "Flashlight turned on");
				} catch (RuntimeException e) {
					if (cam != null)
						cam.release();
					cam = null;
					e.printStackTrace();
				}
			} else {
				// Turning off stops the preview, releases the camera and clears cam so that the
				// next call reopens it and getToggleStatus reports off.
				cam.stopPreview();
				cam.release();
				cam = null;
				showToast(bubblyContext, "Flashlight turned off");
			}
		}
	}

	private void toggleWifi(Context bubblyContext) {
		WifiManager wifiManager = (WifiManager) bubblyContext
				.getSystemService(Context.WIFI_SERVICE);

		// getWifiStatus counts ENABLING as on, so a tap while WiFi is still starting turns it off.
		boolean isWifiEnabled = !getWifiStatus(bubblyContext);
		wifiManager.setWifiEnabled(isWifiEnabled);

		if (isWifiEnabled)
			showToast(bubblyContext, "WiFi turned on");
		else
			showToast(bubblyContext, "WiFi turned off");
	}

	private void toggleData(Context bubblyContext) {
		try {
			// Reads the ConnectivityManager's private mService field and calls
			// setMobileDataEnabled(boolean) on it through reflection.
			final ConnectivityManager conman = (ConnectivityManager) bubblyContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final Class conmanClass = Class.forName(conman.getClass().getName());
			final Field iConnectivityManagerField = conmanClass
					.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField
					.get(conman);
			final Class iConnectivityManagerClass = Class
					.forName(iConnectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);

			// The new state is the inverse of getDataStatus, which reports whether a mobile
			// connection exists, not whether data is switched on. With data enabled but not
			// connected, a tap therefore tries to enable it.
			boolean isDataEnabled = !getDataStatus(bubblyContext);

			setMobileDataEnabledMethod.invoke(iConnectivityManager,
					isDataEnabled);

			if (isDataEnabled)
				showToast(bubblyContext, "Data enabled");
			else
				showToast(bubblyContext, "Data disabled");
		} catch (Exception e) {
			// Any reflection or invoke failure opens the data roaming settings screen so the user
			// can switch data by hand.
			Intent settingsIntent = new Intent(
					Settings.ACTION_DATA_ROAMING_SETTINGS);
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bubblyContext.startActivity(settingsIntent);
		}
	}

	private void toggleHotspot(Context bubblyContext) {
		WifiManager wifimanager = (WifiManager) bubblyContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wificonfiguration = null;
		try {
			boolean isHotspotEnabled = !getHotspotStatus(bubblyContext);

			// WiFi is switched off before the hotspot is enabled; it is left as it is when the
			// hotspot is switched off.
			if (isHotspotEnabled) {
				// turn off the wifi first.
				wifimanager.setWifiEnabled(false);
			}

			// getMethod finds only public methods, so setWifiApEnabled must be public on the
			// manager's runtime class. The configuration passed is always null.
			Method method = wifimanager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class, boolean.class);
			method.invoke(wifimanager, wificonfiguration, isHotspotEnabled);

			if (isHotspotEnabled)
				showToast(bubblyContext, "WiFi Hotspot enabled");
			else
				showToast(bubblyContext, "WiFi Hotspot disabled");
		} catch (Exception e) {
			// On failure nothing changes and no toast is shown.
			e.printStackTrace();
		}
	}

	private boolean getHotspotStatus(Context bubblyContext) {
		boolean isEnabled = false;
		WifiManager wifimanager = (WifiManager) bubblyContext
				.getSystemService(Context.WIFI_SERVICE);

		Method method = null;
		try {
			// Any failure to find or call isWifiApEnabled leaves the result false, so
			// toggleHotspot then tries to enable the hotspot.
			method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
			method.setAccessible(true);

			isEnabled = (Boolean) method.invoke(wifimanager);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isEnabled;
	}

	public boolean getDataStatus(Context ctx) {
		boolean isDataOn = false;

		ConnectivityManager conxMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A device with no mobile network type gives null NetworkInfo and reads as off.
		NetworkInfo mobileNwInfo = conxMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobileNwInfo != null)
			isDataOn = mobileNwInfo.isConnected();

		return isDataOn;
	}

	private boolean getWifiStatus(Context bubblyContext) {
		boolean isEnabled = false;
		WifiManager wifiManager = (WifiManager) bubblyContext
				.getSystemService(Context.WIFI_SERVICE);
		int wifiStatus = wifiManager.getWifiState();

		// ENABLING counts as on, matching what toggleWifi inverts.
		if (wifiStatus == WifiManager.WIFI_STATE_ENABLED
				|| wifiStatus == WifiManager.WIFI_STATE_ENABLING) {
			isEnabled = true;
		}

		return isEnabled;
	}

	private void showToast(final Context context, final String message) {
		// The Handler binds to the calling thread's Looper, so callers must be on a thread that
		// has one, such as the main thread; the toast is then shown on that thread's next turn.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void toggleBluetooth(final Context bubblyContext) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		// Devices without a Bluetooth adapter get no change and no toast.
		if (bluetoothAdapter != null) {
			if (getBluetoothStatus()) {
				bluetoothAdapter.disable();
				showToast(bubblyContext, "Bluetooth turned off");
			} else {
				bluetoothAdapter.enable();
				showToast(bubblyContext, "Bluetooth turned on");
			}
		}
	}

	private boolean getBluetoothStatus() {
		boolean isEnabled = false;

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		// TURNING_ON counts as on, so a tap during start-up disables the adapter.
		if (bluetoothAdapter != null
				&& (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON || bluetoothAdapter
						.getState() == BluetoothAdapter.STATE_TURNING_ON)) {
			isEnabled = true;
		}

		return isEnabled;
	}
	
	/**
	 * Returns a fresh list of beans on each call, in the fixed order of the cached ids. For
	 * example, a WiFi-only device on API 21 yields WIFI_TOGGLE, HOTSPOT_TOGGLE, WIFI_SETTINGS,
	 * SYNC_TOGGLE, QUICK_VIEW. Music ids, OPEN_APP and APP_SETTINGS are never added.
	 */
	public List<AppBean> getActionBeans(Context context) {
		List<AppBean> retList = new ArrayList<AppBean>();
		String key = null;
		
		if(actionList == null) {
			actionList = new ArrayList<Integer>(15);
			
			if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI))  {
				actionList.add(WIFI_TOGGLE);
				actionList.add(HOTSPOT_TOGGLE);
				actionList.add(WIFI_SETTINGS);
			}
			
			if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))  {
				actionList.add(FLASHLIGHT_TOGGLE);
			} 
			
			if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH))  {
				actionList.add(BLUETOOTH_TOGGLE);
				actionList.add(BLUETOOTH_SETTINGS);
			}
			
			// NFC settings are offered only from API 16, the level that defines the NFC settings
			// action used by performAction.
			if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				actionList.add(NFC_SETTINGS);
			}
			
			if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))  {
				actionList.add(DATA_TOGGLE);
				actionList.add(TECH_SETTINGS);
			} 
			
			if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION))  {
				actionList.add(GPS_SETTINGS);
			} 
			
			actionList.add(SYNC_TOGGLE);
			actionList.add(QUICK_VIEW);
			
			// Aeroplane mode is offered only below API 17.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				actionList.add(AERO_MODE_TOGGLE);
			}
		}
		
		for (Integer actionId : actionList) {
			// Ids go back to their string form because createAppBean takes the package-name slot
			// and parses it with getActionId.
			key = String.valueOf(actionId);
			retList.add(createAppBean(key, context));
		}
		
		return retList;
	}
	
	/**
	 * Create a bean to store various attributes of app.
	 * 
	 * @param pkgName
	 * @param context
	 * @return
	 */
	public AppBean createAppBean(String pkgName, Context context) {
		// A null or empty key returns null instead of a bean.
		AppBean bean =  null;
		
		if(!CommonUtil.isNullOrEmpty(pkgName)) {
			int iconWidth = context.getResources().getInteger(R.integer.icon_width);
			
			bean = new AppBean();
			// The custom id and package name must be set before the icons and name, because
			// getIcon, getNegIcon and getName branch on the id and look up apps by package.
			bean.setCustomId(getActionId(pkgName));
			bean.setActionType(getActionType(bean.getCustomId()));
			bean.setPkgName(pkgName);
			// Both icons are scaled to a square, icon_width on each side, with filtering.
			bean.setAppIcon(Bitmap.createScaledBitmap(
					getIcon(bean, context), 
					iconWidth, iconWidth, true));
			bean.setNegAppIcon(Bitmap.createScaledBitmap(
					getNegIcon(bean, context), 
					iconWidth, iconWidth, true));
			// The name must be set before the initial letter and character score map, which are
			// derived from it.
			bean.setAppName(getName(bean, context));
			bean.setAppLabelInitial(CommonUtil.getInitialLetter(bean.getAppName()));
			bean.setCharScoreMap(CommonUtil.getCharacterScoreMap(bean.getAppName()));
		}
		
		return bean;
	}
	
	/**
	 * Open the default system's uninstall screen.
	 * 
	 * @param pkg
	 * @param generalContext
	 */
	public void uninstallApplication(String pkg, Context generalContext) {
		Uri packageUri = Uri.parse("package:" + pkg);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Starts the proxy service with the collapse action first, then opens the system uninstall
		// screen for the given package.
		generalContext.startService(CommonUtil.getProxyIntent(generalContext, Constants.ACTION_COLLAPSE_GESTURE));
			
		generalContext.startActivity(uninstallIntent);
	}

	/**
	 * Open application settings screen of the given app.
	 * 
	 * @param generalContext
	 */
	@SuppressLint("InlinedApi")
	public void openApplicationSettings(Context generalContext, String pkg) {
		try {
			Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// If no screen handles the app details intent, the general app list opens instead.
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The package: URI selects which app's details screen opens.
			settingsIntent.setData(Uri.parse("package:"+pkg));
			generalContext.startActivity(settingsIntent);
		} catch (ActivityNotFoundException exception) {
			Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			generalContext.startActivity(settingsIntent);
		}
	}
	
	/**
	 * Share apk using default system share options.
	 * 
	 * @param apkFile
	 * @param generalContext
	 */
	public void shareApk(File apkFile, Context generalContext, String appName) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.setType("application/vnd.android.package-archive");
		// The chooser intent needs its own NEW_TASK flag, because the context may not be an
		// activity.
		Uri uri = Uri.fromFile(apkFile);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		generalContext.startActivity(Intent.createChooser(shareIntent, "Share " + appName + " apk using").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	/**
	 * Open app access settings.
	 * 
	 * @param context
	 */
	@SuppressLint("InlinedApi")
	public void openAppAccessSettings(Context context) {
		// Any failure, for example no usage access screen on the device, is swallowed and nothing
		// opens.
		try {
			context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Plain holder for a value set by other code; it is false until setIsPostLollipop runs.
	 */
	public boolean isPostLollipop() {
		return isPostLollipop;
	}

	public void setIsPostLollipop(boolean isPostLollipop) {
		this.isPostLollipop = isPostLollipop;
	}
	
	/**
	 * Plain holder for a value set by other code; it is false until setIsAppAccessGranted runs.
	 */
	public boolean isAppAccessGranted() {
		return isAppAccessGranted;
	}

	public void setIsAppAccessGranted(boolean isAppAccessGranted) {
		this.isAppAccessGranted = isAppAccessGranted;
	}
}
