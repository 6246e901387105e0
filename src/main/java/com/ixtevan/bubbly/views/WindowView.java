package com.ixtevan.bubbly.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;

import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.SettingsManager;

/**
 * Base for views that live in their own window-manager window; position is kept in x and y and
 * pushed to the window params instead of the view's translation.
 */
public abstract class WindowView extends View {
	protected int dimen;


	protected Context context;


	protected WindowManager.LayoutParams params;

	View.OnSystemUiVisibilityChangeListener visiblityListener = new OnSystemUiVisibilityChangeListener() {

		@Override
		public void onSystemUiVisibilityChange(int visiblity) {
			onSystemUiChanged(visiblity);
		}
	};


	public abstract void onSystemUiChanged(int visiblity) ;

	private int shadowWidth;

	private int strokeWidth;

	private int viewCenter;

	private int viewRadius;

	private Paint fillPaint;
	private Paint strokePaint;

	private int sizePercent;
	protected float maxX;
	protected float maxY;
	private SettingsManager settings;
	protected float x;
	protected float y;
	protected WindowManager parent;

	public WindowView(Context context, WindowManager parent, WindowManager.LayoutParams p, int dimen) {
		super(context);
		this.context = context;
		this.params = p;
		// Hardware acceleration is forced on every window these views use.
		this.params.flags = this.params.flags | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		this.sizePercent = dimen;
		this.parent = parent;
		settings = SettingsManager.getInstance(context);
		setMaxValues(context.getResources().getConfiguration());
		// Max values must be set before computeDimen, which reads them through getMaxX and
		// getMaxY.
		computeDimen();

		this.viewCenter = this.dimen / 2;
		this.shadowWidth = CommonUtil.getPercentage(viewCenter, Constants.SHADOW_PERCENT);
		this.strokeWidth = CommonUtil.getPercentage(viewCenter, Constants.STROKE_PERCENT);
		this.viewRadius = viewCenter - shadowWidth * 2;

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The cached position starts from the params so getX and getY agree with the window before
		// any move.
		x = params.x;
		y = params.y;
		initPaints();
		setOnSystemUiVisibilityChangeListener(visiblityListener);
	}

	/**
	 * @return The border stroke width value.
	 */
	public int getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * @param strokeWidth
	 *            Border stroke width value.
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * @return The width of shadow.
	 */
	public int getShadowWidth() {
		return shadowWidth;
	}

	/**
	 * @param shadowWidth
	 *            The width of the shadow.
	 */
	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
	}


	/**
	 * @return The center of view.
	 */
	public int getViewCenter() {
		return viewCenter;
	}

	/**
	 * @param viewCenter
	 *            The Center of view.
	 */
	public void setViewCenter(int viewCenter) {
		this.viewCenter = viewCenter;
	}

	/**
	 * @return The radius of the view.
	 */
	public int getViewRadius() {
		return viewRadius;
	}

	/**
	 * @param viewRadius
	 *            Radius of this view.
	 */
	public void setViewRadius(int viewRadius) {
		this.viewRadius = viewRadius;
		invalidate();
	}

	/**
	 * Override to set up the fill and stroke paints (colors, shadow effects)
	 * that make this view look different from other views.
	 */
	protected abstract void initPaints();

	/**
	 * @return The fill paint.
	 */
	public Paint getFillPaint() {
		return fillPaint;
	}

	/**
	 * @param fillPaint
	 *            The fill paint to set.
	 */
	public void setFillPaint(Paint fillPaint) {
		this.fillPaint = fillPaint;
	}

	/**
	 * @return The stroke paint.
	 */
	public Paint getStrokePaint() {
		return strokePaint;
	}

	/**
	 * @param strokePaint
	 *            The stroke paint to set.
	 */
	public void setStrokePaint(Paint strokePaint) {
		this.strokePaint = strokePaint;
	}

	/**
	 * The view has equal width and height (circle), so the dimension is
	 * computed from maxWidth or maxHeight by taking the percentage given by
	 * sizePercent.
	 *
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Ensure the view width & height are equal in length.

		setMeasuredDimension(dimen, dimen);
	}

	/**
	 * Update the max height and width.
	 *
	 * @see android.view.View#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Unlike the constructor, the size is not recomputed here; only the max positions follow
		// the new orientation.
		setMaxValues(newConfig);
	}

	/**
	 * Set height and width according to the orientation.
	 */
	private void setMaxValues(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			maxX = settings.getDisplayY();
			maxY = settings.getDisplayX();
		} else {
			maxX = settings.getDisplayX();
			maxY = settings.getDisplayY();
		}
	}

	/**
	 * Compute the view dimen from the smaller of the two max values.
	 */
	private void computeDimen() {
		float calc;

		// The names are swapped relative to the axes; only the smaller value matters, so the
		// result is the same.
		float height = getMaxX();
		float width = getMaxY();

		if (height > width) {
			calc = width;
		} else {
			calc = height;
		}

		// With a 1080 by 1920 portrait display and sizePercent 12, dimen becomes 12% of 1080,
		// about 129.
		this.dimen = CommonUtil.getPercentage(calc, sizePercent);
	}
	
	@Override
	public float getX()
	{
		return x;
	}
	
	@Override
	public float getY()
	{
		return y;
	}
	
	@Override
	public void setX(float _x)
	{
		x = _x;
		// The window position is an int, so fractional positions from animators are truncated
		// while x keeps the float value.
		this.params.x =(int) x;
		try{
		// updateViewLayout throws if the view is not attached to the window manager; such failures
		// are dropped and only the cached position changes.
		parent.updateViewLayout(this, this.params);
		}catch(Exception e){}
		setOnSystemUiVisibilityChangeListener(visiblityListener);
	}
	
	@Override
	public void setY(float _y)
	{
		y = _y;
		this.params.y =(int) y;
		try{
			parent.updateViewLayout(this, this.params);
		}catch(Exception e){}
	}

	public float getMaxX() {
		// Before layout getWidth is zero, so this is the full display width.
		return maxX - getWidth();
	}

	public float getMaxY() {
		return maxY - getHeight();
	}

	public void setVisible(boolean isVisible) {
		if (isVisible) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	@Override
	public void setVisibility(int visibility)
	{
		// The listener is set again on each visibility change, as in setX, so system UI changes
		// keep reaching onSystemUiChanged.
		setOnSystemUiVisibilityChangeListener(visiblityListener);
		super.setVisibility(visibility);
	}

	public boolean getVisible() {
		return getVisibility() == View.VISIBLE? true: false ;

	}

}
