/*
 * Stand-in for the support library's ActionBarActivity, which no registry here serves. It hands
 * on to the framework Activity and its own action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}
}
