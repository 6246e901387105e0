/*
 * Floating app-shortcut bubble that is added as its own window beside a parent bubble and
 * positioned relative to that parent. The constructor adds the view invisible and at zero scale,
 * loads the icon, starts the enter animation and then places the view above, below, left, right or
 * over the centre of the parent. Callers then grow or shrink it with expandView and shrinkView
 * while it stays attached to the window manager.
 */
package com.ixtevan.bubbly.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.SettingsManager;

public class SwipeView extends WindowView {
	private int order;
	private Bitmap icon;

	/**
	 * Supplies both the icon bitmaps and the toggle state that decides which icon is shown.
	 */
	private AppBean appBean;

	float expandVal = 1;
	float shrinkVal = 0.7f;
	/**
	 * Kept from enterAnim so expandView can cancel the entry scaling before starting its own.
	 */
	ObjectAnimator xScaleAnim;
	ObjectAnimator yScaleAnim;

	public SwipeView(Context context, WindowManager parent, AppBean bean,
                     float order, float parentX, float parentY, float parentDimen) {
		// getParams is static because it is evaluated as a constructor argument, before this
		// instance exists.
		super(context, parent, getParams(), Constants.SWIPE_VIEW_PERCENT);
		this.order = (int)order;

        appBean =bean;

        setAlpha(0);
        setScaleX(0);
        setScaleY(0);
        // The view is added before setX/setY run, because WindowView.setX/setY push params.x/y
        // through updateViewLayout, which needs an attached view.
        parent.addView(this, params);

		SettingsManager settings = SettingsManager.getInstance(context);
		updateAppIcon();
		enterAnim();
		// Branches compare the float argument, not the int field. Example for bottom: parentX=100,
		// parentDimen=200, viewCenter=50 gives x = 100 + 100 - 50 = 150, centring this view under
		// the parent's centre.
		if (order == Constants.SWIPE_POS_BOTTOM)
		{
			setX(parentX - this.getViewCenter() + parentDimen / 2f);
			setY(parentDimen / 2f + parentY + (getViewCenter() * 2 + CommonUtil.getPercentage(settings.getDisplayY(), 4)));
		}
		else if (order == Constants.SWIPE_POS_TOP)
		{
			setX(parentX - getViewCenter() + parentDimen / 2f);
			setY(parentY - (getViewCenter() * 2 + CommonUtil.getPercentage(settings.getDisplayY(), 4)));
		}
		else if (order == Constants.SWIPE_POS_LEFT)
		{
			// Left and right offsets use three view centres plus the same display-based gap as top
			// and bottom, so horizontal neighbours sit farther out.
			setX(parentX - getViewCenter() + parentDimen / 2f - (getViewCenter() * 3 + CommonUtil.getPercentage(settings.getDisplayY(), 4)));
			setY(parentY - getViewCenter() + parentDimen / 2f);
		}
		else if (order == Constants.SWIPE_POS_RIGHT)
		{
			setX(parentX - getViewCenter() + parentDimen / 2f + (getViewCenter() * 3 + CommonUtil.getPercentage(settings.getDisplayY(), 4)));
			setY(parentY - getViewCenter() + parentDimen / 2f);
		}
		else if (order == Constants.INVALID_SWIPE) // center
		{
			// The centre case subtracts the radius rather than viewCenter, so it is offset by the
			// shadow margin (viewCenter minus radius).
			setX(parentDimen / 2f + parentX - (getViewRadius()));
			setY(parentDimen / 2f + parentY - (getViewRadius()));
		}
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void expandView() {
		// Skips if already at full scale. Otherwise the entry animators are cancelled so they do
		// not keep driving scale toward shrinkVal while this grows it.
		if (getScaleX() != expandVal) {
			if (xScaleAnim != null) {
				xScaleAnim.cancel();
				yScaleAnim.cancel();
			}
			ObjectAnimator.ofFloat(this, "scaleX", shrinkVal, expandVal).setDuration(100).start();
			ObjectAnimator.ofFloat(this, "scaleY", shrinkVal, expandVal).setDuration(100).start();
		}
	}

	public void shrinkView() {
		// Runs only at exactly full scale, so a view still entering or mid-expansion is not
		// shrunk.
		if (getScaleX() == expandVal) {
			ObjectAnimator.ofFloat(this, "scaleX", expandVal, shrinkVal).setDuration(100).start();
			ObjectAnimator.ofFloat(this, "scaleY", expandVal, shrinkVal).setDuration(100).start();
		}
	}

	private void updateAppIcon() {
		icon = appBean.getNegAppIcon();

		// The negative icon is used when the toggle is on or no normal icon exists.
		if ( ActionUtil.getInstance().getToggleStatus(appBean,context) ||appBean.getAppIcon() == null)
			icon = appBean.getNegAppIcon();
		else
			icon = appBean.getAppIcon();
		// Scaled to a 2 * radius square, which onDraw paints at the top-left origin.
		icon = Bitmap.createScaledBitmap(icon, getViewRadius() * 2, getViewRadius() * 2, true);
		invalidate();
	}

	private static WindowManager.LayoutParams getParams() {
		WindowManager.LayoutParams params =  new WindowManager.LayoutParams(
		WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		return params;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(icon, 0, 0, getFillPaint());
	}

	@Override
	protected void initPaints() {
		// Fill paint
		Paint linePaint = getFillPaint();
		linePaint.setAntiAlias(true);
		// Bitmap filtering smooths the scaled icon when drawn.
		linePaint.setFilterBitmap(true);
		linePaint.setDither(true);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onSystemUiChanged(int visiblity) {
	}

	/**
	 * Fades in over 300 ms while scaling from 0 to the 0.7 resting size.
	 */
	private void enterAnim() {
		ObjectAnimator.ofFloat(this, "alpha", 0, 1).setDuration(300).start();
		xScaleAnim = ObjectAnimator.ofFloat(this, "scaleX", 0, shrinkVal);
		xScaleAnim.setDuration(300).start();
		yScaleAnim = ObjectAnimator.ofFloat(this, "scaleY", 0, shrinkVal);
		yScaleAnim.setDuration(300).start();
	}

}
