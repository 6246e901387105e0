/*
 * Supplies grid cells for a list of GestureBean entries. Each cell shows the gesture's bitmap, the
 * name of the app bound to it and a delete icon. getView inflates the cell layout once, keeps its
 * child views in a ViewHolder stored as the view's tag, and rebinds them when a cell is recycled.
 * Whether the delete icon shows comes from a static flag on ConfiguredGesturesActivity chosen by
 * adapterKey, so delete mode appears only once rows are rebound, for example after
 * notifyDataSetChanged.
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
import com.ixtevan.bubbly.activity.ConfiguredGesturesActivity;
import com.ixtevan.bubbly.bean.GestureBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.views.AnimatedImageView;

import java.util.List;

public class GestureGridAdapter extends BaseAdapter {

    View deleteView;
    List<GestureBean> appGestureList;
    MasterSettingsBean masterBean;
    private Context context;
    PackageManager pm;
    /**
     * Compared with Constants.KEY_APPS in getView: that value selects the onAppDelete flag, and
     * any other value selects onActionDelete.
     */
    int adapterKey;
    InMemoryContainer memory;

    public GestureGridAdapter(Context context,PackageManager pm,List<GestureBean> appGestureList
                                ,int adapterKey) {
        this.context = context;
        this.pm = pm;
        this.appGestureList = appGestureList;
        this.adapterKey = adapterKey;
        memory = InMemoryContainer.getInstance(context);
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null; its size is read on each call, so
        // entries added to that same list appear after the grid refreshes.
        return appGestureList.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return null;
    }

    @Override
    public long getItemId(int paramInt) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null view means no cell can be reused, so the layout is inflated and its views are
        // looked up once; a recycled view already carries its ViewHolder in the tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.gestures_cards_single_element, null);
            holder = new ViewHolder();
            holder.gestureImage = (AnimatedImageView) view.findViewById(R.id.gesture_image);
            holder.deleteIcon = (ImageView) view.findViewById(R.id.gesture_deletion_icon);
            holder.gesturelabel = (TextView) view.findViewById(R.id.gesture_matching_app_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

            // Every GestureBean in the list needs an AppBean set, or the name lookup on the next
            // line throws.
            holder.gestureImage.setImageBitmap(appGestureList.get(pos).getBitmap());
            holder.gesturelabel.setText(appGestureList.get(pos).getAppBean().getAppName());
            // Each branch sets the icon to VISIBLE or GONE explicitly, so a recycled cell never
            // keeps the icon state of the row it showed before.
            if (adapterKey == Constants.KEY_APPS) {
                if (ConfiguredGesturesActivity.onAppDelete) {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteIcon.setVisibility(View.GONE);
                }
            } else {
                if (ConfiguredGesturesActivity.onActionDelete) {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteIcon.setVisibility(View.GONE);
                }
            }

        return view;

    }

    protected class ViewHolder {
        private AnimatedImageView gestureImage;
        private ImageView deleteIcon;
        private TextView gesturelabel;
    }
}
