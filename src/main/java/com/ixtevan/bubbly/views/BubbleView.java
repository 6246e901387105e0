package com.ixtevan.bubbly.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.bean.MasterSettingsBean;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.NotificationUtil;
import com.ixtevan.bubbly.util.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BubbleView extends WindowView {
	// Animations related fields
	ObjectAnimator yEAnimator;
	ObjectAnimator xEAnimator;
	ObjectAnimator xAnimator;
	ObjectAnimator yAnimator;
	ObjectAnimator rAnim;
	ValueAnimator vAnim;
	
	private WindowManager.LayoutParams touchBackParams;

	protected boolean isAnimationStarted = false;
	protected boolean isBubbleBeingTrashed = false;

	private Matrix imgMatrix;

	private Bitmap bubbleImg;
	private int bubbleImgResource;

	float scaleVal = 0.2f;
	float expandVal = 1f;
	float shrinkVal = 0.2f;

	Handler h = new Handler();

	private int initialTouchX;
	private int initialTouchY;

	protected float toX;
	protected float toY;

	public OverlayLayout overlayView;
	public TrashBubbleView trashView;

	private boolean isExpand;
	private boolean isSwipeViewOpen = false;

	private boolean isRelativeLayoutExpandedOnLongClick;

	private SettingsManager settings;

	private InMemoryContainer memory;
	private float trashBoundaryY, trashBoundaryLeftX, trashBoundaryRightX;
	private float[] trashCoordinates;

	private int bubbleDimen;

	private Vibrator vibe;

	public BubbleView(Context actx, WindowManager awindowManager) {
		super(actx, awindowManager, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT), Constants.BUBBLE_PERCENT);
		
		touchBackParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				PixelFormat.TRANSLUCENT);

		memory = InMemoryContainer.getInstance(actx);
		masterBean = memory.getMasterSettings();
		bubbleDimen = CommonUtil.getPercentage(getMaxX(), Constants.BUBBLE_PERCENT);
		computeBubbleRadius();

		settings = SettingsManager.getInstance(actx);

		overlayView = new OverlayLayout(actx, awindowManager, this, false);

		// Initializing position of the center bubble
		params.gravity = Gravity.TOP | Gravity.LEFT;
		setX(CommonUtil.getPercentage(maxX, settings.getBubbleXPercent()));
		setY(CommonUtil.getPercentage(maxY, settings.getBubbleYPercent()));

		adjustBubble(false);

		// Adding center bubble
		parent.addView(this, params);

		trashView = new TrashBubbleView(actx, awindowManager);

		vibe = (Vibrator) actx.getSystemService(Context.VIBRATOR_SERVICE);

		// Shown once: the flag is saved right after, so the hint never appears again on later
		// starts.
		if (!settings.isTapBubbleHelp()) {
			float scaledBubbleWidth = shrinkVal * bubbleImg.getWidth();

			memory.showHelp(
					Constants.HELP_TAP_BUBBLE,
					(int) (params.x + scaledBubbleWidth / 2),
					params.y, Constants.HELP_POS_HORIZONTAL, 
					(int) (scaledBubbleWidth / 3));
			settings.setTapBubbleHelp(true);
		}
	}

	public void computeBubbleRadius() {
		setAlpha(masterBean.getBubbleTransparency());

		// bubble image initialization extracted from settings
		bubbleImgResource = CommonUtil.getBubbleTypeIconResource(context,	masterBean.getBubbleTypeResource(), Constants.DRAWABLE);
		bubbleImg = BitmapFactory.decodeResource(getResources(), bubbleImgResource);
		bubbleImg = Bitmap.createScaledBitmap(bubbleImg, bubbleDimen, bubbleDimen, true);

		// initializing scale value based on settings
		scaleVal = shrinkVal = 1f / memory.getMasterSettings().getBubbleSize();
		computeImgMatrix();
	}

	private void computeImgMatrix() {
		imgMatrix = new Matrix();
		imgMatrix.reset();
		// Scales around the bitmap center so the bubble shrinks and grows in place.
		imgMatrix.setScale(scaleVal, scaleVal, expandVal * (bubbleDimen / 2),
				expandVal * bubbleDimen / 2);
		invalidate();
	}

	@Override
	protected void initPaints() {
		Paint paint = getStrokePaint();
		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(Color.parseColor("#00000000"));
	}

	/**
	 * Method used to draw center bubble
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawCircle(getViewCenter(), getViewCenter(), getViewRadius(),
				getStrokePaint());
		canvas.drawBitmap(bubbleImg, imgMatrix, null);
	}

	// size change
	private void shrinkBubbleSize() {		
		vAnim = ValueAnimator.ofFloat(expandVal, shrinkVal);
		vAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				scaleVal = (Float) arg0.getAnimatedValue();
				computeImgMatrix();
			}
		});
		
		vAnim.setDuration(100);
		vAnim.start();
		
		computeImgMatrix();

		if (rAnim != null) {
			rAnim.cancel();
		}
		
		// Rotates back from 359 to 0 over 300 ms, undoing the 0 to 359 spin that expandBubbleSize
		// plays.
		rotateBubble(359, 0, 300);
	}

	private void expandBubbleSize() {
		vAnim = ValueAnimator.ofFloat(shrinkVal, expandVal);
		vAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				scaleVal = (Float) arg0.getAnimatedValue();
				computeImgMatrix();
			}
		});
		
		vAnim.setDuration(100);
		vAnim.start();

		if (rAnim != null) {
			rAnim.cancel();
		}
		
		rAnim = ObjectAnimator.ofFloat(this, "rotation", 0,	359).setDuration(300);
		rAnim.start();
	}

	/**
	 * Method used to expand the bubble. It triggers an animation to move bubble
	 * aside and appends curtain edges view
	 */
	public void expand() {
		if (!isExpand) {
			memory.hideHelp();
			
			CommonUtil.sendScreenHit(context, "Bubble Expand View");
			closeSwipeView();

			// showing hit target
			expandBubbleSize();

			// initializing x coordinate value for bubble to be moved
			// the initial position is either at very left or very right
			// based on user preference
			toX = CommonUtil.getPercentage(getMaxX(), memory.getMasterSettings().isLeftHanded() ? Constants.BUBBLE_LEFT_POS : Constants.BUBBLE_RIGHT_POS);
			toY = CommonUtil.getPercentage(getMaxY(), Constants.BUBBLE_Y_POS);

			// Computed once and captured by the listener below, so the edge view and the usage
			// access prompt agree for this expansion.
			boolean usageAccessViewEnabler = isUsageAccessEnabled();
			
			overlayView.gestureViewVisibilityEnabler = !usageAccessViewEnabler;

			// moving bubble to the edge position and opening the edge view
			// once the animation starts
			move(toX, toY, new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
					toggleAlpha(true);
					overlayView.openEdge(toX, toY, getHeight(), !usageAccessViewEnabler);
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					if (usageAccessViewEnabler) {
						usageAccessShowTime = System.currentTimeMillis();
						overlayView.openUsageAccessView();
					}
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			}, Constants.BUBBLE_ANIM_DURATION, true);
			
			overlayView.setVisible(true);			
			
			touchBackParams.x = params.x;
			touchBackParams.y = params.y;
			// The expanded bubble takes the full-screen layout while the edge view is open,
			// keeping the bubble's own offset.
			parent.updateViewLayout(this, touchBackParams);

			isExpand = true;
			// Reset after openEdge has read the value captured above, so later views start
			// enabled.
			overlayView.gestureViewVisibilityEnabler = true;
		}
	}

	/**
	 * Method used to collapse bubble. It moves the bubble to default position
	 * depending on user preference
	 */
	public void collapse() {
		if (isExpand) {
			// hiding hit target
			shrinkBubbleSize();

			// preparing bubble position, based on previous placement
			move(CommonUtil.getPercentage(maxX, settings.getBubbleXPercent()),	
					CommonUtil.getPercentage(
							maxY, settings.getBubbleYPercent()), 
					new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {
							toggleAlpha(false);							
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							overlayView.setVisible(false);
							showHelpWithDelay();
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					}, 	
					Constants.BUBBLE_ANIM_DURATION, true);

			// animating relative layout appearance
			overlayView.collapselayout();

			isExpand = false;
		}
	}
	
	private void showHelpWithDelay() {
		// Showing the set of helps
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 3 s after collapse and only if the bubble is still collapsed, not being
				// dragged, and the foreground app is a launcher; at most one hint shows per
				// collapse, in order move, double tap, swipe.
				if (!isRelativeLayoutExpandedOnLongClick
						&& !isExpand
						&& settings.getlauncherPkgs().contains(
								CommonUtil.getTopPackage(context))) {

					float scaledBubbleWidth = shrinkVal
							* bubbleImg.getWidth();

					if (!settings.isMoveBubbleHelp()) {
						memory.showHelp(
								Constants.HELP_MOVE_BUBBLE,
								(int) (params.x + scaledBubbleWidth / 2),
								params.y, Constants.HELP_POS_HORIZONTAL,
								(int) (scaledBubbleWidth / 3));

						settings.setMoveBubbleHelp(true);
					} else if (!settings.isDoubleTapHelp()) {
						memory.showHelp(
								Constants.HELP_DOUBLE_TAP,
								(int) (params.x + scaledBubbleWidth / 2),
								params.y, Constants.HELP_POS_HORIZONTAL,
								(int) (scaledBubbleWidth / 3));

						settings.setDoubleTapHelp(true);
					} else if (!settings.isSwipeBubbleHelp()) {
						memory.showHelp(
								Constants.HELP_SWIPE_BUBBLE,
								(int) (params.x + scaledBubbleWidth / 2),
								params.y, Constants.HELP_POS_HORIZONTAL,
								(int) (scaledBubbleWidth / 3));

						settings.setSwipeBubbleHelp(true);
					}
				}
			}
		}, 3000);
	}

	/**
	 * Method triggered on onclick of center bubble. It is used to toggle center
	 * bubble
	 */
	public void toggle() {
		if (isExpand) {
			collapse();
		} else {
			expand();
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	boolean isDownAlreadyPressed = false;
	boolean isDelayOver = false;
	int downCount = 0;
	int upCount = 0;
	int moveType = Constants.INVALID_SWIPE;
	int prevMoveType = -1;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Just calling the super class' method for performing accessibility
		// actions
		performClick();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Check for long click / move gesture
			downCount++;

			// Show hit target
			expandBubbleSize();

			initialTouchX = (int) event.getRawX();
			initialTouchY = (int) event.getRawY();

			if (!isDownAlreadyPressed) {
				isDownAlreadyPressed = true;
				downCount = 0;
				upCount = 0;
				moveType = Constants.INVALID_SWIPE;

				// Only the first ACTION_DOWN of a burst schedules this check, and 300 ms later the
				// counted ups decide: two or more locks the device, one toggles, none with no
				// swipe is a long press. Downs during the window only bump downCount and refresh
				// the touch origin.
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						isDelayOver = false;
						// moveType stays 0 only while no drag has crossed swipeThreshold, so any
						// swipe cancels click, double tap and long press alike.
						if (upCount > 1 && moveType == Constants.INVALID_SWIPE) {
							// Screen off double tap
							CommonUtil.lockDevice(context);
						} else if (upCount == 1 && moveType == Constants.INVALID_SWIPE) {
							// Single click
							actOnClick(initialTouchX, initialTouchY);
						} else if (!isBubbleBeingTrashed && !isExpand
								&& upCount == 0 && moveType == Constants.INVALID_SWIPE) {
							// Long click
							actOnLongClick(initialTouchX, initialTouchY);
						}

						isDownAlreadyPressed = false;
					}
				}, 300);
				isDelayOver = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Until a long press arms dragging, MOVE events only pick a swipe direction; the
			// bubble itself moves only after actOnLongClick sets the flag.
			if (!isRelativeLayoutExpandedOnLongClick) {
				moveType = swipeDetector(initialTouchX, initialTouchY, event);

				// Swipe views are rebuilt and re-highlighted only when the direction changes, not
				// on every move event; closeSwipeView resets prevMoveType to -1 so the next swipe
				// always triggers this.
				if (!isExpand && prevMoveType != moveType) {
					prevMoveType = moveType;
					openSwipeView();

					if (swipeViews != null) {
						for (SwipeView swp : swipeViews) {
							if (swp.getOrder() == moveType) {
								swp.expandView();
							} else {
								swp.shrinkView();
							}
						}
					}
				}

				break;
			}

			moveBubble(event);
			break;

		case MotionEvent.ACTION_UP:
			upCount++;

			// Hide hit target			
			if (!isExpand) {
				shrinkBubbleSize();
			}
			
			closeSwipeView();

			if (!isRelativeLayoutExpandedOnLongClick) {
				// The final direction is recomputed from the UP position, so releasing back inside
				// the threshold performs no action even if a view was highlighted.
				moveType = swipeDetector(initialTouchX, initialTouchY, event);

				Map<Integer, AppBean> musicControls = getSwipeApps();
				if (moveType != Constants.INVALID_SWIPE && musicControls != null
						&& musicControls.get(moveType) != null) {
					AppBean app = musicControls.get(moveType);
					
					ActionUtil.getInstance().performAction(app, context);

					// Notifying GA
					CommonUtil.sendTrackerEvent(context, Constants.TRACKER_CATEGORY_SWIPE_VIEW,
							Constants.TRACKER_ACTION_OPEN_APP, app.getActionType());
				}
			} else {
				isRelativeLayoutExpandedOnLongClick = false;
				trashView.setVisible(false);

				// On a trash drop the bubble snaps to the trash location, slides to its hide
				// point, and only after that animation ends is the stop action sent to the
				// service.
				if (isBubbleBeingTrashed) {
					setX(trashView.getX());
					setY(trashView.getY());
					move(trashView.getHideX(), trashView.getHideY(),
							new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator arg0) {
								}

								@Override
								public void onAnimationRepeat(Animator arg0) {
								}

								@Override
								public void onAnimationEnd(Animator arg0) {
									context.startService(CommonUtil
											.getProxyIntent(context, CommonUtil
													.getStopAction()));
								}

								@Override
								public void onAnimationCancel(Animator arg0) {
								}
							}, Constants.BUBBLE_ANIM_DURATION, false);
				} else {
					// A normal drop clamps the bubble on screen and saves its position as
					// percentages, so it survives rotation and collapse.
					adjustBubble(true);
				}
			}

			break;

		case MotionEvent.ACTION_OUTSIDE:
			memory.hideHelp();
			break;

		default:
			break;

		}

		return true;
	}

	private Map<Integer, AppBean> getSwipeApps() {
		Map<Integer, AppBean> musicControls = null;

		if (memory.getMasterSettings().isMusicControlsOn()) {
			if (memory.getMasterSettings().isSwipeGesturesOn()) {
				AudioManager audio = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				if (audio.isMusicActive()) {
					// Music is playing right now
					musicControls = memory.getMusicControls();
				} else {
					musicControls = memory.getSwipeApps();
				}
			} else {
				musicControls = memory.getMusicControls();
			}
		} else if (memory.getMasterSettings().isSwipeGesturesOn()) {
			musicControls = memory.getSwipeApps();
		}

		return musicControls;
	}

	/**
	 * Ensures that bubble remains on screen always, i.e. not behind status bar
	 * and keyboard.Save flag states whether the position of the bubble needs to
	 * be saved after adjustment.
	 * 
	 * @param isSave
	 */
	private void adjustBubble(boolean isSave) {
		// Allows half the bubble off the left and right edges, and on the vertical axis up to half
		// a bubble above the top while keeping a full bubble height above the bottom edge.
		int xSideThresholds = dimen / 2;
		if (getX() > maxX - xSideThresholds) {
			setX(maxX - xSideThresholds);
		} else if (getX() < -xSideThresholds) {
			setX(-xSideThresholds);
		}

		int ySideThresholds = dimen;
		if (getY() > maxY - ySideThresholds) {
			setY(maxY - ySideThresholds);
		} else if (getY() < -ySideThresholds / 2) {
			setY(-ySideThresholds / 2);
		}

		if (isSave) {
			// Stored as percentages of the current maxX and maxY so the same spot maps across
			// orientations.
			settings.setBubbleXPercent(getX() / maxX * 100);
			settings.setBubbleYPercent(getY() / maxY * 100);
		}
	}

	// Screen orientation is considered before moving and adjusting bubble, by
	// doing this, position can be
	// restored properly
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Put the saved percentage settings of bubble back into effect
		setX(CommonUtil.getPercentage(maxX, settings.getBubbleXPercent()));
		setY(CommonUtil.getPercentage(maxY, settings.getBubbleYPercent()));
		adjustBubble(false);

		// collapsing and expanding in different orientation will restore
		// appropriate position of relative layout
		collapse();
	}

	/**
	 * Resets the bubble's position to a percentage defined and toasts out a
	 * notification
	 */
	public void resetBubblePos() {
		setVisibility(View.VISIBLE);

		// Set whatever percentage you want here
		settings.setBubbleXPercent(40f);
		settings.setBubbleYPercent(40f);

		// Obtain the new X-Y coordinates
		setX(CommonUtil.getPercentage(maxX, settings.getBubbleXPercent()));
		setY(CommonUtil.getPercentage(maxY, settings.getBubbleYPercent()));

		// Let the user know something interesting happened
		Toast.makeText(context, "Bubble position has been reset",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * A method to perform an onClick action on bubble. Toggling is expressed
	 * here
	 */
	public void actOnClick(int x, int y) {
		toggle();
	}

	/**
	 * A method to perform an onLongClick of bubble. It brings up trash
	 * 
	 * @param x
	 * @param y
	 */
	public void actOnLongClick(float x, float y) {
		if (vibe.hasVibrator()) {
			vibe.vibrate(50);
		}

		isRelativeLayoutExpandedOnLongClick = true;
		closeSwipeView();

		trashView.setVisible(true);

		// Boundaries are read after a delay so the trash view has been laid out and its position
		// is final.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				computeTrashBoundaries();
			}
		}, 400);

	}

	/**
	 * A helper method to move bubble to a different position. Got two variants:
	 * one is direct and the other is with little exaggerated move away for a
	 * smooth transition
	 * 
	 * @param toX
	 * @param toY
	 * @param callback
	 * @param animDuration
	 * @param isAdjust
	 */
	protected void move(float toX, float toY,
			Animator.AnimatorListener callback,
			int animDuration, boolean isAdjust) {
		float fromX = getX();
		float fromY = getY();

		// cancelling any running animations
		cancelAnimations();

		if (isAdjust) {
			// The overshoot is 5% of the travel, assuming getPercentage returns that share of its
			// value: moving from x 100 to 900 first goes to 940, then settles back to 900 over 200
			// ms once the main animation's duration has passed.
			float xDistanceOffset = CommonUtil.getPercentage((toX - fromX), 5);
			float yDistanceOffset = CommonUtil.getPercentage((toY - fromY), 5);
			long timeOffset = 200;

			xAnimator = ObjectAnimator.ofFloat(this, "x", fromX, toX	+ xDistanceOffset);
			yAnimator = ObjectAnimator.ofFloat(this, "y", fromY, toY	+ yDistanceOffset);

			xEAnimator = ObjectAnimator.ofFloat(this, "x", toX	+ xDistanceOffset, toX);
			yEAnimator = ObjectAnimator.ofFloat(this, "y", toY	+ yDistanceOffset, toY);

			xEAnimator.setStartDelay(animDuration);
			yEAnimator.setStartDelay(animDuration);
			
			if (callback != null) {
				// The callback hangs on the settle animator only, so onAnimationEnd fires after
				// the overshoot has settled.
				yEAnimator.addListener(callback);
			}
			
			xAnimator.setDuration(animDuration).start();
			yAnimator.setDuration(animDuration).start();
			
			xEAnimator.setDuration(timeOffset).start();
			yEAnimator.setDuration(timeOffset).start();
		} else {
			// These locals shadow the fields, so cancelAnimations cannot stop a direct move; only
			// overshoot moves are cancellable.
			ObjectAnimator xAnimator = ObjectAnimator.ofFloat(this, "x", fromX, toX);
			ObjectAnimator yAnimator = ObjectAnimator.ofFloat(this, "y", fromY, toY);
			if (callback != null) {
				yAnimator.addListener(callback);
			}

			xAnimator.setDuration(animDuration).start();
			yAnimator.setDuration(animDuration).start();
		}
	}

	private void cancelAnimations() {
		if (xAnimator != null) {
			xAnimator.cancel();
			yAnimator.cancel();
		}

		if (xEAnimator != null) {
			xEAnimator.cancel();
			yEAnimator.cancel();
		}
	}

	private List<SwipeView> swipeViews;
	private int swipeDistanceX, swipeDistanceY;
	private MasterSettingsBean masterBean;
	private long usageAccessShowTime;

	// sensitivity of the swipe view: 6% of the screen height
	private int swipeThreshold = CommonUtil.getPercentage(maxY, 6);

	/**
	 * Swipe detector method, used to detect the swipe direction where the user
	 * swiped
	 * 
	 * @param initialtouchx
	 * @param initialtouchy
	 * @param event
	 * @return
	 */
	public int swipeDetector(float initialtouchx, float initialtouchy,
			MotionEvent event) {
		swipeDistanceX = (int) (event.getRawX() - initialtouchx);
		swipeDistanceY = (int) (event.getRawY() - initialtouchy);

		// Vertical wins over horizontal: a drag of dx=200, dy=150 with threshold 120 returns 2
		// (down), not 4. Codes: 1 up, 2 down, 3 left, 4 right, 0 no swipe; they are matched
		// against SwipeView.getOrder() and the keys of the swipe app map.
		return (swipeDistanceY > swipeThreshold) ? Constants.SWIPE_POS_BOTTOM : (swipeDistanceY < -swipeThreshold) ? Constants.SWIPE_POS_TOP
							: (swipeDistanceX > swipeThreshold) ? Constants.SWIPE_POS_RIGHT : (swipeDistanceX < -swipeThreshold) ? Constants.SWIPE_POS_LEFT : Constants.INVALID_SWIPE;
	}

	protected void openSwipeView() {
		if (moveType != Constants.INVALID_SWIPE) {
			Map<Integer, AppBean> musicControls = getSwipeApps();

			if (musicControls != null) {
				if (!isSwipeViewOpen) {
					CommonUtil.sendScreenHit(context, "Bubble Swipe View");
					overlayView.setVisible(true);

					// Generating easy views
					swipeViews = new ArrayList<SwipeView>();
					for (Map.Entry<Integer, AppBean> entry : musicControls.entrySet()) {
						if (entry.getValue() != null) {							
							SwipeView swipeView = new SwipeView(getContext(),
									parent, entry.getValue(), entry.getKey(), getX(), getY(), getHeight());
							swipeViews.add(swipeView);
						}
					}

					isSwipeViewOpen = true;
				}
			}
			
			// With fewer than two configured swipe targets, the configuration hint shows on each
			// swipe and marks the swipe help as seen.
			if (swipeViews != null && swipeViews.size() < 2) {				
				settings.setSwipeBubbleHelp(true);
				
				float scaledBubbleWidth = shrinkVal	* bubbleImg.getWidth();
				
				memory.showHelp(
						Constants.HELP_SWIPE_BUBBLE,
						(int) (params.x + scaledBubbleWidth / 2),
						params.y, Constants.HELP_POS_HORIZONTAL,
						(int) (scaledBubbleWidth / 3));
			}
		}
	}

	protected void closeSwipeView() {
		prevMoveType = -1;
		memory.hideHelp();
		if (swipeViews != null && isSwipeViewOpen) {
			overlayView.setVisible(false);

			// Views that were never attached or were already removed can throw here; the loop
			// stops at the first failure, but the open flag is still cleared.
			try {
				for (SwipeView swp : swipeViews) {
					parent.removeView(swp);
				}
			} catch (Exception e) {
				// Just to swallow any window leak
			}

			isSwipeViewOpen = false;
		}
	}

	/**
	 * A helper method to move bubble along with trash view. This method is
	 * called from within the onTouch event with MotionEvent.ACTION_MOVE
	 * forwarded to it. It performs animation during shrinking bubble as well as
	 * expanding bubble. It controls the movement of bubble to states : trashed
	 * and normal
	 * 
	 * @param event
	 */
	public void moveBubble(MotionEvent event) {
		float x_cord = event.getRawX() - getWidth() / 2;
		float y_cord = event.getRawY() - getHeight();

		// Logic for the trash view minimization of bubble
		if (y_cord > trashBoundaryY && (x_cord >= trashBoundaryLeftX && x_cord <= trashBoundaryRightX)) {
			isBubbleBeingTrashed = true;
			// isAnimationStarted is set only when the snap animation actually starts, so repeated
			// move events inside the zone do not restart it; leaving the zone animates back and
			// clears the flag at the end.
			if (!isAnimationStarted) {
				move(trashCoordinates[0], trashCoordinates[1],
						new Animator.AnimatorListener() {
							@Override
							public void onAnimationCancel(Animator arg0) {
							}

							@Override
							public void onAnimationEnd(Animator arg0) {
							}

							@Override
							public void onAnimationRepeat(Animator arg0) {
							}

							@Override
							public void onAnimationStart(Animator arg0) {
								isAnimationStarted = true;

								trashView.expand();
							}
						}, 100, false);
			}
		} else {
			if (isAnimationStarted) {
				move(x_cord, y_cord, new Animator.AnimatorListener() {
					@Override
					public void onAnimationCancel(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						isAnimationStarted = false;
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationStart(Animator arg0) {
						trashView.shrink();
					}
				}, 200, false);
			}

			// Outside the zone the bubble follows the finger directly, centered horizontally and
			// with its bottom at the touch point.
			setX(x_cord);
			setY(y_cord);

			isBubbleBeingTrashed = false;
		}
	}

	private void computeTrashBoundaries() {
		trashCoordinates = new float[] { trashView.getX(), trashView.getY() };

		// just some boundaries to detect trashing gesture
		float refX = trashCoordinates[0];
		float refY = trashCoordinates[1];

		// Example: a trash view at (400, 1800) gives trashBoundaryY 1400, left bound 200 and right
		// bound 600, a band one trash-x wide centered on refX.
		trashBoundaryY = 7 * refY / 9;
		trashBoundaryLeftX = refX / 2;
		trashBoundaryRightX = trashBoundaryLeftX + refX;
	}

	private void toggleAlpha(boolean selector) {
		if (selector) {
			setAlpha(1f);
		} else {
			setAlpha(masterBean.getBubbleTransparency());
		}
	}
	
	private void rotateBubble(int angle, int mode, int duration) {
		rAnim = ObjectAnimator.ofFloat(this, "rotation", angle, 0).setDuration(duration);
		rAnim.setRepeatMode(mode);
		rAnim.start();
	}
	
	private boolean isUsageAccessEnabled() {
		// Enabling most-used apps functionality if permission is granted
		return (settings.isUsageAccessApiAvailable()
				&& !CommonUtil.isUsageStatsPermissionGranted(context)
				&& !settings.isDontShowMeChecked() 
				&& ((usageAccessShowTime == 0) 
						|| (System.currentTimeMillis() - usageAccessShowTime > Constants.DAY_INTERVAL_MS)) 
				&& settings.isMostUsedHelp());
	}

    @Override
    public void onScreenStateChanged(int state) {
        // Close the expanded view if the screen goes into sleep
        collapse();
        super.onScreenStateChanged(state);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        NotificationUtil.getInstance(context)
        	.updateNotification(visibility == View.VISIBLE);
    }

    @Override
    public void onSystemUiChanged(int visibility) {
        // Return early if user has hidden icon or auto hide is disabled
        if (memory.isNHidden()
            || !InMemoryContainer.getInstance(context).getMasterSettings().isHideOnFullScreenEnabled()) {
                return;
        }

        // Any one of these flags hides the bubble; setVisibility also updates the notification, so
        // each UI change posts one update.
        if (((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 
        		View.SYSTEM_UI_FLAG_FULLSCREEN) //In full screen mode
	        || ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) ==
	        		View.SYSTEM_UI_FLAG_LOW_PROFILE) // Low profile mode
	        || ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) ==
	        		View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) // Navigation bar hidden
	        || ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE) ==
	        		View.SYSTEM_UI_FLAG_IMMERSIVE) 
	        || ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) ==
	        		View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) { 
            // Hide icon if o.s is in full screen
        	memory.setFullScreen(true);
            setVisibility(View.GONE);
        }
        else {
        	memory.setFullScreen(false);
            setVisibility(View.VISIBLE);
        }
    }
}
