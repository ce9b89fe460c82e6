package com.cytavel.bundlelibrary.util;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cytavel.bundlelibrary.business.view.FrameAnimator;

/**
 * Animation helper class.
 * Provides convenience methods for common animation patterns and handling different animation types.
 */
public class AnimationHelper {

	/**
	 * Play a standard view animation (res/anim/ XML animations) on a view.
	 * 
	 * @param view The view to animate
	 * @param animResId Animation resource ID
	 * @param endListener Optional listener for animation end callback (can be null)
	 */
	public static void playAnimation(final View view, int animResId, final AnimationEndListener endListener) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResId);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				// Empty implementation
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				// Empty implementation
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (endListener != null) {
					endListener.onAnimationFinished(arg0);
				}
			}
		});
		view.startAnimation(animation);
	}
	
	/**
	 * Stop a view's animation.
	 * 
	 * @param view The view whose animation should be stopped
	 */
	public static void stopAnimation(View view) {
		view.clearAnimation();
	}
	
	/**
	 * Play a frame animation (AnimationDrawable) on a view.
	 * Used for XML frame animations (res/drawable/).
	 * 
	 * @param view The view to set the animation on
	 * @param animResId Frame animation resource ID
	 */
	public static void playFrameAnimation(View view, int animResId) {
		view.setBackgroundResource(animResId);
		// This cast fails if the resource is not a frame animation drawable.
		AnimationDrawable animation = (AnimationDrawable) view.getBackground();
		animation.start();
	}
	
	/**
	 * Play a frame animation and execute a callback repeatedly while a condition is true.
	 * The callback is invoked after each animation cycle based on the calculated animation duration.
	 * 
	 * @param view The view to set the animation on
	 * @param animResId Frame animation resource ID
	 * @param condition Callback returning whether the animation cycle should continue
	 */
	public static void playFrameAnimationWithCallback(final View view, int animResId, final Condition condition) {
		view.setBackgroundResource(animResId);
		AnimationDrawable animation = (AnimationDrawable) view.getBackground();
		animation.start();
		
		// Calculate total animation duration
		int frameCount = animation.getNumberOfFrames();
		long duration = 0;
		for (int i = 0; i < frameCount; i++) {
			duration += animation.getDuration(i);
		}
		final Handler handler = new Handler();
		// One cycle is the sum of all frame durations, e.g. 3 frames of 100 ms give 300 ms between
		// checks.
		repeatWhile(handler, duration, condition);
	}
	
	/**
	 * Callback interface for checking whether an animation cycle should continue.
	 */
	public interface Condition {
		boolean shouldContinue();
	}

	/**
	 * Reschedules itself every duration ms until the condition returns false, so a condition that
	 * never turns false keeps posting forever.
	 */
	public static void repeatWhile(Handler handler, long duration, Condition condition){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (condition.shouldContinue()) {
					repeatWhile(handler, duration, condition);
				}
			}
		}, duration);
	}

	/**
	 * Run the given FrameAnimator on an ImageView, then execute a callback.
	 * 
	 * @param imageView The ImageView passed to the animator
	 * @param frameAnimator The FrameAnimator to run
	 * @param frameIndex The value passed to the animator
	 * @param callback Callback to execute after the animator finishes (can be null)
	 */
	public static void showImageWithCallback(ImageView imageView, final FrameAnimator frameAnimator, final int frameIndex, final Condition callback) {
		frameAnimator.start(frameIndex, imageView, null, new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					// The returned boolean is ignored; here the Condition is used only as a
					// completion callback.
					callback.shouldContinue();
				}
			}
		});
	}

	/**
	 * Remove the background drawable from an ImageView.
	 * 
	 * @param imageView The ImageView to clear
	 */
	public static void clearBackground(ImageView imageView) {
		imageView.setBackgroundResource(0);
	}

	/**
	 * Callback interface for animation completion.
	 */
	public interface AnimationEndListener {
		void onAnimationFinished(Animation animation);
	}
}
