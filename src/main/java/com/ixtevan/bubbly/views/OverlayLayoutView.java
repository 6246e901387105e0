package com.ixtevan.bubbly.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.SettingsManager;

/**
 * an abstract class that provides all common functionalities required by any
 * overlay element.
 *
 */

public abstract class OverlayLayoutView extends View {
    private int dimen;

    protected Context context;



    private int shadowWidth;



    private int strokeWidth;


    private int viewCenter;

    private int viewRadius;

    protected FrameLayout.LayoutParams params;

    private Paint fillPaint;

    private Paint strokePaint;

    private int sizePercent;
    private float maxX;
    private float maxY;
    private SettingsManager settings;

    /**
     * The constructor's dimen argument is a percentage of the shorter display side, not a pixel
     * size; the field dimen holds the resulting pixel size.
     */
    public OverlayLayoutView(Context context, FrameLayout.LayoutParams p, int dimen) {
        super(context);
        this.context = context;

        this.params = p;
        this.sizePercent = dimen;

        settings = SettingsManager.getInstance(context);

        maxX = settings.getDisplayX();
        maxY = settings.getDisplayY();

        computeDimen();

        this.viewCenter = this.dimen / 2;
        this.shadowWidth = CommonUtil.getPercentage(viewCenter, Constants.SHADOW_PERCENT);
        this.strokeWidth = CommonUtil.getPercentage(viewCenter, Constants.STROKE_PERCENT);
        // The radius leaves two shadow widths inside the half size so the shadow is not clipped.
        // With dimen 200: center 100, shadow 7, radius 86.
        this.viewRadius = viewCenter - shadowWidth * 2;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // initPaints runs last so subclasses can read the stroke and shadow widths computed above.
        initPaints();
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
     * @return The parent container of this view.
     */
    public OverlayLayout getViewParent() {
        return (OverlayLayout) super.getParent();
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


        // The size given by the parent is discarded; the view is always a square of dimen pixels.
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

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the stored display sides are swapped, which assumes the settings hold
            // portrait values.
            maxX = settings.getDisplayY();
            maxY = settings.getDisplayX();
        } else {
            maxX = settings.getDisplayX();
            maxY = settings.getDisplayY();
        }



        // Only dimen is recomputed here; center, radius, shadow and stroke keep their constructor
        // values.
        computeDimen();
    }

    /**
     * Compute the view dimen from the smaller of the two display sides.
     */
    private void computeDimen() {
        float calc;

        float height = maxX;
        float width = maxY;

        if (height > width) {
            calc = width;
        } else {
            calc = height;
        }

        this.dimen = CommonUtil.getPercentage(calc, sizePercent);
    }

    public float getMaxX() {

        // This gives the largest left position that keeps the view on screen, not the screen width
        // itself.
        return maxX - getWidth();
    }

    public float getMaxY() {
        return maxY - getHeight();
    }

    /**
     * Set visibility of the view.
     *
     * @param isVisible
     */
    public void setVisible(boolean isVisible) {
        if (isVisible) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

}
