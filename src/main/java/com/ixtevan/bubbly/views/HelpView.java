/*
 * Shows a floating hint bubble in its own system-alert window. The constructor splits the text
 * into lines and sizes a rounded rectangle from the longest line and the line count. It then picks
 * a window position and a triangular notch that points back at the anchor (x, y), trying the
 * requested axis first and forcing the other axis if that one does not fit the display. The window
 * ignores touch and focus, fades in on creation and fades out before detaching in removeView. All
 * geometry is computed once in initPaints, so onDraw only paints the stored rect, notch path and
 * lines.
 */
package com.ixtevan.bubbly.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.SettingsManager;

/**
 * HelpView
 * View to show hints and helpful information
 *
 */
public class HelpView extends View{

    private WindowManager parent;
    private WindowManager.LayoutParams params;
    public HelpView(Context context, String text, int x, int y, int position, int margin) {
        super(context);
        // Touches and keys pass to whatever is beneath because the window is neither touchable nor
        // focusable; initPaints replaces WRAP_CONTENT with an exact width and height.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        parent = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.x = x;
        this.y = y;
        posMargin = margin;
        displayText = text.split("\n");
        pos = position;
        // initPaints reads displayText, pos, x, y and posMargin and fills params.x, y, width and
        // height, so it must run after those fields are set and before addView applies params.
        initPaints();
        // Starts fully transparent so the window only appears through animateIn's 500 ms fade to
        // full opacity.
        setAlpha(0);
        // TOP|LEFT makes params.x and params.y offsets from the screen's top-left corner, which
        // both positioning methods assume.
        params.gravity = Gravity.TOP|Gravity.LEFT;
        parent.addView(this, params);
        animateIn();
    }

    private void animateIn(){
        ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 1).setDuration(500).start();
    }

    /**
     * Fades from the current alpha to 0 in 100 ms and detaches the window only when the fade ends;
     * any exception thrown by the window manager's removal is swallowed.
     */
    public void removeView(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                try{
                    parent.removeView(HelpView.this);
                }catch(Exception e){}
            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.setDuration(100).start();
    }
    private Path path = new Path();
    private RectF rect;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint rectStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint.FontMetrics fm = new Paint.FontMetrics();
    /**
     * Field initializers run after super(context), so getContext() already works here.
     * RECT_PADDING (15 dp in pixels) is the unit for margins, notch size and line spacing.
     * BGCOLOR_ALPHA is BGCOLOR with a leading alpha byte in AARRGGBB form, so the body is slightly
     * translucent while the notch stays opaque.
     */
    private final int STROKE_WIDTH = 2,
            BORDER_COLOR = Color.parseColor("#FFFFFF"),
            BGCOLOR_ALPHA = Color.parseColor("#E1009688"),
            BGCOLOR = Color.parseColor("#009688"),
            TEXT_COLOR = Color.parseColor("#FFFFFF"),
            RECT_PADDING = (int)CommonUtil.convertDpToPixel(15, getContext());

    /**
     * x and y are the anchor in screen pixels. pos is compared only with HELP_POS_HORIZONTAL, and
     * any other value tries vertical first. posMargin is extra distance between the anchor and the
     * bubble.
     */
    private int	x, y, pos, posMargin;
    private String[] displayText;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The body is filled translucent and then outlined; the notch path is stroked first and
        // then filled with the opaque colour so it covers the border segment where it joins the
        // body.
        fillPaint.setColor(BGCOLOR_ALPHA);
        canvas.drawRoundRect(rect, 10, 10, fillPaint);
        canvas.drawRoundRect(rect, 10, 10, rectStroke);
		/*
		 * Path to display the point or notch in the opposite direction,
		 * Rectangle position and the direction is specified using params
		 */
        canvas.drawPath(path, rectStroke);
        fillPaint.setColor(BGCOLOR);
        canvas.drawPath(path, fillPaint);

        int linecount = 1;
        for(String text: displayText){
            canvas.drawText(text, RECT_PADDING*2, (linecount == 1 ? RECT_PADDING*2.3f : RECT_PADDING*1.8f)*(linecount++), strokePaint);
        }

    }

    private String getMaxString(String[] list){
        String retString = "";
        for(String text: list){
            // Strict > keeps the first of equally long lines, and an empty array yields the empty
            // string; length is counted in chars, not measured width.
            retString = text.length() > retString.length() ? text : retString;
        }
        return retString;
    }

    protected void initPaints(){
        fillPaint.setColor(BGCOLOR_ALPHA);
        rectStroke.setStyle(Paint.Style.STROKE);
        rectStroke.setColor(BORDER_COLOR);
        rectStroke.setStrokeWidth(STROKE_WIDTH);
        strokePaint.setColor(TEXT_COLOR);
        strokePaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        strokePaint.setTextSize((int)CommonUtil.convertDpToPixel(14, getContext()));
        strokePaint.getFontMetrics(fm);
        if(displayText != null){
            float left = RECT_PADDING, top = RECT_PADDING, right = RECT_PADDING*3 + strokePaint.measureText(getMaxString(displayText)),
                    bottom = RECT_PADDING*3*displayText.length - (displayText.length == 1 ? 0 : RECT_PADDING);
            // A failing call returns before touching path, so the forced fallback adds the only
            // notch.
            if(pos == Constants.HELP_POS_HORIZONTAL) {
                if(!positionHorizontal(left, right, top, bottom, false))
                    positionVertical(left, right, top, bottom, true);
            } else {
                if(!positionVertical(left, right, top, bottom, false))
                    positionHorizontal(left, right, top, bottom, true);
            }
            // Window size is the rect plus P on each side to leave room for the notch; for the
            // example above this gives width (290-30)+60 = 320 and height (150-30)+60 = 180.
            params.height = (int)(bottom - top) + RECT_PADDING*2;
            params.width = (int)(right - left) + RECT_PADDING*2;
            rect = new RectF(left, top, right, bottom);
        } else
            rect = new RectF();
    }

    /**
     * Tries to place the bubble above (x, y) with the notch pointing down, else below it with the
     * notch pointing up. Returns false only when neither fits and forcePosition is false.
     */
    private boolean positionVertical(float left, float right, float top, float bottom, boolean forcePosition){
        // Fits above when the rect height plus one P stays below y. Since the window height is
        // bottom + P, the window's bottom edge then lands posMargin above y.
        if(y - bottom - RECT_PADDING > 0) {
            // Centres on x: the notch apex is at local right/2 + P/2, so its screen x works out to
            // x + P.
            params.x = (int)(x - right/2 + RECT_PADDING/2);
            params.y = (int)(y - RECT_PADDING - bottom - posMargin);
            // The notch hangs P/2 below the bottom edge; starting STROKE_WIDTH inside the edge
            // lets the opaque fill in onDraw cover the border under it.
            path.moveTo(right/2, bottom - STROKE_WIDTH);
            path.lineTo(right/2 + RECT_PADDING/2, bottom - STROKE_WIDTH + RECT_PADDING/2);
            path.lineTo(right/2 + RECT_PADDING, bottom - STROKE_WIDTH);
        } else if(y + bottom + RECT_PADDING < SettingsManager.getInstance(getContext()).getDisplayY() || forcePosition){
            params.x = (int)(x - right/2 + RECT_PADDING/2);
            params.y = (int)(y + RECT_PADDING + bottom + posMargin);
            // The notch points up P/2 from the top edge.
            path.moveTo(right/2, top + STROKE_WIDTH);
            path.lineTo(right/2 + RECT_PADDING/2, top + STROKE_WIDTH - RECT_PADDING/2);
            path.lineTo(right/2 + RECT_PADDING, top + STROKE_WIDTH);
        } else
            return false;
        return true;
    }

    private boolean positionHorizontal(float left, float right, float top, float bottom, boolean forcePosition){
        // Prefers the right of the anchor when the rect width plus P ends before the display
        // width.
        if(x + right + RECT_PADDING < SettingsManager.getInstance(getContext()).getDisplayX()) {
            // The window's left edge sits P + posMargin right of x; params.y uses the same formula
            // on both sides, so only the horizontal side differs.
            params.x = (int)(x + RECT_PADDING + posMargin);
            params.y = (int)(y - bottom/2 + RECT_PADDING);
            // The notch points left from the left edge by P/2 and spans bottom/2 to bottom/2 + P
            // vertically.
            path.moveTo(left + STROKE_WIDTH , bottom/2);
            path.lineTo(left + STROKE_WIDTH - RECT_PADDING/2, bottom/2 + RECT_PADDING/2);
            path.lineTo(left + STROKE_WIDTH, bottom/2 + RECT_PADDING);
        } else if(x - right - RECT_PADDING > 0 || forcePosition){
            // Left of the anchor, and forced when nothing fits; since the window width is right +
            // P, its right edge lands posMargin left of x.
            params.x = (int)(x - right - RECT_PADDING) - posMargin;
            params.y = (int)(y - bottom/2 + RECT_PADDING);
            // The notch points right from the right edge by P/2.
            path.moveTo(right - STROKE_WIDTH , bottom/2);
            path.lineTo(right - STROKE_WIDTH + RECT_PADDING/2, bottom/2 + RECT_PADDING/2);
            path.lineTo(right - STROKE_WIDTH, bottom/2 + RECT_PADDING);
        }else
            return false;
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
