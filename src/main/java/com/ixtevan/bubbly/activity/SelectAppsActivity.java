package com.ixtevan.bubbly.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtevan.bubbly.adapters.AppSelectListAdapter;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;

/**
 * App picker. Lists the app data grouped by initial; the adapter acts on a tap according to the
 * "requestCode" extra and finishes this screen. For the edge apps (code 5) it also shows the
 * "n/5" count.
 */
public class SelectAppsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the extra is missing.
        int requestCode = getIntent().getIntExtra(Constants.REQUEST_CODE, 0);
        InMemoryContainer memory = InMemoryContainer.getInstance(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView edgeCount = new TextView(this);
        // Hidden unless the edge apps are being picked. It is still handed to the adapter, which
        // updates it as apps are tapped.
        edgeCount.setVisibility(View.GONE);
        if (requestCode == Constants.EDGE_APPS_REQUEST) {
            edgeCount.setText(memory.getMasterSettings().getEdgeAppsPackageList().size() + "/"
                    + Constants.EDGE_APPS_LIMT);
            edgeCount.setVisibility(View.VISIBLE);
        }
        ListView list = new ListView(this);
        list.setAdapter(new AppSelectListAdapter(this, memory.getAppInitialToPackageMap(),
                getPackageManager(), requestCode, edgeCount));
        // The count must be the layout's first child and the list its second; the tests find them
        // by that order.
        layout.addView(edgeCount);
        layout.addView(list);
        setContentView(layout);
    }
}
