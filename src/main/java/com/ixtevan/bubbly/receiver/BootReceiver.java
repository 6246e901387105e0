/*
 * Reacts to device power broadcasts. On a normal or quick boot, and only when settings record the
 * service as active, it calls CommonUtil.openApp with an app bean built for this app's own
 * package. On shutdown or quick power-off it flushes InMemoryContainer to the database.
 */
package com.ixtevan.bubbly.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.SettingsManager;

public class BootReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Pkg Details", intent.getData()+"; Action: "+intent.getAction());
		if((Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())||Constants.ACTION_QUICKBOOT_ON.equals(intent.getAction()))&&SettingsManager.getInstance(context).isServiceActive()){ 
			CommonUtil.openApp(ActionUtil.getInstance().createAppBean(context.getPackageName(),context), context);

		}else if(Intent.ACTION_SHUTDOWN.equals(intent.getAction())||Constants.ACTION_QUICKBOOT_OFF.equals(intent.getAction())){
			InMemoryContainer.getInstance(context).savetoDb();
		}
	}
}
