/*
 * Trash target bubble that lives in its own overlay window and waits off the bottom of the screen
 * until shown. Hide coordinates come from WindowView's max values, and visibility changes are
 * turned into x/y animations: VISIBLE slides the bubble up near the bottom centre, GONE slides it
 * back to the hide point without actually hiding the view. The animations drive the overridden
 * getX/getY and WindowView's setX/setY, so each frame updates the window layout params. expand and
 * shrink scale it between 0.8 and 1.1 as a drop-target cue, and a configuration change recomputes
 * the hide point and re-hides it.
 */
package com.ixtevan.bubbly.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;

public class TrashBubbleView extends WindowView {
	private int hideX;
	private int hideY;
	private Bitmap bitmap;
	private int imageY;
	private int imageX;
	private WindowManager parent;


	public TrashBubbleView(Context context, WindowManager parent) {
		super(context, parent,
				new WindowManager.LayoutParams(
		WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
						PixelFormat.TRANSLUCENT), Constants.TRASH_PERCENT);
		this.parent =parent;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// Runs after super so getMaxX/getMaxY use the orientation-aware max values. The view is
		// not yet laid out, so its width and height are zero here.
		computeHideParams();
		params.x = hideX;
		params.y = hideY;
		// Added at the hide position, then setX/setY sync the cached x/y that move() reads.
		this.parent.addView(this, params);
	    	setX(hideX);
		setY(hideY);
		setScaleX(0.8f);
		setScaleY(0.8f);

		bitmap = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.ic_menu_close_clear_cancel);
		// Icon is one radius square. imageY = viewCenter - width/2 centres it, and because it is
		// square the same value serves for x.
		bitmap = Bitmap.createScaledBitmap(bitmap, getViewRadius(),
				getViewRadius(), true);
		imageY = getViewCenter() - bitmap.getWidth() / 2;
		imageX = imageY;

	}

	@Override
	public void onSystemUiChanged(int visiblity) {
	}

	/**
	 * Compute the suitable hide params for bubble.
	 */
	private void computeHideParams() {
		hideX = CommonUtil.getPercentage(getMaxX(), 50);
		// Places the bubble a quarter below the usable bottom edge. Example: getMaxY() = 1000
		// gives hideY = 1250, off screen.
		hideY = (int) (getMaxY() + getMaxY()/4);
	}

	/**
	 * The bubble is a filled circle with shadow and a stroked border, so
	 * draw the circle and close icon.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The fill is drawn first with its shadow, then the stroke on the same circle as a border,
		// then the icon on top.
		canvas.drawCircle(getViewCenter(), getViewCenter(), getViewRadius(),
				getFillPaint());
		canvas.drawCircle(getViewCenter(), getViewCenter(), getViewRadius(),
				getStrokePaint());
		canvas.drawBitmap(bitmap, imageX, imageY, null);
	}

	/**
	 * Expand the size of view by 10%.
	 */
	public void expand() {
		ObjectAnimator sXanim = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), 1.1f);
		ObjectAnimator sYanim = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 1.1f);
		sXanim.setInterpolator(new AccelerateInterpolator());
		sYanim.setInterpolator(new AccelerateInterpolator());
		sXanim.setDuration(100).start();
		sYanim.setDuration(100).start();
	}

	/**
	 * Shrink back the view to its original size.
	 */
	public void shrink() {
		ObjectAnimator sXanim = ObjectAnimator.ofFloat(this, "scaleX",getScaleX(), 0.8f);
		ObjectAnimator sYanim = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 0.8f);
		sXanim.setDuration(100).start();
		sYanim.setDuration(100).start();
	}

	/**
	 * @return The hide x position of this bubble.
	 */
	public int getHideX() {
		return hideX;
	}

	/**
	 * @param hideX
	 *            The hide x position of this bubble.
	 */
	public void setHideX(int hideX) {
		this.hideX = hideX;
	}

	/**
	 * @return The hide y position of this bubble.
	 */
	public int getHideY() {
		return hideY;
	}

	/**
	 * @param hideY
	 *            The hide y position of this bubble.
	 */
	public void setHideY(int hideY) {
		this.hideY = hideY;
	}

	@Override
	protected void initPaints() {

		// Fill paint
		Paint fill = getFillPaint();
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(Color.parseColor("#96151515"));
		// Called from the WindowView constructor after shadow and stroke widths are set, so these
		// getters already hold values.
		fill.setShadowLayer(getShadowWidth(), 2.0f, 2.0f,
				Color.parseColor("#96000000"));

		// Stroke Paint
		Paint stroke = getStrokePaint();
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.parseColor("#FFFFFF"));
		stroke.setStrokeWidth(getStrokeWidth());

	}

	protected TrashBubbleView getTrashViewContext() {
		return this;
	}

	@Override
	public void setVisibility(int visibility) {
		// GONE never reaches super: the view stays visible and is animated to the hide point,
		// reset to its 0.8 resting scale.
		if (visibility == View.GONE) {
			this.setScaleX(0.8f);
			this.setScaleY(0.8f);
			move(hideX, hideY, null, 200, true);
		} else {
			super.setVisibility(View.VISIBLE);
			// Shows the bubble centred horizontally at the 90% mark of the usable height.
			move(CommonUtil.getPercentage(getMaxX(), 50),
					CommonUtil.getPercentage(getMaxY(), 90), null, 200, true);
		}
	}


	@Override
	public float getX() {
		// Returns the window position kept by WindowView.setX, so the "x" animators below read and
		// write params.x rather than a translation.
		return x;
	}

	@Override
	public float getY() { return y; }

	protected void move(float toX, float toY, Animator.AnimatorListener callback,
						int animDuration, boolean isAdjust) {
		// Current Location
		float currentX = getX();
		float currentY = getY();

		if (isAdjust) {
			// Overshoot is a share of the travel distance. If it comes to 10 for a move from 100
			// to 300, x runs 100→310 and then settles 310→300.
			float adjustX = CommonUtil.getPercentage(toX - currentX, 5);
			float adjustY = CommonUtil.getPercentage(toY - currentY, 5);

			int endAmimDuration = 200;

			// Two-step animation used in order to adjust location after moving
			// is done.
			ObjectAnimator xAnim = ObjectAnimator.ofFloat(this, "x", currentX,
					toX + adjustX);
			ObjectAnimator yAnim = ObjectAnimator.ofFloat(this, "y", currentY,
					toY + adjustY);

			ObjectAnimator xEAnim = ObjectAnimator.ofFloat(this, "x", toX
					+ adjustX, toX);
			ObjectAnimator yEAnim = ObjectAnimator.ofFloat(this, "y", toY
					+ adjustY, toY);

			// Settle animations are delayed by the first leg's duration so they start when it
			// ends. The callback goes on the last y animator so it fires after the settle.
			xEAnim.setStartDelay(animDuration);
			yEAnim.setStartDelay(animDuration);

			if (callback != null) {
				yEAnim.addListener(callback);
			}

			xAnim.setDuration(animDuration).start();
			yAnim.setDuration(animDuration).start();
			xEAnim.setDuration(endAmimDuration).start();
			yEAnim.setDuration(endAmimDuration).start();
		} else {
			ObjectAnimator xAnim = ObjectAnimator.ofFloat(this, "x",
					currentX, toX);
			ObjectAnimator yAnim = ObjectAnimator.ofFloat(this, "y",
					currentY, toY);

			if (callback != null) {
				yAnim.addListener(callback);
			}

			xAnim.setDuration(animDuration).start();
			yAnim.setDuration(animDuration).start();
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// super has already swapped the max values for the new orientation, so the hide point is
		// recomputed before re-hiding.
		computeHideParams();

		setVisibility(View.GONE);
	}
}
