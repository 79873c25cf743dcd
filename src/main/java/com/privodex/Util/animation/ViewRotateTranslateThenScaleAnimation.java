/*
 * Drives one view through three phases in sequence, each changing a single property toward a
 * target passed to the constructor. Time is split at firstCheckPoint and secondCheckPoint. In
 * normal order the view rotates, then translates, then scales; after setReverse(true) it scales,
 * then translates, then rotates. Starting values are read from the view when the instance is
 * built. The checkpoints and the reverse flag are read on every frame, so set them before the
 * animation starts. Rotation always takes the shorter way around the circle.
 */
package com.privodex.Util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewRotateTranslateThenScaleAnimation extends Animation {

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 변수
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	private float firstCheckPoint = 0.33f;
	private boolean isReverse = false;
	private float originalDegree = 0f;
	private float originalScaleX = 1f;
	private float originalScaleY = 1f;
	private float originalTranslationX = 0f;
	private float originalTranslationY = 0f;
	private float secondCheckPoint = 0.66f;

	private float targetDegree = 0f;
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
			
			float phaseFraction = 0f;
			float lastPhaseFraction = 0f;
			
			// Reverse phase 1 runs scale alone over 0..firstCheckPoint; with the defaults,
			// interpolatedTime 0.165 gives a fraction of 0.5.
			if ( interpolatedTime <= firstCheckPoint ) {
				
				phaseFraction = interpolatedTime / firstCheckPoint;
				
				float middleScaleX = originalScaleX + (targetScaleX - originalScaleX) * phaseFraction;
				float middleScaleY = originalScaleY + (targetScaleY - originalScaleY) * phaseFraction;

				targetView.setScaleX(middleScaleX);
				targetView.setScaleY(middleScaleY);

			}
			else if ( interpolatedTime <= secondCheckPoint ) {

				// Pins scale at its target, so a frame that skips past the end of phase 1 still
				// finishes the scale change.
				targetView.setScaleX(targetScaleX);
				targetView.setScaleY(targetScaleY);
				
				// The divisor simplifies to secondCheckPoint - firstCheckPoint, the length of the
				// middle phase; with the defaults, interpolatedTime 0.5 gives 0.17 / 0.33, about
				// 0.52.
				phaseFraction = (interpolatedTime - firstCheckPoint) / (1 - firstCheckPoint - (1 - secondCheckPoint));
				
				float middleTranslationX = originalTranslationX + (targetTranslationX - originalTranslationX) * phaseFraction;
				float middleTranslationY = originalTranslationY + (targetTranslationY - originalTranslationY) * phaseFraction;

				targetView.setTranslationX(middleTranslationX);
				targetView.setTranslationY(middleTranslationY);

			}
			else {

				targetView.setTranslationX(targetTranslationX);
				targetView.setTranslationY(targetTranslationY);

				// Example: secondCheckPoint 0.66 at interpolatedTime 0.83 gives lastPhaseFraction 0.5.
				lastPhaseFraction = (interpolatedTime - secondCheckPoint) / (1 - secondCheckPoint);

				// rotate the shorter way around
				if ( targetDegree < 0 ) targetDegree += 360;
				if ( originalDegree < 0 ) originalDegree += 360;

				// These lines rewrite the fields themselves on every frame. The result stays
				// stable because the same inputs always give the same output. Example: original
				// 350 and target 10 differ by -340, so target becomes 370 and the view turns 20
				// degrees forward instead of 340 degrees back.
				if ( targetDegree - originalDegree > 180 ) targetDegree -= 360;
				if ( targetDegree - originalDegree < -180 ) targetDegree += 360;

				float middleDegree = originalDegree + (targetDegree - originalDegree) * lastPhaseFraction;
				
				targetView.setRotation(middleDegree);

			}
			
		}
		else {
			
			float phaseFraction = .0f, lastPhaseFraction = .0f;

			// Normal phase 1 runs rotation alone over 0..firstCheckPoint, with the same
			// shortest-path adjustment as the reverse branch.
			if ( interpolatedTime <= firstCheckPoint ) {
				
				phaseFraction = interpolatedTime / firstCheckPoint;
				
				// rotate the shorter way around
				if ( targetDegree < 0 ) targetDegree += 360;
				if ( originalDegree < 0 ) originalDegree += 360;
				
				// Example: original 10 and target 350 differ by 340, so target becomes -10 and the
				// view turns 20 degrees back.
				if ( targetDegree - originalDegree > 180 ) targetDegree -= 360;
				if ( targetDegree - originalDegree < -180 ) targetDegree += 360;

				float middleDegree = originalDegree + (targetDegree - originalDegree) * phaseFraction;
				
				targetView.setRotation(middleDegree);
				
			}
			else if ( interpolatedTime <= secondCheckPoint ) {

				// Holds rotation at the already adjusted target while translation runs.
				targetView.setRotation(targetDegree);

				phaseFraction = (interpolatedTime - firstCheckPoint) / (1 - firstCheckPoint - (1 - secondCheckPoint));
				
				float middleTranslationX = originalTranslationX + (targetTranslationX - originalTranslationX) * phaseFraction;
				float middleTranslationY = originalTranslationY + (targetTranslationY - originalTranslationY) * phaseFraction;

				targetView.setTranslationX(middleTranslationX);
				targetView.setTranslationY(middleTranslationY);
				
			}
			else {

				// Pins translation at its target, then scale changes over the rest of the
				// timeline.
				targetView.setTranslationX(targetTranslationX);
				targetView.setTranslationY(targetTranslationY);

				// At interpolatedTime 1 this fraction is 1, which leaves scale exactly at its
				// target.
				lastPhaseFraction = (interpolatedTime - secondCheckPoint) / (1 - secondCheckPoint);

				float middleScaleX = originalScaleX + (targetScaleX - originalScaleX) * lastPhaseFraction;
				float middleScaleY = originalScaleY + (targetScaleY - originalScaleY) * lastPhaseFraction;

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
	
	public ViewRotateTranslateThenScaleAnimation(View targetView, float targetDegree, float targetTranslationX, float targetTranslationY, float targetScaleX, float targetScaleY) {
		
		this.targetView = targetView;

		// The starting state is captured here, so any change made to the view after construction
		// is not part of the interpolation. The constructor takes rotation first, then
		// translation, then scale.
		originalDegree = this.targetView.getRotation();
		originalScaleX = this.targetView.getScaleX();
		originalScaleY = this.targetView.getScaleY();
		originalTranslationX = this.targetView.getTranslationX();
		originalTranslationY = this.targetView.getTranslationY();

		this.targetDegree = targetDegree;
		this.targetScaleX = targetScaleX;
		this.targetScaleY = targetScaleY;
		this.targetTranslationX = targetTranslationX;
		this.targetTranslationY = targetTranslationY;
		
	}

	public float getFirstCheckPoint() {
		return firstCheckPoint;
	}
	
	public float getSecondCheckPoint() {
		return secondCheckPoint;
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	/**
	 * Must stay above 0 and below secondCheckPoint, since it divides phase 1 and bounds the middle
	 * phase.
	 */
	public void setFirstCheckPoint(float firstCheckPoint) {
		this.firstCheckPoint = firstCheckPoint;
	}

	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

	/**
	 * Must stay between firstCheckPoint and 1, since 1 - secondCheckPoint divides the last phase.
	 */
	public void setSecondCheckPoint(float secondCheckPoint) {
		this.secondCheckPoint = secondCheckPoint;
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
