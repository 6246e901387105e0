/*
 * Keeps InMemoryContainer in step with package installs and removals, and forwards phone-state
 * changes to ProxyService as a collapse request. The package name is taken from the broadcast's
 * data URI. After whichever branch runs, the container is saved and the launcher package list in
 * settings is refreshed.
 */
package com.ixtevan.bubbly.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.SettingsManager;

public class BubblyReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Pkg Details", intent.getData()+"; Action: "+intent.getAction());
		InMemoryContainer memory = InMemoryContainer.getInstance(context);
		String pkgName = getPackageName(intent);
		if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
			try {
				if(!CommonUtil.isNullOrEmpty(pkgName)){
					// A removal broadcast also arrives while a package is being replaced. If the
					// package still resolves, its details are updated; a NameNotFoundException
					// means it is really gone, so it is removed.
					ApplicationInfo ap = context.getPackageManager().getApplicationInfo(pkgName, 0);
					if(ap!=null){
						memory.updateAppDetails(pkgName);
					}else{
						memory.removeApp(pkgName);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				memory.removeApp(pkgName);
			}

		}else if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
			// This app's own package is never added, nor is any package that
			// CommonUtil.isActivityPackage rejects.
			if(!CommonUtil.isNullOrEmpty(pkgName)&&!context.getPackageName().equals(pkgName)){
				if(CommonUtil.isActivityPackage(context.getPackageManager(), pkgName)){
					memory.addApp(pkgName);
				}
			}
		}else if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())){
			context.startService(CommonUtil.getProxyIntent(context, Constants.ACTION_COLLAPSE_GESTURE));
		}
		// Runs for every broadcast, phone-state ones included, so each one also persists the
		// container and rescans launcher packages.
		memory.savetoDb();
		SettingsManager.getInstance(context).setLauncherPkgs(
				CommonUtil.retrievelauncherPkgs(context.getPackageManager()));
	}

	private String getPackageName(Intent intent){
		String retString = null;
		if(intent!=null && intent.getData()!=null){
			String packageName = intent.getData().toString();
			if(packageName!=null){
				String[] packageNameArr = packageName.split(Constants.COLON_SPLITTER);
				if(packageNameArr!=null && packageNameArr.length>0){
					// Package broadcast data looks like package:com.example.app, so splitting on
					// the scheme separator leaves the name at index 1.
					retString = packageNameArr[1];
				}
			}			
		}
		return retString;
	}
}
