/*
 * Builds a list of sections, one per map entry, each with a header from the entry key and a nested
 * GridView of that entry's packages rendered by AppGridAdapter. A click on a grid cell is routed
 * by the request code: it sets a swipe app and closes the screen, toggles hidden or edge app
 * selection, pins or launches an app from the overlay, or saves the current gesture for the chosen
 * app and persists it. Entry order is fixed at construction by copying the map's entry set into
 * mapEntries, and positions in getView and in the listeners index that list. The static
 * gestureSetFLag is reset by each new adapter and set to true whenever a gesture is pinned.
 */
package com.ixtevan.bubbly.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.activity.SelectAppsActivity;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.GestureStoreUtil;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.views.GestureView;
import com.ixtevan.bubbly.views.OverlayLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppSelectListAdapter extends BaseAdapter {

  /**
   * Static, so it is shared by all instances and can be read without an adapter. It is reset to
   * false in the constructor and set to true by every pinning click.
   */
  public static boolean gestureSetFLag = false;
  /**
   * Snapshot of the map's entries in iteration order at construction. getCount uses the map's own
   * size, so the two agree only while the map is not changed afterwards.
   */
  ArrayList<Map.Entry<String, Set<String>>> mapEntries;
  /**
   * Entry last bound in getView. The click listeners look their entry up again by section position
   * instead of reading this field, which changes with each bound row.
   */
  Map.Entry<String, Set<String>> me;
  TextView edgeCount;
  private List<String> packageList;
  private Context context;
  /**
   * Column count used when computing each nested grid's height.
   */
  private int columns = 4;
  private LayoutInflater inflater;
  private int requestCode;

  private PackageManager pm;

  private List<String> hiddenAppsPackageList;
  private List<String> edgeAppsPackageList;
  private int edgeLimit;

  private int gridRowSize;
  private Map<String, Set<String>> appInitialToPackageNameMap;
  private GestureStoreUtil gStore;
  private MasterSettingsBean masterBean;
  private InMemoryContainer memory;
  private OverlayLayout overlayLayout;

  // Gets the context so it can be used later
  public AppSelectListAdapter(
      Context context, Map<String, Set<String>> appMap, PackageManager pm, int requestCode, View view) {
    this.context = context;
    this.pm = pm;
    appInitialToPackageNameMap = appMap;
    this.requestCode = requestCode;
    memory = InMemoryContainer.getInstance(context);
    masterBean = memory.getMasterSettings();
    inflater =
        (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Height in dp per grid row: 110 normally, 95 in the pop-up overlay.
    gridRowSize = 110;
    // The extra view is an OverlayLayout in pop-up mode and the edge counter TextView in edge
    // mode. For any other code both fields stay null.
    if (this.requestCode == Constants.POP_UP_REQUEST) {
      overlayLayout = (OverlayLayout) view;
      edgeCount = null;
      gridRowSize = 95;
    } else if (this.requestCode == Constants.EDGE_APPS_REQUEST) {
      overlayLayout = null;
      edgeCount = (TextView) view;
    }
    hiddenAppsPackageList = masterBean.getHiddenAppsPackageList();
    edgeAppsPackageList = masterBean.getEdgeAppsPackageList();
    edgeLimit = Constants.EDGE_APPS_LIMT;
    gestureSetFLag = false;
    mapEntries = new ArrayList<>(appInitialToPackageNameMap.entrySet());
    gStore = GestureStoreUtil.getInstance(this.context);
  }

  // Total number of things contained within the adapter
  public int getCount() {
    return appInitialToPackageNameMap.size();
  }

  // Require for structure, not really used in my code.
  public Object getItem(int position) {
    return null;
  }

  // Require for structure, not really used in my code. Can be used to get the id of an item in the
  // adapter for manual control.
  public long getItemId(int position) {
    return 0;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    View v = convertView;

    final int listItemPosition = position;
    ViewHolder holder;

    // A new row inflates the overlay element in pop-up mode and the plain list element otherwise.
    // The holder stores whichever header and grid pair that layout provides.
    if (convertView == null) {
      holder = new ViewHolder();

      if (requestCode == Constants.POP_UP_REQUEST) {
        v = inflater.inflate(R.layout.matched_apps_list_element, null);
        holder.gridAppIcons = (GridView) v.findViewById(R.id.matched_apps_gridView);
        holder.gridText = (TextView) v.findViewById(R.id.matchedheadertext);
      } else {
        v = inflater.inflate(R.layout.single_list_element, null);
        holder.gridAppIcons = (GridView) v.findViewById(R.id.gridView);
        holder.gridText = (TextView) v.findViewById(R.id.headertext);
      }

      v.setTag(holder);
    } else {
      holder = (ViewHolder) v.getTag();
    }

    me = mapEntries.get(position);

    holder.gridText.setText(me.getKey());

    // Each bind copies the entry's package set into a fresh list and builds a new AppGridAdapter
    // for it, so grid adapters are never reused across rows.
    packageList = new ArrayList<>(me.getValue());

    AppGridAdapter gridAdapter = new AppGridAdapter(context, packageList, pm, requestCode);

    ViewGroup.LayoutParams params = holder.gridAppIcons.getLayoutParams();
    // Number of grid rows, rounded up. With 4 columns, 9 packages give 9/4 = 2 plus 1 = 3 rows,
    // while 8 packages give exactly 2.
    int i =
        (packageList.size() % columns == 0)
            ? packageList.size() / columns
            : (packageList.size() / columns) + 1;
    // A fixed height lets the nested grid show all its rows inside the list item. For example, 3
    // rows at 110 dp give 330 dp, converted to pixels.
    params.height = (int) CommonUtil.convertDpToPixel(gridRowSize * i, context);
    holder.gridAppIcons.setLayoutParams(params);

    holder.gridAppIcons.setAdapter(gridAdapter);

    holder.gridAppIcons.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          AppBean appBean;

          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // listItemPosition selects the section, while position here is the cell inside that
            // section's grid.
            Map.Entry<String, Set<String>> me = mapEntries.get(listItemPosition);
            List<String> currentPkgList = new ArrayList<>(me.getValue());
            appBean = memory.getAppdata().get(currentPkgList.get(position));
            String actionType = appBean.getActionType();

            switch (requestCode) {
              // Swipe selections store the package on the master settings and close the hosting
              // screen, so context must be a SelectAppsActivity in these modes.
              case Constants.SWIPE_UP_REQUEST:
                {
                  masterBean.setSwipeUpApp(appBean.getPkgName());
                  ((SelectAppsActivity) context).finish();
                  break;
                }
              case Constants.SWIPE_DOWN_REQUEST:
                {
                  masterBean.setSwipeDownApp(appBean.getPkgName());
                  ((SelectAppsActivity) context).finish();
                  break;
                }
              case Constants.SWIPE_SIDE_REQUEST:
                {
                  masterBean.setSwipeSideApp(appBean.getPkgName());
                  ((SelectAppsActivity) context).finish();
                  break;
                }
              case Constants.HIDE_APPS_REQUEST:
                {
                  // Toggles the clicked cell's own tick view, then redraws the list so the ticks
                  // in every grid follow the updated lists.
                  toggleSelection(view.findViewById(R.id.orange_tick), appBean.getPkgName(), requestCode);
                  notifyDataSetChanged();
                  break;
                }
              case Constants.EDGE_APPS_REQUEST:
                {
                  toggleSelection(view.findViewById(R.id.orange_tick), appBean.getPkgName(), requestCode);
                  // Shows how many edge apps are now selected, out of five.
                  edgeCount.setVisibility(View.VISIBLE);
                  edgeCount.setText(masterBean.getEdgeAppsPackageList().size() + "/5");
                  notifyDataSetChanged();
                  break;
                }
              case Constants.POP_UP_REQUEST:
                {
                  // A true Boolean tag on the overlay means pin mode. The current gesture is saved
                  // under package + separator + temporary key, the key is mapped to the package,
                  // and the result is persisted. Otherwise the app's action runs, and the gesture
                  // overlay collapses only when performAction returns true.
                  if (overlayLayout != null
                      && overlayLayout.getTag() != null
                      && ((Boolean) overlayLayout.getTag())) {
                    String key =
                        appBean.getPkgName().concat(Constants.COLON_SPLITTER).concat(GestureView.temporaryKey);
                    gStore.saveGesture(GestureView.currentGesture, key);
                    masterBean.getConfiguredAplhabeticAppsMap().put(GestureView.temporaryKey, appBean.getPkgName());
                    gestureSetFLag = true;
                    memory.savetoDb();
                    Toast.makeText(context, actionType.concat(" pinned: ").concat(appBean.getAppName()), Toast.LENGTH_SHORT)
                        .show();
                    CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_MATCHED_APPS, Constants.TRACKER_ACTION_PIN_APP, actionType);
                    overlayLayout.hideLayoutViews();
                  } else {
                    if (ActionUtil.getInstance().performAction(appBean, context)) {
                      context.startService(CommonUtil.getProxyIntent(context, Constants.ACTION_COLLAPSE_GESTURE));
                    }
                    CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_MATCHED_APPS, Constants.TRACKER_ACTION_OPEN_APP, actionType);
                  }
                  break;
                }
              case Constants.GESTURE_MATCH_REQUEST:
                {
                  // For the four shape keys, the gesture is stored under package + separator + key
                  // and recorded in the alphabetic apps map. Any other key stores the gesture
                  // under the bare package name and adds no map entry.
                  if (checkShapeCoeff(GestureView.temporaryKey)) {

                    String key =
                        appBean.getPkgName().concat(Constants.COLON_SPLITTER).concat(GestureView.temporaryKey);
                    GestureStoreUtil.getInstance(context).saveGesture(GestureView.currentGesture, key);

                    masterBean.getConfiguredAplhabeticAppsMap().put(GestureView.temporaryKey, appBean.getPkgName());
                  } else {
                    GestureStoreUtil.getInstance(context)
                        .saveGesture(GestureView.currentGesture, appBean.getPkgName());
                  }
                  gestureSetFLag = true;
                  memory.savetoDb();
                  CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_MAP_UNKNOWN, Constants.TRACKER_ACTION_PIN_APP, actionType);
                  ((SelectAppsActivity) context).finish();
                  context.startService(CommonUtil.getProxyIntent(context, Constants.ACTION_EXPAND_GESTURE));
                  Toast.makeText(context, actionType.concat(" pinned: ").concat(appBean.getAppName()), Toast.LENGTH_SHORT)
                      .show();
                  break;
                }
              case Constants.SHOW_MORE_APPS_REQUEST:
                {
                  // Pins like the shape case above, but always with the combined package and
                  // temporary key.
                  String key =
                      appBean.getPkgName().concat(Constants.COLON_SPLITTER).concat(GestureView.temporaryKey);
                  GestureStoreUtil.getInstance(context).saveGesture(GestureView.currentGesture, key);
                  masterBean.getConfiguredAplhabeticAppsMap().put(GestureView.temporaryKey, appBean.getPkgName());
                  gestureSetFLag = true;

                  memory.savetoDb();
                  gestureSetFLag = true;
                  CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_SHOW_MORE, Constants.TRACKER_ACTION_PIN_APP, actionType);
                  ((SelectAppsActivity) context).finish();
                  Toast.makeText(context, actionType.concat(" pinned: ").concat(appBean.getAppName()), Toast.LENGTH_SHORT)
                      .show();
                  break;
                }
            }
          }
        });

    holder.gridAppIcons.setOnItemLongClickListener(
        new AdapterView.OnItemLongClickListener() {
          AppBean appBean;

          @Override
          public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A long press acts only in pop-up mode when the overlay tag is present and false,
            // meaning outside pin mode. Returning false otherwise leaves the event unconsumed.
            if ((((requestCode == Constants.POP_UP_REQUEST)
                    && (overlayLayout != null))
                && (overlayLayout.getTag() != null))
                && (!(Boolean) overlayLayout.getTag())) {
              Map.Entry<String, Set<String>> me = mapEntries.get(listItemPosition);
              List<String> currentPkgList = new ArrayList<>(me.getValue());
              appBean = memory.getAppdata().get(currentPkgList.get(i));
              // custom id 20 opens the app's settings screen
              if (appBean.getCustomId() == ActionUtil.OPEN_APP) {
                // Collapses the overlay before opening the settings screen, and returns true to
                // consume the long press so no click follows it.
                context.startService(CommonUtil.getProxyIntent(context, Constants.ACTION_COLLAPSE_GESTURE));
                ActionUtil.getInstance().openApplicationSettings(context, appBean.getPkgName());
                return true;
              }
            }
            return false;
          }

        });

    return v;
  }

  /**
   * Flips the tick on the given cell view and mirrors the change in the hidden or edge package
   * list. The tick's current visibility, not list membership, decides whether this is an add or a
   * remove. Hidden changes are written back to the master settings on every toggle. Edge changes
   * are written back only when the list reaches edgeLimit.
   */
  private void toggleSelection(
      View orangeTick, final String selectedAppPackage, final int requestCode) {
    if (requestCode == Constants.HIDE_APPS_REQUEST) {
      if (orangeTick.getVisibility() == View.VISIBLE) {
        orangeTick.setVisibility(View.INVISIBLE);
        if (!hiddenAppsPackageList.isEmpty()
            && hiddenAppsPackageList.contains(selectedAppPackage)) {

          hiddenAppsPackageList.remove(selectedAppPackage);
        }

      } else {
        orangeTick.setVisibility(View.VISIBLE);

        if (!hiddenAppsPackageList.contains(selectedAppPackage)) {
          hiddenAppsPackageList.add(selectedAppPackage);
        }
      }
      // fetch and update master bean
      masterBean.setHiddenAppsPackageList(hiddenAppsPackageList);

    } else if (requestCode == Constants.EDGE_APPS_REQUEST) {
      if (orangeTick.getVisibility() == View.VISIBLE) {
        orangeTick.setVisibility(View.INVISIBLE);
        if (!edgeAppsPackageList.isEmpty() && edgeAppsPackageList.contains(selectedAppPackage)) {
          edgeAppsPackageList.remove(selectedAppPackage);
        }
      } else {
        orangeTick.setVisibility(View.VISIBLE);
        // Adds only while below the limit and never as a duplicate; the tick is shown even when
        // the add is skipped.
        if ((edgeAppsPackageList.size() < edgeLimit)
            && !edgeAppsPackageList.contains(selectedAppPackage)) {
          edgeAppsPackageList.add(selectedAppPackage);
        }
        // Reaching exactly the limit saves the list, shows a short toast and closes the selection
        // screen.
        if (edgeAppsPackageList.size() == edgeLimit) {
          Toast.makeText(context, "Done", Toast.LENGTH_SHORT).show();
          masterBean.setEdgeAppsPackageList(edgeAppsPackageList);
          ((SelectAppsActivity) context).finish();
        }
      }
    }
  }

  /**
   * Returns true when the key matches one of the four shape constants, ignoring case; any other
   * key gives false.
   */
  private boolean checkShapeCoeff(String key) {
    boolean isShape = false;
    if (key.equalsIgnoreCase(Constants.SQUARE_COEFF)
        || key.equalsIgnoreCase(Constants.RHOMBUS_COEFF)
        || key.equalsIgnoreCase(Constants.TRIANGLE_COEFF)
        || key.equalsIgnoreCase(Constants.HEARTINE_COEFF)) {
      isShape = true;
    }
    return isShape;
  }

  /**
   * Holds a row's header text and nested grid, stored in the row's tag so reused rows skip
   * findViewById.
   */
  public static class ViewHolder {

    public TextView gridText;
    public GridView gridAppIcons;
  }
}
