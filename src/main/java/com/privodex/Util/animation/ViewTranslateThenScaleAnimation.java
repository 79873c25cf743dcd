/*
 * Moves and scales one view in two phases, one after the other, split at mid. Normally the view
 * translates first and scales second; setReverse(true) makes it scale first and translate second.
 * Start values are captured from the view in the constructor and targets are passed in. Mid and
 * the reverse flag are read on every frame, so set them before the animation starts.
 */
package com.privodex.Util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewTranslateThenScaleAnimation extends Animation {

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 변수
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	private boolean isReverse = false;
	/**
	 * Fraction of the timeline given to the first phase; it is a divisor in both phases, so it
	 * must lie strictly between 0 and 1.
	 */
	private float mid = 0.5f;
	private float originalScaleX = 1f;
	private float originalScaleY = 1f;
	private float originalTranslationX = 0f;
	private float originalTranslationY = 0f;

	private float targetScaleX = 1f;
	private float targetScaleY = 1f;
	private float targetTranslationX = 0f;
	private float targetTranslationY = 0f;
	
	private View targetView = null;



	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Override Animation Methods
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		
		if ( isReverse ) {
			
			// At exactly mid this branch runs, so the else-if below handles only later times.
			if ( interpolatedTime <= mid ) {
				
				// Example with mid 0.5: interpolatedTime 0.25 gives 0.5, halfway through the scale
				// change.
				float scaleFraction = interpolatedTime / mid;
				
				float middleScaleX = originalScaleX + (targetScaleX - originalScaleX) * scaleFraction;
				float middleScaleY = originalScaleY + (targetScaleY - originalScaleY) * scaleFraction;

				targetView.setScaleX(middleScaleX);
				targetView.setScaleY(middleScaleY);

			}
			else if ( interpolatedTime >= mid ) {

				// Pins scale at its target before translating, so a frame that jumps past mid
				// still finishes the first phase exactly.
				targetView.setScaleX(targetScaleX);
				targetView.setScaleY(targetScaleY);
				
				// Remaps mid..1 onto 0..1; with mid 0.5, interpolatedTime 0.75 gives 0.5.
				float translationFraction = (interpolatedTime - mid) / (1 - mid);
				
				float middleTranslationX = originalTranslationX + (targetTranslationX - originalTranslationX) * translationFraction;
				float middleTranslationY = originalTranslationY + (targetTranslationY - originalTranslationY) * translationFraction;

				targetView.setTranslationX(middleTranslationX);
				targetView.setTranslationY(middleTranslationY);

			}
			
		}
		else {
			
			if ( interpolatedTime <= mid ) {
				
				// Normal order runs translation alone over 0..mid.
				float translationFraction = interpolatedTime / mid;
				
				float middleTranslationX = originalTranslationX + (targetTranslationX - originalTranslationX) * translationFraction;
				float middleTranslationY = originalTranslationY + (targetTranslationY - originalTranslationY) * translationFraction;

				targetView.setTranslationX(middleTranslationX);
				targetView.setTranslationY(middleTranslationY);
				
			}
			else if ( interpolatedTime >= mid ) {

				// Pins translation at its target, then scale runs over the rest of the timeline.
				targetView.setTranslationX(targetTranslationX);
				targetView.setTranslationY(targetTranslationY);

				// Example with mid 0.25: interpolatedTime 0.625 gives 0.375 / 0.75 = 0.5, so scale
				// is halfway from original to target.
				float scaleFraction = (interpolatedTime - mid) / (1 - mid);

				float middleScaleX = originalScaleX + (targetScaleX - originalScaleX) * scaleFraction;
				float middleScaleY = originalScaleY + (targetScaleY - originalScaleY) * scaleFraction;

				targetView.setScaleX(middleScaleX);
				targetView.setScaleY(middleScaleY);

			}
			
		}
		
	}

	

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// User Methods
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	public ViewTranslateThenScaleAnimation(View targetView, float targetTranslationX, float targetTranslationY, float targetScaleX, float targetScaleY) {
		
		this.targetView = targetView;

		// Starting scale and translation are read from the view here; the constructor takes
		// translation before scale.
		originalScaleX = this.targetView.getScaleX();
		originalScaleY = this.targetView.getScaleY();
		originalTranslationX = this.targetView.getTranslationX();
		originalTranslationY = this.targetView.getTranslationY();

		this.targetScaleX = targetScaleX;
		this.targetScaleY = targetScaleY;
		this.targetTranslationX = targetTranslationX;
		this.targetTranslationY = targetTranslationY;
		
	}

	public float getMid() {
		return mid;
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	/**
	 * Every frame reads this value, so changing it while the animation runs moves the phase
	 * boundary during the run.
	 */
	public void setMid(float mid) {
		this.mid = mid;
	}

	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return true;
	}

	
	
}
