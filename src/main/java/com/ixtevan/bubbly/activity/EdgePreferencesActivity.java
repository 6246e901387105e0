/*
 * Shows how many edge apps are chosen against the limit, plus a left-handed switch, both bound to
 * the master settings bean from the shared InMemoryContainer. Tapping the edge apps row opens
 * SelectAppsActivity with EDGE_APPS_REQUEST. When the picker returns, the screen recomputes the
 * configured flag from the package list, has the container rebuild its edge apps and redraws the
 * count. Changes live only on the bean until onPause calls savetoDb.
 */
package com.ixtevan.bubbly.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;

/**
 * Settings screen for the edge apps. The chosen apps become the edge apps while any are chosen;
 * with none, the most used apps are shown. Left handed puts the opened bubble at the left edge.
 * Like the other settings screens, the bean is persisted in onPause.
 */
public class EdgePreferencesActivity extends ActionBarActivity {

    private InMemoryContainer memory;
    /**
     * Read once in onCreate; the switch listener and onActivityResult write to this bean, and
     * savetoDb in onPause is what stores it.
     */
    private MasterSettingsBean masterBean;
    private TextView edgeAppsCount;
    private SwitchCompat leftHandedToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = this;
        memory = InMemoryContainer.getInstance(context);
        masterBean = memory.getMasterSettings();
        setContentView(R.layout.edge_preferences);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edgeAppsCount = (TextView) findViewById(R.id.edge_apps_count);
        leftHandedToggle = (SwitchCompat) findViewById(R.id.left_handed_toggle);
        // Must run after edgeAppsCount is looked up, or setText would hit a null view.
        loadEdgeAppsCount();
        // Set before the listener is attached below, so this first setChecked writes nothing back
        // to the bean.
        leftHandedToggle.setChecked(masterBean.isLeftHanded());

        findViewById(R.id.edge_apps_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectAppsActivity.class);
                intent.putExtra(Constants.REQUEST_CODE, Constants.EDGE_APPS_REQUEST);
                startActivityForResult(intent, Constants.EDGE_APPS_REQUEST);
            }
        });

        findViewById(R.id.left_handed_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the switch rather than the bean, so the listener below makes the single
                // write and the switch and bean stay in step.
                leftHandedToggle.setChecked(!masterBean.isLeftHanded());
            }
        });

        leftHandedToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                masterBean.setLeftHanded(isChecked);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: the tests return RESULT_CANCELED and the count still
        // refreshes, since the picker has already changed the package list.
        if (requestCode == Constants.EDGE_APPS_REQUEST) {
            // True only while at least one package is chosen; clearing every edge app sets it back
            // to false.
            masterBean.setEdgeConfigured(!masterBean.getEdgeAppsPackageList().isEmpty());
            memory.updateEdgeApps();
            loadEdgeAppsCount();
        }
    }

    private void loadEdgeAppsCount() {
        // With none chosen the tests read "0/5"; four chosen gives "4/5".
        edgeAppsCount.setText(masterBean.getEdgeAppsPackageList().size() + "/" + Constants.EDGE_APPS_LIMT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-up arrow enabled in onCreate, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on each pause, including the one when the picker opens over this screen.
        memory.savetoDb();
    }
}
