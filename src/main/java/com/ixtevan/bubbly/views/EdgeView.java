/*
 * One round overlay item that shows an AppBean's icon, stacked in a column above the bubble by its
 * order. The constructor adds it to the overlay at alpha 0, places it, loads the icon and, if
 * launchEdge is set, plays enterAnim. A touch shrinks it on press. Release restores it, runs the
 * action, collapses the gesture if the action returns true, logs a tracker event and re-reads the
 * icon 100 ms later. hideAnim reverses the stagger and hides the view when its fade ends.
 */
package com.ixtevan.bubbly.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.SettingsManager;

public class EdgeView extends OverlayLayoutView {

	private AppBean appBean;
	/**
	 * The integer stack position, which drives the stagger delays of enterAnim and hideAnim.
	 */
	private int order;
	private Bitmap icon;

	/**
	 * Creates a new EdgeView stacked above the bubble and adds it to the overlay layout
	 */
	public EdgeView(Context context, final OverlayLayout overlayLayout, AppBean bean, float order, float bubbleX, float bubbleY,
			float bubbleHeight, int spacing, boolean launchEdge) {
		// The params come from a static helper because instance members can't be used before the
		// super call.
		super(context, getParams(), Constants.EDGE_PERCENT);
		this.order = (int) order;
		appBean = bean;
		setAlpha(0);
		overlayLayout.addView(this, params);
		// Centres the view on the bubble's horizontal centre.
		setX(bubbleX - getViewCenter() + bubbleHeight / 2);
		// Each step up is one diameter plus a display-height-based gap, times the float order. For
		// example, radius 40, a gap of 20 and order 2 give the bubble's centre minus 200.
		setY(bubbleY + bubbleHeight / 2 - (2 * getViewRadius() + CommonUtil.getPercentage(SettingsManager.getInstance(context).getDisplayY(), spacing)) * (order));
		updateAppIcon();
		if (launchEdge) {
			enterAnim();
		}
	}

	private static FrameLayout.LayoutParams getParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		return params;
	}

	/**
	 * The negative icon is used when the toggle is on or there is no normal icon. The icon is
	 * scaled to the view's diameter so onDraw can draw it at the shadow offset.
	 */
	private void updateAppIcon() {
		icon = appBean.getNegAppIcon();
		boolean toggleStatus = ActionUtil.getInstance().getToggleStatus(appBean, context);
		if (toggleStatus || appBean.getAppIcon() == null) {
			icon = appBean.getNegAppIcon();
		} else {
			icon = appBean.getAppIcon();
		}
		icon = Bitmap.createScaledBitmap(icon, getViewRadius() * 2, getViewRadius() * 2, true);
		invalidate();
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		performClick();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setScaleX(0.7f);
			setScaleY(0.7f);
			break;
		case MotionEvent.ACTION_UP:
			setScaleX(1f);
			setScaleY(1f);
			if (ActionUtil.getInstance().performAction(appBean, context)) {
				context.startService(CommonUtil.getProxyIntent(context, Constants.ACTION_COLLAPSE_GESTURE));
			}
			CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_EDGE_APP, Constants.TRACKER_ACTION_OPEN_APP, appBean.getActionType());
			// The icon is read again after a short delay so it shows any toggle state the action
			// changed.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateAppIcon();
				}
			}, 100);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The icon is inset by the shadow width on both axes.
		canvas.drawBitmap(icon, getShadowWidth(), getShadowWidth(), getStrokePaint());
	}

	@Override
	protected void initPaints() {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Starts order × 20 ms late, so order 3 waits 60 ms. It rises one diameter into place, grows
	 * from scale 0 and fades in over 300 ms.
	 */
	protected void enterAnim() {
		long delay = order * 20;
		setVisible(true);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
		ObjectAnimator yEAnimator = ObjectAnimator.ofFloat(this, "y", getY() + getViewRadius() * 2, getY());
		ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0f, 1f);
		ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(this, "scaleY", 0f, 1f);
		yEAnimator.setStartDelay(delay);
		yScaleAnimator.setStartDelay(delay);
		alphaAnimator.setStartDelay(delay);
		xScaleAnimator.setStartDelay(delay);
		xScaleAnimator.setDuration(300).start();
		yScaleAnimator.setDuration(300).start();
		yEAnimator.setDuration(300).start();
		alphaAnimator.setDuration(300).start();
	}

	protected void hideAnim() {
		// The stagger is reversed: order 1 waits 100 ms and order 5 waits 20 ms. There is no
		// movement, and visibility is cleared only when the alpha fade ends.
		long delay = (6 - order) * 20;
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
		ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0f);
		ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0f);
		yScaleAnimator.setStartDelay(delay);
		alphaAnimator.setStartDelay(delay);
		xScaleAnimator.setStartDelay(delay);
		xScaleAnimator.setDuration(100).start();
		yScaleAnimator.setDuration(100).start();
		alphaAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setVisible(false);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		alphaAnimator.setDuration(100).start();

	}

}
