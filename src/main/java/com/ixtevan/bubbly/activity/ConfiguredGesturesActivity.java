/*
 * Shows the saved gestures in two grids, one for apps and one for actions, built from bitmaps that
 * GestureStoreUtil generates. Each grid has its own delete mode, entered with its delete icon or a
 * long press and held in public static flags. A tap while in delete mode removes that gesture from
 * its list and the store, clears its letter mapping in the master settings, and then updates panel
 * visibility and grid height. The back key leaves delete mode before it leaves the screen. onPause
 * saves the master settings through InMemoryContainer.
 */
package com.ixtevan.bubbly.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.adapters.GestureGridAdapter;
import com.ixtevan.bubbly.bean.GestureBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.GestureStoreUtil;
import com.ixtevan.bubbly.util.InMemoryContainer;

import java.util.List;
import java.util.Map;

public class ConfiguredGesturesActivity extends ActionBarActivity {

    private GridView appsGridView;
    private GridView actionsGridView;
    private LinearLayout appsGridLayout;
    private LinearLayout actionsGridLayout;
    List<GestureBean> appGestureList;
    List<GestureBean> actionsGestureList;
    GestureStoreUtil gStore;
    MasterSettingsBean masterBean;
    Context context;
    GestureGridAdapter appsAdapter;
    GestureGridAdapter actionsAdapter;
    /**
     * Static so other classes can read them. They are reset in onCreate and cleared by the back
     * key or when both lists become empty.
     */
    public static boolean onAppDelete, onActionDelete;
    private RelativeLayout noConfigurationsGestureLayout;
    private ImageView appsDeleteIcon, actionsDeleteIcon;
    String alphaCoeff;
    /**
     * Column count and per-row height in dp, used to size each grid so it shows all its rows at
     * once.
     */
    final int COLUMNS = 3;
    final int gridRowHeight = 170;
    /**
     * True only between onResume and onPause of this screen.
     */
    public static boolean isConfiguredGesturesActivityActive = false;

    /**
     * Runs before onCreate, so gStore, masterBean and context are already set when the listeners
     * below use them.
     */
    public ConfiguredGesturesActivity() {
        context = this;
        gStore = GestureStoreUtil.getInstance(this);
        masterBean = InMemoryContainer.getInstance(context).getMasterSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configured_gestures_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appsGridView = (GridView) findViewById(R.id.gestureForAppsGridView);
        actionsGridView = (GridView) findViewById(R.id.gestureForActionsGridView);
        appsGridLayout = (LinearLayout) findViewById(R.id.apps_grid_layout);
        actionsGridLayout = (LinearLayout) findViewById(R.id.actions_grid_layout);
        appsDeleteIcon = (ImageView) findViewById(R.id.apps_delete_icon);
        actionsDeleteIcon = (ImageView) findViewById(R.id.actions_delete_icon);
        noConfigurationsGestureLayout = (RelativeLayout) findViewById(R.id.no_gestures_text_layout);

        onAppDelete = false;
        onActionDelete = false;

        // Gestures are split into the map under KEY_APPS and KEY_ACTIONS; those two lists then
        // back the adapters and are changed in place by the delete handlers.
        Map<Integer, List<GestureBean>> gBitmaps = gStore.generateGestureBitMaps(); //get current gestures(paths)
        appGestureList = gBitmaps.get(Constants.KEY_APPS);
        actionsGestureList = gBitmaps.get(Constants.KEY_ACTIONS);

        // Chooses which panels show before the adapters are set, so an empty grid is hidden from
        // the start.
        viewsVisibilitySetter(appGestureList, actionsGestureList); //setting views visibility according to the app and actions lists size

        appsAdapter = new GestureGridAdapter(context, getPackageManager(), appGestureList, Constants.KEY_APPS);
        actionsAdapter = new GestureGridAdapter(context, getPackageManager(), actionsGestureList, Constants.KEY_ACTIONS);

        adjustGridLayoutDim(appGestureList, Constants.KEY_APPS);
        adjustGridLayoutDim(actionsGestureList, Constants.KEY_ACTIONS);

        appsGridView.setAdapter(appsAdapter);
        actionsGridView.setAdapter(actionsAdapter);

        // app grid delete
        appsDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAppDelete = !onAppDelete;
                appsAdapter.notifyDataSetChanged();
            }
        });

        // actions grid delete
        actionsDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionDelete = !onActionDelete;
                // Setting the adapter again rebinds every cell, which shows the new delete mode
                // much like notifyDataSetChanged does for the apps grid.
                actionsGridView.setAdapter(actionsAdapter);
            }
        });

        //app delete gridview item click listener
        appsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onAppDelete) {
                    // A non-null alpha coefficient means the gesture is tied to a letter, so that
                    // key is removed from the master settings map as well.
                    if (appGestureList.get(position).getAlphaCoefficient() != null) {
                        alphaCoeff = appGestureList.get(position).getAlphaCoefficient();
                        if (masterBean.getConfiguredAplhabeticAppsMap().containsKey(alphaCoeff))
                            masterBean.getConfiguredAplhabeticAppsMap().remove(alphaCoeff);
                    }
                    // list.remove returns the removed bean, so the grid's list and the gesture
                    // store drop the same entry.
                    GestureStoreUtil.getInstance(context).removeGesture(appGestureList.remove(position));

                    // May hide this grid or show the empty layout; when both lists are now empty
                    // it also clears both delete flags.
                    viewsVisibilitySetter(appGestureList, actionsGestureList);
                    adjustGridLayoutDim(appGestureList, Constants.KEY_APPS);

                    appsAdapter.notifyDataSetChanged();
                }

            }
        });

        //action delete gridview item click listener
        actionsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onActionDelete) {
                    if (actionsGestureList.get(position).getAlphaCoefficient() != null) {
                        alphaCoeff = actionsGestureList.get(position).getAlphaCoefficient();
                        if (masterBean.getConfiguredAplhabeticAppsMap().containsKey(alphaCoeff))
                            masterBean.getConfiguredAplhabeticAppsMap().remove(alphaCoeff);
                    }
                    // Same steps as the apps grid, applied to the actions list and adapter.
                    GestureStoreUtil.getInstance(context).removeGesture(actionsGestureList.remove(position));

                    viewsVisibilitySetter(appGestureList, actionsGestureList);
                    adjustGridLayoutDim(actionsGestureList, Constants.KEY_ACTIONS);

                    actionsAdapter.notifyDataSetChanged();

                }
            }
        });

        // Returning true consumes the long press, so the same touch does not also reach
        // onItemClick and delete an item at once.
        appsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onAppDelete = true;
                appsAdapter.notifyDataSetChanged();
                return true;
            }
        });

        actionsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onActionDelete = true;
                actionsAdapter.notifyDataSetChanged();
                return true;
            }
        });


    }


    /**
     * Rows are the gesture count divided by COLUMNS, rounded up. For example, 7 gestures give 7 %
     * 3 = 1, so 7 / 3 + 1 = 3 rows, and 3 * 170 = 510 dp is converted to pixels for the height. An
     * empty list gives 0 rows and a height of 0.
     */
    private void adjustGridLayoutDim(List<GestureBean> gestureList, int key) {
        int finalHeight;
        int gridRows;
        if (key == Constants.KEY_APPS) {

            gridRows = (gestureList.size() % COLUMNS == 0) ? gestureList.size() / COLUMNS : (gestureList.size() / COLUMNS) + 1;
            finalHeight = (int) CommonUtil.convertDpToPixel(gridRows * gridRowHeight, this);
            ViewGroup.LayoutParams gridLayout = appsGridView.getLayoutParams();
            gridLayout.height = finalHeight;
            appsGridView.setLayoutParams(gridLayout);

        } else {

            gridRows = (gestureList.size() % COLUMNS == 0) ? gestureList.size() / COLUMNS : (gestureList.size() / COLUMNS) + 1;
            finalHeight = (int) CommonUtil.convertDpToPixel(gridRows * gridRowHeight, this);
            ViewGroup.LayoutParams gridLayout = actionsGridView.getLayoutParams();
            gridLayout.height = finalHeight;
            actionsGridView.setLayoutParams(gridLayout);

        }

    }

    /**
     * Covers four cases: both grids shown, neither shown (the empty message shows and delete mode
     * ends), only actions, or only apps.
     */
    private void viewsVisibilitySetter(List<GestureBean> appGestureList, List<GestureBean> actionsGestureList) {
        //both app and action gestures present
        if (appGestureList.size() != 0 && actionsGestureList.size() != 0) {
            appsGridLayout.setVisibility(View.VISIBLE);
            actionsGridLayout.setVisibility(View.VISIBLE);
            noConfigurationsGestureLayout.setVisibility(View.GONE);

        } else if (appGestureList.size() == 0 && actionsGestureList.size() == 0) {
            appsGridLayout.setVisibility(View.GONE);
            actionsGridLayout.setVisibility(View.GONE);
            noConfigurationsGestureLayout.setVisibility(View.VISIBLE);

            onActionDelete = false;
            onAppDelete = false;
        } else if (appGestureList.size() == 0) {
            appsGridLayout.setVisibility(View.GONE);
            actionsGridLayout.setVisibility(View.VISIBLE);
            noConfigurationsGestureLayout.setVisibility(View.GONE);
        } else {
            appsGridLayout.setVisibility(View.VISIBLE);
            actionsGridLayout.setVisibility(View.GONE);
            noConfigurationsGestureLayout.setVisibility(View.GONE);

        }
    }

    /**
     * The first back press while either grid is in delete mode only leaves delete mode and is
     * consumed. Repeated key events and presses outside delete mode go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && (onAppDelete || onActionDelete)) {
            onAppDelete = false;
            onActionDelete = false;
            appsAdapter.notifyDataSetChanged();
            actionsAdapter.notifyDataSetChanged();
            flag = true;
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    /**
     * Clears the active flag and saves the master settings, including any letter mappings removed
     * on this screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        isConfiguredGesturesActivityActive = false;
        InMemoryContainer.getInstance(context).savetoDb();

    }

    /**
     * Any selected option item, including the up arrow enabled in onCreate, finishes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        isConfiguredGesturesActivityActive = true;
    }


}
