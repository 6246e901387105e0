/*
 * Stand-in for the analytics service, which is not rebuilt here: no server is reached, and each
 * hit a tracker sends is written to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		// This stub gives a new instance on each call. The real library keeps one instance.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
