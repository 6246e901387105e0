/*
 * Two rotation animations for an image view, both pivoting on its centre. The first is a wobble
 * from -4 to 4 degrees that reverses every 100 ms and repeats without end while it runs. The
 * second is a full spin every 2000 ms that each call to updateAnimator turns on or off.
 */
package com.ixtevan.bubbly.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class AnimatedImageView extends ImageView {
	
	/**
	 * Only updateAnim is built here, and it is reused on every start; anim stays null until
	 * animator(true) builds a fresh one.
	 */
	RotateAnimation anim, updateAnim = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	boolean isUpdateIconAnimating = false;
	
	public AnimatedImageView(Context context) {
		super(context);
	}
	
	public AnimatedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void animator(boolean start) {
		if (start) {
			anim = new RotateAnimation(-4.0f, 4.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setDuration(100);
			startAnimation(anim);
		} else if (anim != null && anim.isInitialized()) {
			anim.cancel();
		}
	}
	
	public void updateAnimator () {
		// The flag decides the branch, so calls alternate between start and cancel.
		if (!isUpdateIconAnimating) {
			updateAnim.setInterpolator(new LinearInterpolator());
			updateAnim.setRepeatCount(Animation.INFINITE);
			updateAnim.setDuration(2000);
			startAnimation(updateAnim);
			isUpdateIconAnimating = true;
		} else {
			updateAnim.cancel();
			isUpdateIconAnimating = false;
		}
	}
	
}
