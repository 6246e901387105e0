package com.ixtevan.bubbly;

import android.app.Notification;
import android.view.View;

import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.util.InMemoryContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: taps Bubbly's launcher icon on a stand-in phone (Robolectric as the host), with the
 * overlay permission granted, and prints what the app then shows. Run by the README's start
 * command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchBubbly {

	@Test
	public void start() throws Exception {
		StandInPhone phone = new StandInPhone();
		phone.launch(true);

		System.out.println("== Overlay windows ==");
		// Lists every overlay window, hidden ones too, with its position.
		for (View v : StandInPhone.windows()) {
			System.out.println("  " + v.getClass().getSimpleName() + (v.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)")
					+ " at " + (int) v.getX() + "," + (int) v.getY());
		}
		// The service exists because launch was given the overlay permission.
		Notification n = shadowOf(phone.bubbly.get()).getLastForegroundNotification();
		System.out.println("== Foreground notification ==");
		System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
		System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		for (Notification.Action a : n.actions) {
			System.out.println("  [" + a.title + "]");
		}
		System.out.println("== Apps found ==");
		// App data holds quick actions as well as installed packages, so the action type is
		// printed for each.
		for (AppBean bean : InMemoryContainer.getInstance(phone.app).getAppdata().values()) {
			System.out.println("  " + bean.getActionType() + ": " + bean.getAppName() + " (" + bean.getPkgName() + ")");
		}
		System.out.println("== Edge apps ==");
		for (AppBean bean : InMemoryContainer.getInstance(phone.app).getEdgeApps()) {
			System.out.println("  " + bean.getAppName());
		}
		// Stops the service's timer so the run can end.
		phone.shutDown();
	}
}
