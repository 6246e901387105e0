/*
 * A dark gradient overlay that recognizes a single drawn stroke. Outside edit mode, the stroke is
 * first matched against the user library and, on a match, the mapped app is launched. Otherwise it
 * is matched against the alphabet and shape library: a configured key launches its app, a letter
 * with matching apps opens the app drawer, and anything else opens the configure view with its
 * positive button set to start SelectAppsActivity. The static temporaryKey and currentGesture
 * carry the matched key and stroke across this flow, and each constructor clears them. The view
 * fades in on attach and out on detach.
 */
package com.ixtevan.bubbly.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.activity.SelectAppsActivity;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.GestureStoreUtil;
import com.ixtevan.bubbly.util.InMemoryContainer;

import java.util.List;

public class GestureView extends GestureOverlayView {
	private Context context;
	private final String LOG = GestureView.class.getSimpleName();
	private GestureStoreUtil gStore;
	/**
	 * Static, so all instances share them; the listeners set them and each constructor resets
	 * them.
	 */
	public static String temporaryKey;
	public static Gesture currentGesture;
	MasterSettingsBean masterBean;
	InMemoryContainer memory;

	@SuppressLint("NewApi")
	public GestureView(Context context, boolean isEdit) {
		super(context);
		setGestureColor(Color.WHITE);
		setGestureStrokeType(GESTURE_STROKE_TYPE_SINGLE);
		setGestureStrokeAngleThreshold(0.0f);
		setGestureStrokeSquarenessTreshold(0.0f);
		setGestureStrokeWidth(CommonUtil.getStrokeWidthBasedOnDisplay(context));
		GradientDrawable gD = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.parseColor("#C8000000"),
				Color.parseColor("#6E000000") });
		// setBackground exists from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(gD);
		} else {
			setBackgroundDrawable(gD);
		}

		gStore = GestureStoreUtil.getInstance(context);
		// isEdit picks which listener handles finished strokes, and the edit listener has an empty
		// body.
		if (isEdit) {
			addOnGesturePerformedListener(onEditListener);
		} else {
			addOnGesturePerformedListener(onOverlayListener);
		}
		this.context = context;
		memory = InMemoryContainer.getInstance(this.context);
		masterBean = memory.getMasterSettings();
		// Clears any key or stroke left by an earlier overlay.
		temporaryKey = null;
		currentGesture = null;
	}

	GestureOverlayView.OnGesturePerformedListener onEditListener = new GestureOverlayView.OnGesturePerformedListener() {
		@Override
		public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

		}
	};

	GestureOverlayView.OnGesturePerformedListener onOverlayListener = new GestureOverlayView.OnGesturePerformedListener() {
		@Override
		public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

			// Returns null when no user gesture scores at least the user minimum.
			String key = gStore.isGesturePresent(gesture, gStore.getUserLibrary(), GestureStoreUtil.MIN_PREDICITION_SCORE_USER);
			if (key != null && !key.contains(Constants.COLON_SPLITTER)) {
				currentGesture = null;
				// The part of the key before the first separator is the lookup key for the app
				// data.
				final AppBean appdata = memory.getAppdata().get(key.split(Constants.COLON_SPLITTER)[0]);
				if (ActionUtil.getInstance().performAction(appdata, context)) {
					context.startService(CommonUtil.getProxyIntent(context, Constants.ACTION_COLLAPSE_GESTURE));
				}
				CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_MAP_UNKNOWN, Constants.TRACKER_ACTION_OPEN_APP, appdata.getActionType());
			} else {
				// The fallback match uses the alphabet library and its own minimum score.
				key = gStore.isGesturePresent(gesture, gStore.getAlphabetLibrary(), GestureStoreUtil.MIN_PREDICITION_SCORE_ALPHABET);
				if (key != null) {
					alphaGestureMatchedFlow(key, gesture);
				} else {
					Log.d(LOG, "Not Found");
					// No letter or shape: the gesture is pinned under the app alone, not an earlier key.
					temporaryKey = "";
					getParentView().openConfigureView();
					openSelectAppsActivity(gesture);
				}
			}
		}
	};

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		performClick();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			getParentView().hideLayoutViews();
		}
		return false;
	}

	/**
	 * Returns null when the parent isn't an OverlayLayout.
	 */
	private OverlayLayout getParentView() {
		ViewParent parentView = super.getParent();
		return parentView instanceof OverlayLayout ? (OverlayLayout) parentView : null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		fadeIn();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		fadeOut();
	}

	public void fadeIn() {
		ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
		backgroundColorAnimator.start();
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == GONE) {
			fadeOut();
		} else {
			fadeIn();
		}
		super.setVisibility(visibility);
	}

	public void fadeOut() {
		ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
		backgroundColorAnimator.start();
	}

	/**
	 * Doesn't open anything now; it arms the configure view's positive button. On click it stores
	 * the stroke, hides the configure view, starts the activity with GESTURE_MATCH_REQUEST and
	 * collapses the gesture.
	 */
	private void openSelectAppsActivity(final Gesture gesture) {
		Button posButton = (Button) getParentView().getConfigureView().findViewById(R.id.posButton);
		posButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentGesture = gesture;
				getParentView().hideConfigureView();
				Intent i = new Intent(context, SelectAppsActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.putExtra(Constants.REQUEST_CODE, Constants.GESTURE_MATCH_REQUEST);
				context.startActivity(i);
				context.startService(CommonUtil.getProxyIntent(context, Constants.ACTION_COLLAPSE_GESTURE));
			}
		});
	}

	/**
	 * The key is kept in temporaryKey first. A key already set in the master settings launches its
	 * mapped package directly; otherwise the stroke is kept and the letter's app list decides
	 * between configure and drawer.
	 */
	private void alphaGestureMatchedFlow(String key, Gesture gesture) {

		temporaryKey = key;
		if (masterBean.getConfiguredAplhabeticAppsMap().containsKey(temporaryKey)) {
			String pkg = masterBean.getConfiguredAplhabeticAppsMap().get(temporaryKey);
			AppBean appBean = memory.getAppdata().get(pkg);
			if (ActionUtil.getInstance().performAction(appBean, context)) {
				context.startService(CommonUtil.getProxyIntent(context, Constants.ACTION_COLLAPSE_GESTURE));
			}
		} else {
			currentGesture = gesture;
			Log.d(LOG, "Found: " + key);
			final List<AppBean> sortedAppList = CommonUtil.getSortedAppList(context, key.charAt(0));
			// Shape keys always go to configure, even when apps exist for the key's first
			// character.
			if (CommonUtil.isNullOrEmpty(sortedAppList) || key.equalsIgnoreCase(Constants.SQUARE_COEFF)
					|| key.equalsIgnoreCase(Constants.RHOMBUS_COEFF) || key.equalsIgnoreCase(Constants.TRIANGLE_COEFF)
					|| key.equalsIgnoreCase(Constants.HEARTINE_COEFF)) {
				Log.d(LOG, "No Matching Apps Found");
				getParentView().openConfigureView();
				openSelectAppsActivity(gesture);
			} else {
				getParentView().openAppDrawer(sortedAppList);
			}
		}
	}

}
