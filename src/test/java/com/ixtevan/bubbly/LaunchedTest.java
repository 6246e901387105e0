package com.ixtevan.bubbly;

import org.junit.After;
import org.junit.Before;

/** Base of the tests that begin with Bubbly launched on the stand-in phone, the overlay allowed. */
public abstract class LaunchedTest {

	protected StandInPhone phone;

	@Before
	public void launch() throws Exception {
		phone = new StandInPhone();
		// true grants the overlay permission, so the service starts and the bubble is shown.
		phone.launch(true);
	}

	@After
	public void shutDown() {
		phone.shutDown();
	}
}
