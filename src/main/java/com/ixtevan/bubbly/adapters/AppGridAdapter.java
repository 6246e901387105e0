/*
 * Fills a grid with one cell per package name, showing the icon and label stored in the shared
 * in-memory app data. In the hide-apps and edge-apps selection screens it also shows a tick over
 * apps already in the matching master settings list. The constructor reads those two lists once
 * from the master settings and keeps them for every later getView call. getView reuses recycled
 * cells through a ViewHolder kept in the view tag. The request code passed in decides both how
 * ticks are handled and whether the compact overlay styling is applied.
 */
package com.ixtevan.bubbly.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.views.AnimatedImageView;
import com.ixtevan.bubbly.views.AppDrawerLayout;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {

  /**
   * Package names in display order: cell i shows packageList.get(i), and the list size is the cell
   * count.
   */
  private final List<String> packageList;
  InMemoryContainer memory;
  private MasterSettingsBean masterBean;
  /**
   * Bean of the cell most recently bound; every getView call overwrites it, so it only means
   * something within a single getView run.
   */
  AppBean appBean;
  private Context mContext;
  private List<String> hiddenAppsPackageList;
  private List<String> edgeAppsPackageList;
  PackageManager pm;
  /**
   * Screen mode. Hide-apps and edge-apps modes show ticks, the pop-up mode shrinks icons and
   * whitens labels, and any other code keeps the tick hidden.
   */
  private int requestCode;

  // Gets the context so it can be used later
  public AppGridAdapter(Context c, List<String> packageList, PackageManager pm, int requestCode) {
    mContext = c;
    memory = InMemoryContainer.getInstance(mContext);
    masterBean = memory.getMasterSettings();
    this.packageList = packageList;
    this.pm = pm;
    hiddenAppsPackageList = masterBean.getHiddenAppsPackageList();
    edgeAppsPackageList = masterBean.getEdgeAppsPackageList();
    this.requestCode = requestCode;
  }

  // Total number of things contained within the adapter
  public int getCount() {
    return packageList.size();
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

  public View getView(int position, View convertView, ViewGroup parent) {
    View grid = convertView;

    // A package with no entry in the app data gives a null bean; the cell is then shown empty.
    appBean = memory.getAppdata().get(packageList.get(position));
    LayoutInflater inflater =
        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    ViewHolder holder;
    // No recycled cell, so a new one is inflated and its child views are cached in a holder tag,
    // which lets later reuses skip findViewById.
    if (grid == null) {
      grid = inflater.inflate(R.layout.single_grid_element, null);

      holder = new ViewHolder();

      holder.gridText = (TextView) grid.findViewById(R.id.grid_text);
      holder.gridImage = (AnimatedImageView) grid.findViewById(R.id.grid_image);
      holder.orangeTick = (ImageView) grid.findViewById(R.id.orange_tick);
      grid.setTag(holder);

    } else {
      holder = (ViewHolder) grid.getTag();
    }

    if (appBean != null) {
      // 4: hidden apps selection, 5: edge apps selection
      if (requestCode == Constants.HIDE_APPS_REQUEST) {
        // The tick is set in both directions because a recycled cell may still carry the tick of
        // the package it showed before.
        if (!hiddenAppsPackageList.isEmpty()
            && hiddenAppsPackageList.contains(appBean.getPkgName())) {
          holder.orangeTick.setVisibility(View.VISIBLE);
        } else {
          holder.orangeTick.setVisibility(View.INVISIBLE);
        }
      } else if (requestCode == Constants.EDGE_APPS_REQUEST) {
        if (!edgeAppsPackageList.isEmpty()
            && edgeAppsPackageList.contains(appBean.getPkgName())) {
          holder.orangeTick.setVisibility(View.VISIBLE);
        } else {
          holder.orangeTick.setVisibility(View.INVISIBLE);
        }

      } else {
        // Null-checked here and in the empty-cell branch, unlike the two selection modes above.
        if (holder.orangeTick != null) {
          holder.orangeTick.setVisibility(View.INVISIBLE);
        }
      }

      holder.gridImage.setImageBitmap(appBean.getAppIcon());
      // 6: matched apps shown in the overlay
      if (requestCode == Constants.POP_UP_REQUEST) {
        ViewGroup.LayoutParams params = holder.gridImage.getLayoutParams();
        // Icon becomes a square of 40 dp converted to pixels, with height and width set to the
        // same value.
        params.height = params.width = (int) CommonUtil.convertDpToPixel(40, mContext);
        holder.gridImage.setLayoutParams(params);
        // Starts the icon animation using the drawer layout's shared animate value.
        holder.gridImage.animator(AppDrawerLayout.animate);
        holder.gridText.setTextColor(mContext.getResources().getColor(R.color.white));
      }
      String appLabel = appBean.getAppName();
      holder.gridText.setText(appLabel);
    } else {
      // Clears image, label and tick so that a recycled cell does not keep showing the previous
      // package.
      holder.gridImage.setImageBitmap(null);
      holder.gridText.setText("");
      if (holder.orangeTick != null) {
        holder.orangeTick.setVisibility(View.INVISIBLE);
      }
    }
    return grid;
  }

  private static class ViewHolder {

    AnimatedImageView gridImage;
    TextView gridText;
    ImageView orangeTick;
  }
}
