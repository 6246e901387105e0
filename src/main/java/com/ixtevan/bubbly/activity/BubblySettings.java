/*
 * Main settings screen. Its rows open the preference and gesture screens, the usage access
 * settings and the device admin flow. Public handlers open the store, mail, social and share
 * intents, and some of them set flags on the shared MasterSettingsBean. The device admin toggle is
 * resynced from the real admin state in onResume, and the bean is saved through InMemoryContainer
 * in onPause. The rateApp, sendFeedback, connectWithUs, moreAppsByUs and shareBubbly methods take
 * a View, which is the form Android needs for click handlers declared in layouts.
 */
package com.ixtevan.bubbly.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.SettingsManager;
import com.ixtevan.bubbly.views.AnimatedImageView;

public class BubblySettings extends ActionBarActivity {

    /**
     * Shared by every navigation listener; each click replaces it with a new intent before
     * starting it.
     */
    Intent intent;
    Context context;
    InMemoryContainer memory;
    MasterSettingsBean masterBean;
    SwitchCompat deviceAdminToggle;
    TextView usageAccessSubText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The master settings bean is the same object held by InMemoryContainer, so changes made
        // here are what savetoDb writes in onPause.
        context = this;
        memory = InMemoryContainer.getInstance(context);
        masterBean = memory.getMasterSettings();
        setContentView(R.layout.bubbly_settings_main1);

        RelativeLayout bubblePreferencesLayout = (RelativeLayout) findViewById(R.id.bubble_preference_layout);
        RelativeLayout edgePreferencesLayout = (RelativeLayout) findViewById(R.id.edge_preference_layout);
        RelativeLayout gestureLayout = (RelativeLayout) findViewById(R.id.rel_01);
        final RelativeLayout checkForUpdateLayout = (RelativeLayout) findViewById(R.id.check_for_update_layout);
        RelativeLayout usageAccessLayout = (RelativeLayout) findViewById(R.id.grant_usage_access_layout);
        RelativeLayout deviceAdminToggleLayout = (RelativeLayout) findViewById(R.id.rel_05);
        usageAccessSubText = (TextView) findViewById(R.id.usage_access_subtext);

        final AnimatedImageView updateIconImageView = (AnimatedImageView) findViewById(R.id.check_update_icon);
        deviceAdminToggle = (SwitchCompat) findViewById(R.id.device_admin_toggle);

        // Hides the usage access row when the launcher found no activity for the usage access
        // settings action on this device.
        if (!SettingsManager.getInstance(context).isUsageAccessApiAvailable()) {
            usageAccessLayout.setVisibility(View.GONE);
        }

        // Also fires when onResume or the row click calls setChecked and the state changes.
        // Turning on only starts the enable flow and leaves the bean unchanged; onResume later
        // copies the real admin state into the toggle and the bean.
        deviceAdminToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (state) {
                    if (!CommonUtil.isDeviceAdminEnabled(context)) {
                        CommonUtil.enableDeviceAdmin(context);
                    }
                } else {
                    CommonUtil.disableDeviceAdmin(context);
                    masterBean.setDeviceAdminEnabled(false);
                    Toast.makeText(context, "Device Admin Disabled", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Decides from the real admin state, not the toggle's state, and sets the switch so the
        // listener above does the work.
        deviceAdminToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.isDeviceAdminEnabled(context)) {
                    deviceAdminToggle.setChecked(true);
                } else {
                    deviceAdminToggle.setChecked(false);
                }
            }
        });

        usageAccessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is not read here; onResume refreshes the sub text when the user
                // returns from the settings screen.
                ActionUtil.getInstance().openAppAccessSettings(context);
            }
        });

        bubblePreferencesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Child screens are kept out of recents so only this task entry appears there.
                intent = new Intent(BubblySettings.this, BubblePreferencesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });

        edgePreferencesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(BubblySettings.this, EdgePreferencesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });

        gestureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, ConfiguredGesturesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });

        checkForUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIconImageView.updateAnimator();
            }
        });
    }

    /**
     * The rated flag is set before the launch is tried. The market scheme is tried first, and the
     * web store page is used if no app handles it.
     */
    public void rateApp(View v) {
        masterBean.setBubblyRated(true);
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixtevan.bubbly"));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ixtevan.bubbly"));
            startActivity(rateIntent);
        }
    }

    public void sendFeedback(View v) {
        try {
            Intent feedback = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle mail. The body starts
            // empty, and only the subject and recipient come from Constants.
            feedback.setType("message/rfc822");
            feedback.putExtra(Intent.EXTRA_SUBJECT, Constants.FEEDBACK_SUBJECT);
            feedback.putExtra(Intent.EXTRA_TEXT, "");
            feedback.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.FEEDBACK_MAILID});
            feedback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(feedback);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can send mail, instead of crashing.
            Toast.makeText(getApplicationContext(), "No Application found to handle mails", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The app scheme is tried first, and any exception, not only ActivityNotFoundException, falls
     * back to the web page.
     */
    public void connectWithUs(View v) {
        masterBean.setConnectedInFB(true);
        try {
            Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
            startActivity(fbIntent);
        } catch (Exception e) {
            Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleDevPage"));
            startActivity(fbIntent);
        }
    }

    public void moreAppsByUs(View v) {
        try {
            // Same market-then-web fallback as rateApp, using a publisher search instead of a
            // single app page.
            Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Dev"));
            startActivity(moreAppsIntent);
        } catch (ActivityNotFoundException e) {
            Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example+Dev"));
            startActivity(moreAppsIntent);
        }
    }

    public void shareBubbly(View v) {
        // Marks the app as recommended as soon as the chooser is opened, whether or not anything
        // is actually sent.
        masterBean.setRecommendedStatus(true);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hi Buddy, have you ever come across an app that lets you open any app from anywhere just with a gesture? Here it is: Bubbly!: http://link.example/bubbly \n Worth a try !!.");
        // A chooser is used so the user picks the sharing app on each share, even if a default is
        // set.
        startActivity(Intent.createChooser(sharingIntent, "Recommend using"));
    }

    @Override
    public void onPause() {
        super.onPause();
        InMemoryContainer.getInstance(context).savetoDb();
    }

    /**
     * Runs again after the device admin or usage access screens return, so both the toggle and the
     * sub text match the current system state.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isAdminEnabled = CommonUtil.isDeviceAdminEnabled(context);
        deviceAdminToggle.setChecked(isAdminEnabled);
        masterBean.setDeviceAdminEnabled(isAdminEnabled);

        if(CommonUtil.isUsageStatsPermissionGranted(context))
            usageAccessSubText.setText("Access Granted");
        else
            usageAccessSubText.setText("Enhances accuracy and user experience");

    }


}
