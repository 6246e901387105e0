/*
 * Adapter for bubble settings pickers that renders rows from one of three layouts, chosen by the
 * resource id passed to the constructor. One constructor takes bubble type beans, shown as an icon
 * and a name. The other takes name strings for the size and transparency pickers, where each row
 * shows the current bubble type's icon, scaled or faded according to its position. getDropDownView
 * always reads from the bean list, while getView chooses its data source from the layout resource.
 */
package com.ixtevan.bubbly.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.bean.BubbleTypeModelBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;

import java.util.ArrayList;

public class BubbleAdapter extends ArrayAdapter {

  private Context activity;
  /**
   * Set only by the bean constructor; nameArray, in turn, is set only by the string constructor.
   */
  private ArrayList<BubbleTypeModelBean> spinnerItems;
  BubbleTypeModelBean tempValues = null;
  LayoutInflater inflater;
  public Resources res;
  MasterSettingsBean masterBean;
  /**
   * Layout inflated for every row, and compared in getView to choose the rendering branch.
   */
  private int resource;

  private String[] nameArray;

  public BubbleAdapter(
      Context activitySpinner, int textViewResourceId, ArrayList<BubbleTypeModelBean> objects) {
    // Passes the layout id to ArrayAdapter as both the row resource and the text view id.
    super(activitySpinner, textViewResourceId, textViewResourceId, objects);

    /** Assign the context, bubbles data and bubblw type. */
    masterBean = InMemoryContainer.getInstance(activity).getMasterSettings();
    activity = activitySpinner;
    spinnerItems = objects;
    resource = textViewResourceId;
    inflater = (LayoutInflater) activitySpinner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public BubbleAdapter(Context activitySpinner, int textViewResourceId, String[] nameArray) {
    super(activitySpinner, textViewResourceId, nameArray);

    /** Assign the context, bubbles data and bubblw type. */
    masterBean = InMemoryContainer.getInstance(activity).getMasterSettings();
    activity = activitySpinner;
    this.nameArray = nameArray;
    resource = textViewResourceId;
    inflater =
        (LayoutInflater) activitySpinner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {

    // must reuse the received convertView
    View row = convertView;

    // Recycled rows are reused as they are; new ones are inflated against the parent without being
    // attached to it.
    if (row == null) {
      // create new row
      row = inflater.inflate(resource, parent, false);
    }

    /** Get each Bubble bean from currently Position */
    BubbleTypeModelBean bubbleTypeBean = spinnerItems.get(position);

    /** Get the reference of ImageView and TextView from the row layout. */
    if (bubbleTypeBean != null) {
      ImageView icon = (ImageView) row.findViewById(R.id.bubble_type_spinner_icon);
      TextView text = (TextView) row.findViewById(R.id.bubble_type_spinner_text);

      // Every drop-down row shows the same fixed drawable, with the bean's name as its text.
      icon.setImageResource(R.drawable.buy_now);
      if (text != null) {
        text.setText(bubbleTypeBean.getBubbleName());
      }
    }

    return row;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;

    if (row == null) {
      /** Create new row */
      row = inflater.inflate(resource, parent, false);
    }

    // Bubble type rows take icon and name from the bean, and each is set only if the layout
    // contains that view.
    if (resource == R.layout.bubble_type_single_spinner_element) {
      /** Get each Bubble bean from currently Position */
      BubbleTypeModelBean bubbleTypeBean = spinnerItems.get(position);

      /** Get the reference of ImageView and TextView from the row layout. */
      if (bubbleTypeBean != null) {
        ImageView icon = (ImageView) row.findViewById(R.id.bubble_type_spinner_icon);
        TextView text = (TextView) row.findViewById(R.id.bubble_type_spinner_text);

        if (icon != null) {
          icon.setImageResource(bubbleTypeBean.getImageId());
        }
        if (text != null) {
          text.setText(bubbleTypeBean.getBubbleName());
        }
      }

    } else if (resource == R.layout.bubble_size_single_dialog_element) {

      String size = nameArray[position];
      TextView text = (TextView) row.findViewById(R.id.bubble_size_spinner_text);
      ImageView icon = (ImageView) row.findViewById(R.id.bubble_size_spinner_icon);
      icon.requestLayout();
      // The icon starts as a 40 dp square and shrinks by position: position 1 divides it by 1.5,
      // position 2 by 2 and position 3 by 4, while any other position keeps full size. For
      // example, a 120 px base gives 80, 60 and 30 px.
      ViewGroup.LayoutParams params = icon.getLayoutParams();
      params.height = (int) CommonUtil.convertDpToPixel(40, activity);
      params.width = (int) CommonUtil.convertDpToPixel(40, activity);
      switch (position) {
        case 1:
          params.height = (int) (params.height / 1.5F);
          params.width = (int) (params.width / 1.5F);
          break;
        case 2:
          params.height /= 2;
          params.width /= 2;
          break;
        case 3:
          params.height /= 4;
          params.width /= 4;
          break;
      }
      // Every size row shows the icon of the bubble type currently stored in the master settings.
      icon.setImageResource(
          CommonUtil.getBubbleTypeIconResource(
              activity, masterBean.getBubbleTypeResource(), Constants.DRAWABLE));
      text.setText(size);
    } else {
      // Any other layout is treated as the transparency picker. It shows the same current-type
      // icon, with alpha chosen by positions 0 to 3 from solid to glass; other positions leave the
      // alpha as it was.
      TextView text = (TextView) row.findViewById(R.id.bubble_transparency_spinner_text);
      ImageView icon = (ImageView) row.findViewById(R.id.bubble_transparency_spinner_icon);
      text.setText(nameArray[position]);
      icon.setImageResource(
          CommonUtil.getBubbleTypeIconResource(
              activity, masterBean.getBubbleTypeResource(), Constants.DRAWABLE));
      switch (position) {
        case 0:
          icon.setAlpha(Constants.BUBBLE_TRANSPARENCY_SOLID);
          break;
        case 1:
          icon.setAlpha(Constants.BUBBLE_TRANSPARENCY_TRANSLUCENT);
          break;
        case 2:
          icon.setAlpha(Constants.BUBBLE_TRANSPARENCY_FROST);
          break;
        case 3:
          icon.setAlpha(Constants.BUBBLE_TRANSPARENCY_GLASS);
          break;
      }
    }
    return row;
  }
}
