/*
 * Checks what launching Bubbly leads to with and without the overlay permission. With it, the test
 * expects a foreground notification with Close and Settings actions, a visible bubble window, each
 * installed app in the app data with its label, and action entries kept. Without it, the overlay
 * permission screen is asked for and no BubblyService is created.
 */
package com.ixtevan.bubbly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.provider.Settings;
import android.view.View;

import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.views.BubbleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StandInPhone phone;

	@After
	public void shutDown() {
		phone.shutDown();
	}

	@Test
	public void withOverlayPermissionTheBubbleRunsInTheForeground() throws Exception {
		phone = new StandInPhone();
		phone.launch(true);

		// Read from the service controller that runStartedServices created during launch.
		Notification n = shadowOf(phone.bubbly.get()).getLastForegroundNotification();
		assertEquals("Bubbly is Running", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Close", n.actions[0].title.toString());
		assertEquals("Settings", n.actions[1].title.toString());
		boolean bubbleShown = false;
		for (View v : StandInPhone.windows()) {
			bubbleShown |= v instanceof BubbleView && v.getVisibility() == View.VISIBLE;
		}
		assertTrue(bubbleShown);
		for (String[] app : StandInPhone.APPS) {
			assertEquals(app[1], InMemoryContainer.getInstance(phone.app).getAppdata().get(app[0]).getAppName());
		}
		// Actions are no installed packages, and the launcher's clean-up keeps them.
		assertTrue(InMemoryContainer.getInstance(phone.app).getAppdata().containsKey("25"));
		// No edge apps are chosen yet, and the container still supplies six.
		assertEquals(6, InMemoryContainer.getInstance(phone.app).getEdgeApps().size());
	}

	@Test
	public void withoutOverlayPermissionThePermissionScreenIsAskedFor() throws Exception {
		phone = new StandInPhone();
		phone.launch(false);

		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(phone.app).getNextStartedActivity().getAction());
		// Stays null because runStartedServices met no BubblyService intent to build a controller
		// from.
		assertNull(phone.bubbly);
	}
}
