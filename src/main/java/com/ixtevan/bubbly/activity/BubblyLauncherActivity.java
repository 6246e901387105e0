/*
 * Prepares the app's data and starts the bubble service when the launcher icon is opened. A
 * background thread records device capabilities in SettingsManager and ActionUtil, then brings the
 * InMemoryContainer app map in line with the installed packages. At the same time, the main thread
 * checks overlay permission and either starts the services or sends the user to the overlay
 * settings screen first. The activity finishes once the services have been started or that screen
 * returns. The thread is never joined, so onPause may save the store before the sync has finished.
 */
package com.ixtevan.bubbly.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.service.BubblyService;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BubblyLauncherActivity extends Activity {

    ComponentName component;
    /**
     * Request code for the overlay permission screen; onActivityResult acts only on results that
     * carry this code.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //perform app data setup
        Thread appDataSetup = new Thread(new Runnable() {
            @Override
            public void run() {
                // A failure part-way leaves the later steps (stale removal, first-launch seeding,
                // edge apps) undone; it is logged.
                try {
                    // These settings and ActionUtil flags are recorded on each launch, so they
                    // follow changes such as a newly granted usage access permission.
                    SettingsManager settings = SettingsManager.getInstance(BubblyLauncherActivity.this);
                    settings.setTapBubbleHelp(false);
                    settings.setLauncherPkgs(CommonUtil.retrievelauncherPkgs(getPackageManager()));
                    settings.setUsageAccessApiAvailability(CommonUtil.isActivityFound(getPackageManager(), new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)));

                    //initializing action util
                    ActionUtil action = ActionUtil.getInstance();
                    action.setIsPostLollipop(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
                    action.setIsAppAccessGranted(CommonUtil.isUsageStatsPermissionGranted(BubblyLauncherActivity.this));

                    //initializing util datastore and datastructures
                    InMemoryContainer memory = InMemoryContainer.getInstance(BubblyLauncherActivity.this);
                    Map<String, AppBean> beanList = memory.getAppdata();
                    List<AppBean> installedBeans = CommonUtil.getAllApps(getPackageManager());
                    List<String> installedPkgs = new ArrayList<>();

                    // Only packages missing from the map are added, so stored data for apps
                    // already known is left as it is; installedPkgs then drives the removal pass
                    // below, which copies the key set so entries can be removed while iterating
                    // and drops only entries whose custom id is OPEN_APP.
                    for (AppBean bean : installedBeans) {
                        if (!beanList.containsKey(bean.getPkgName()))
                            memory.addApp(bean.getPkgName());
                        installedPkgs.add(bean.getPkgName());
                    }

                    //removing deleted apps
                    for (String memoryPkg : new ArrayList<>(beanList.keySet()))
                        if (!installedPkgs.contains(memoryPkg) && beanList.get(memoryPkg).getCustomId() == ActionUtil.OPEN_APP)
                            memory.removeApp(memoryPkg);

                    // The flag is cleared before seeding, so the favourites are boosted only once
                    // even if a later step throws; listed packages that are not installed give
                    // null and are skipped.
                    if (settings.isFirstLaunch()) {
                        settings.setFirstLaunch(false);
                        String[] favPkgs = {"com.facebook.katana", "com.google.android.gm", "com.instagram.android", "com.whatsapp", "com.twitter.android", "com.android.chrome", "com.google.android.youtube", "com.google.android.googlequicksearchbox", "com.google.android.apps.maps"};
                        AppBean bean;
                        for (String pkg : favPkgs) {
                            bean = memory.getAppdata().get(pkg);
                            if (bean != null) {
                                bean.updateWeightage(0.0007f, false);
                                bean.updateLaunchCount();
                            }
                        }
                    }
                    // Runs after the adds, removals and boosts so the edge apps are worked out
                    // from the final app data.
                    memory.updateEdgeApps();
                } catch (Exception e) {
                    Log.e("Exception", "app data setup failed", e);
                }
            }
        });
        // Not joined: the permission check and service start below go ahead without waiting for
        // this setup.
        appDataSetup.start();

        //request overlay permission before starting the services
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
                // The activity stays open so the result comes back to onActivityResult, which
                // starts the services or simply finishes.
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                initServices();
                finish();
            }
        } else {
            initServices();
            finish();
        }
    }

    /**
     * Starts BubblyService directly, then sends the proxy intent carrying ACTION_START_FOREGROUND.
     */
    private void initServices() {
        startService(new Intent(this, BubblyService.class));
        startService(CommonUtil.getProxyIntent(this, Constants.ACTION_START_FOREGROUND));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity finishes whatever the result; if overlay permission is still denied, the
        // services are not started.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    initServices();
                }
            }
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the in-memory app data whenever the activity leaves the foreground.
        InMemoryContainer.getInstance(BubblyLauncherActivity.this).savetoDb();
    }
}
