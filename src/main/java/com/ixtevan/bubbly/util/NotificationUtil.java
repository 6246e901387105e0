/*
 * Builds and posts the app's one ongoing status notification through a lazily created singleton.
 * The first getInstance call picks one of two setups: on Jelly Bean and later, a
 * NotificationCompat builder with Close and Settings actions; on older releases, a raw
 * Notification flagged ongoing and not clearable, whose content is a custom RemoteViews layout.
 * getNotification refreshes the text or layout for the bubble state, with true selecting the "Tap
 * to Hide" text and hide button. updateNotification then posts the result under
 * Constants.NOTIFICATION_ID. Toggle and close taps reach a service through proxy intents from
 * CommonUtil.
 */
package com.ixtevan.bubbly.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.activity.BubblySettings;

public class NotificationUtil {

	private Context context;
	private static NotificationUtil _INSTANCE;
	private NotificationManager notificationManager;
	private Notification notification;
	private NotificationCompat.Builder notificationBuilder;
	
	@SuppressLint("NewApi")
	public static synchronized NotificationUtil getInstance(Context ctx){
		// Only the context from the first call is kept; the ctx passed on any later call is
		// ignored.
		if(_INSTANCE == null){
			_INSTANCE = new NotificationUtil();
			_INSTANCE.context = ctx;
			_INSTANCE.notificationManager = (NotificationManager) _INSTANCE.context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				// Request code 99 for the toggle and 0 for close keeps the two service
				// PendingIntents apart; FLAG_CANCEL_CURRENT replaces any earlier one with the same
				// request code and intent.
				_INSTANCE.notificationBuilder = new NotificationCompat.Builder(_INSTANCE.context).setShowWhen(false)
				.setColor(Color.GRAY).setAutoCancel(false)
				.setPriority(Notification.PRIORITY_MIN).setContentTitle("Bubbly is Running")
				.setContentText("Tap to Hide. Expand for more options.")
				.setContentIntent(PendingIntent.getService(ctx, 99, CommonUtil.getProxyIntent(ctx, Constants.ACTION_TOGGLE_BUBBLE), PendingIntent.FLAG_CANCEL_CURRENT));
				_INSTANCE.notificationBuilder.addAction(R.drawable.ic_close_black_24dp, "Close", PendingIntent.getService(ctx, 0, CommonUtil.getProxyIntent(ctx, CommonUtil.getStopAction()), PendingIntent.FLAG_CANCEL_CURRENT));
				_INSTANCE.notificationBuilder.addAction(R.drawable.ic_settings_black_24dp, "Settings", PendingIntent.getActivity(_INSTANCE.context, 0, new Intent(_INSTANCE.context, BubblySettings.class), PendingIntent.FLAG_CANCEL_CURRENT));
			}else{
				// Below Jelly Bean no builder is created, so notificationBuilder stays null and
				// getNotification uses this stored object directly.
				_INSTANCE.notification = new Notification(R.drawable.place_holder,
	                    "", System.currentTimeMillis());
		        _INSTANCE.notification.number = 0;
		        _INSTANCE.notification.flags = Notification.FLAG_ONGOING_EVENT;
		        _INSTANCE.notification.flags |= Notification.FLAG_NO_CLEAR;
		        _INSTANCE.notification.tickerText = null;
		        _INSTANCE.notification.icon = R.drawable.place_holder;
		        _INSTANCE.notification.contentIntent = PendingIntent.getActivity(_INSTANCE.context, 0, new Intent(_INSTANCE.context, BubblySettings.class), PendingIntent.FLAG_CANCEL_CURRENT);
		        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					// if new api as Jelly Bean
					_INSTANCE.notification.priority = Notification.PRIORITY_LOW;
				}
			}
		}
		return _INSTANCE;
	}
	
	private NotificationUtil(){
		
	}
	
	/**
	 * Used only on the pre-Jelly Bean path: one button id shows the hide or the show image by
	 * state. It reuses the builder path's toggle (99) and stop (0) PendingIntents, so each rebuild
	 * cancels and replaces the earlier ones.
	 */
	private RemoteViews getNotificationView(boolean bubbleStatus){
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
		        R.layout.notification_view);
		if(bubbleStatus){
			remoteViews.setImageViewResource(R.id.bubbleVisiblity, R.drawable.hide_bubble_button);
		}else{
			remoteViews.setImageViewResource(R.id.bubbleVisiblity, R.drawable.show_bubble_button);
		}
		remoteViews.setOnClickPendingIntent(R.id.bubbleVisiblity, PendingIntent.getService(context, 99, CommonUtil.getProxyIntent(context, Constants.ACTION_TOGGLE_BUBBLE), PendingIntent.FLAG_CANCEL_CURRENT));
		remoteViews.setOnClickPendingIntent(R.id.closeService, PendingIntent.getService(context, 0, CommonUtil.getProxyIntent(context, CommonUtil.getStopAction()), PendingIntent.FLAG_CANCEL_CURRENT));
		return remoteViews;
	}
	
	/**
	 * Reposting under the same id replaces the notification already shown instead of adding a
	 * second one.
	 */
	public void updateNotification(boolean bubbleStatus){
		notificationManager.notify(Constants.NOTIFICATION_ID, getNotification(bubbleStatus));
	}
	
	@SuppressLint("NewApi")
	public Notification getNotification(boolean bubbleStatus){
		// A null builder marks the old-release setup: only the content view on the same stored
		// Notification is swapped.
		if(notificationBuilder == null){
			notification.contentView = getNotificationView(bubbleStatus);
		}else{
			String mText = "Tap to Hide. Expand for more options.";
			// false flips both the short text and the expanded BigTextStyle text to "Tap to Show".
			if(!bubbleStatus){
				mText = "Tap to Show. Expand for more options.";
			}
			notificationBuilder.setContentText(mText);
			notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(mText));
			// Each build makes a new Notification that replaces the stored one, so the last built
			// object is what getNotification returns.
			notification = notificationBuilder.build();
			notification.icon = R.drawable.place_holder;
			// After building, the image at android.R.id.icon in both the collapsed and expanded
			// views is set to notification_icon, while the icon field holds place_holder.
			notification.contentView.setImageViewResource(android.R.id.icon, R.drawable.notification_icon);
			notification.bigContentView.setImageViewResource(android.R.id.icon, R.drawable.notification_icon);
		}
		return notification;
	}
	
	/**
	 * Any id is accepted; the notification posted here uses Constants.NOTIFICATION_ID.
	 */
	public void cancelNotification(int id){
		notificationManager.cancel(id);
	}
}
