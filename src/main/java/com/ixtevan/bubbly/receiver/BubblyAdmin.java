/*
 * Device-admin receiver whose enable and disable callbacks only write a debug log line; no other
 * admin callbacks are overridden.
 */
package com.ixtevan.bubbly.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BubblyAdmin extends DeviceAdminReceiver{
	@Override
	public void onEnabled(Context context, Intent intent) {
		Log.d("Bubbly Admin", "On Enabled");
	}
	@Override
	public void onDisabled(Context context, Intent intent) {
		Log.d("Bubbly Admin", "On Disabled");
	}
}
