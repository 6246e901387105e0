/*
 * A drawer popup that lists matched apps and actions under up to three section headings, built
 * from a sorted AppBean list. computeView must run after the constructor. It finds the child
 * views, feeds computeMap's grouping to the adapter and wires the pin, show-more and scroll
 * listeners. The static animate flag is shared by all instances, and toggleAnimate copies it into
 * the overlay layout's tag. The scroll listener closes the drawer through the overlay when the
 * user scrolls past the end, and swipeDetector classifies vertical swipes.
 */
package com.ixtevan.bubbly.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.activity.SelectAppsActivity;
import com.ixtevan.bubbly.adapters.AppSelectListAdapter;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.SettingsManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppDrawerLayout extends FrameLayout {

	/**
	 * Reset to false by each constructor and flipped only by toggleAnimate.
	 */
	public static boolean animate = false;
	private final String MOST_USED_APPS = "Frequently Used Apps", OTHER_APPS = "Other Apps", ACTIONS = "Actions";
	protected ImageView pinView;

	protected ListView listview;
	private RelativeLayout showMoreAppsLayout;
	private AppSelectListAdapter listAdapter;
	/**
	 * initialBottom and dynamicBottom hold the previous and current bottom edge of the last
	 * visible row, and onScroll compares them.
	 */
	private int requestCode = Constants.POP_UP_REQUEST, initialBottom, dynamicBottom = 0;
	/**
	 * isCheckedAtLauch stays false until the first drag or fling that starts with the list end not
	 * fully shown, and while it is false such a gesture closes the drawer at once.
	 */
	private boolean isScrolledUp, isEndReached, isCheckedAtLauch;
	private Context context;
	private Map<String, Set<String>> map;

	private OverlayLayout overlayLayout;
	private int swipeThreshold;
	private InMemoryContainer memory;

	public AppDrawerLayout(Context context, OverlayLayout overlayLayout) {
		super(context);
		this.context = context;
		memory = InMemoryContainer.getInstance(context);
		LayoutInflater.from(getContext()).inflate(R.layout.matched_apps_popup_base_layout, this, true);
		animate = false;
		this.overlayLayout = overlayLayout;
		// The threshold comes from the display height and 6 through CommonUtil.getPercentage, and
		// swipeDetector uses it in both directions.
		swipeThreshold = CommonUtil.getPercentage(SettingsManager.getInstance(context).getDisplayY(), 6);
	}

	/**
	 * Clears the scroll flags and returns the pin and show-more row to the unpinned look, so each
	 * new list starts from a known state.
	 */
	protected void computeView(final List<AppBean> sortedAppList) {
		isScrolledUp = false;
		isEndReached = false;
		isCheckedAtLauch = false;
		listview = (ListView) findViewById(R.id.matched_apps__list);
		showMoreAppsLayout = (RelativeLayout) findViewById(R.id.show_more_layout);
		showMoreAppsLayout.setVisibility(View.GONE);
		overlayLayout.setTag(false);
		pinView = (ImageView) findViewById(R.id.pin_image);
		pinView.setImageResource(R.drawable.pin);

		listAdapter = new AppSelectListAdapter(context, computeMap(sortedAppList), context.getPackageManager(), requestCode,
				overlayLayout);
		listview.setAdapter(listAdapter);
		pinView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAnimate();
				// Setting the adapter again rebuilds the rows, so an end-of-list state seen
				// earlier no longer holds.
				listview.setAdapter(listAdapter);
				isEndReached = false;
				// The help bubble shows only on the first pin tap ever. It is placed at the list's
				// x plus half this layout's width, and 35 dp below the list's top.
				if (!SettingsManager.getInstance(context).isPinAppHelp()) {
					SettingsManager.getInstance(context).setPinAppHelp(true);
					float padding = CommonUtil.convertDpToPixel(35, getContext());
					memory.showHelp(Constants.HELP_PIN_APP, (int) (listview.getX() + getWidth() / 2), (int) (listview.getY()
							+ padding), Constants.HELP_POS_VERTICAL, 0);
				}
			}
		});
		showMoreAppsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra(Constants.REQUEST_CODE, Constants.SHOW_MORE_APPS_REQUEST);
				i.setAction(Intent.ACTION_MAIN);
				// NEW_TASK is needed to start an activity from a non-activity context; the
				// collapse intent then goes to the service.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.setComponent(new ComponentName(context.getApplicationContext().getPackageName(), SelectAppsActivity.class.getName()));
				context.getApplicationContext().startActivity(i);
				context.startService(CommonUtil.getProxyIntent(context, Constants.ACTION_COLLAPSE_GESTURE));
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On a drag or fling, if the last row is already fully inside the list (all
				// content fits), the drawer closes right away. Otherwise the first such gesture
				// marks the check done.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

					// Check if the last view is visible
					if (!isCheckedAtLauch && listview.getLastVisiblePosition() == listview.getAdapter().getCount() - 1
							&& listview.getChildAt(listview.getChildCount() - 1).getBottom() <= listview.getHeight()) {
						overlayLayout.hideAppDrawer();
					} else {
						isCheckedAtLauch = true;
					}
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// Check if the last view is visible
					if (listview.getLastVisiblePosition() == listview.getAdapter().getCount() - 1
							&& listview.getChildAt(listview.getChildCount() - 1).getBottom() <= listview.getHeight()) {

						// Close only if the end was already reached before and the list is scrolled up
						if (isEndReached && isScrolledUp) {
							overlayLayout.hideAppDrawer();
						} else {
							// The first idle stop at the end only arms isEndReached, and a later
							// idle stop at the end while scrolled up closes the drawer.
							isEndReached = true;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// With no rows, getChildAt would return null, so there is nothing to measure.
				if (listview.getChildCount() == 0)
					return;

				initialBottom = dynamicBottom;
				dynamicBottom = listview.getChildAt(listview.getChildCount() - 1).getBottom();

				// A difference of zero or more counts as scrolled up, for example 900 then 880
				// gives 20. An equal bottom, giving 0, counts too.
				if (initialBottom - dynamicBottom >= 0) {
					isScrolledUp = true;
				} else {
					isScrolledUp = false;
				}
			}
		});
	}

	/**
	 * The LinkedHashMap keeps the section order: frequent apps, then actions, then others.
	 * OPEN_APP entries fill the first section up to 8, other types fill Actions up to 4, and the
	 * overflow of both goes to Other Apps. The sets drop duplicate package names and keep input
	 * order. For example, 10 apps and 5 actions split 8/4/3.
	 */
	private Map<String, Set<String>> computeMap(final List<AppBean> sortedAppList) {
		map = new LinkedHashMap<String, Set<String>>();

		map.put(MOST_USED_APPS, new LinkedHashSet<String>());
		map.put(ACTIONS, new LinkedHashSet<String>());
		map.put(OTHER_APPS, new LinkedHashSet<String>());

		for (AppBean bean : sortedAppList) {
			if (bean.getCustomId() == ActionUtil.OPEN_APP) {
				if (map.isEmpty() || map.get(MOST_USED_APPS).size() >= 8) {
					Set<String> pkgList = map.get(OTHER_APPS);
					pkgList.add(bean.getPkgName());
				} else {
					Set<String> pkgList = map.get(MOST_USED_APPS);
					pkgList.add(bean.getPkgName());
				}
			} else {
				if (map.isEmpty() || map.get(ACTIONS).size() >= 4) {
					Set<String> pkgList = map.get(OTHER_APPS);
					pkgList.add(bean.getPkgName());
				} else {
					Set<String> pkgList = map.get(ACTIONS);
					pkgList.add(bean.getPkgName());
				}
			}
		}
		// Empty sections are removed so the adapter gets only sections that have rows.
		if (map.get(MOST_USED_APPS).isEmpty()) {
			map.remove(MOST_USED_APPS);
		}
		if (map.get(ACTIONS).isEmpty()) {
			map.remove(ACTIONS);
		}
		if (map.get(OTHER_APPS).isEmpty()) {
			map.remove(OTHER_APPS);
		}
		return map;
	}

	/**
	 * Pinned shows pin_clicked and the show-more row, and unpinned hides the row again.
	 */
	private void toggleAnimate() {
		animate = !animate;
		overlayLayout.setTag(animate);
		if (animate) {
			pinView.setImageResource(R.drawable.pin_clicked);
			showMoreAppsLayout.setVisibility(View.VISIBLE);
		} else {
			pinView.setImageResource(R.drawable.pin);
			showMoreAppsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Measures raw screen Y against the initial touch. With a threshold of 120, a move of +150 is
	 * a bottom swipe, -130 is a top swipe, and +120 or -50 are invalid, because the checks are
	 * strict.
	 */
	public int swipeDetector(final float initialTouchY, final MotionEvent event) {
		final int swipeDistanceY = (int) (event.getRawY() - initialTouchY);
		if (swipeDistanceY > swipeThreshold) {
			// Swipe Down
			return Constants.SWIPE_POS_BOTTOM;
		} else if (swipeDistanceY < -swipeThreshold) {
			// Swipe Up
			return Constants.SWIPE_POS_TOP;
		}
		return Constants.INVALID_SWIPE;
	}

}
