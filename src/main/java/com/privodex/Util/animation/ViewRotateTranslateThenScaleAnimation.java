package com.privodex.Util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Three-phase change of one view, split at two checkpoints of interpolatedTime. Forward order is
 * rotate, then translate, then scale. setReverse(true) runs scale, then translate, then rotate.
 * Each later phase first pins the value the previous phase ends on, so a frame that skips past a
 * boundary still leaves that value exact.
 */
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
			
			float mO = 0f;
			float mT = 0f;
			
			if ( interpolatedTime <= firstCheckPoint ) {
				
				mO = interpolatedTime / firstCheckPoint;
				
				float middleScaleX = originalScaleX + (targetScaleX - originalScaleX) * mO;
				float middleScaleY = originalScaleY + (targetScaleY - originalScaleY) * mO;

				targetView.setScaleX(middleScaleX);
				targetView.setScaleY(middleScaleY);

			}
			else if ( interpolatedTime <= secondCheckPoint ) {

				targetView.setScaleX(targetScaleX);
				targetView.setScaleY(targetScaleY);
				
				// The denominator reduces to secondCheckPoint - firstCheckPoint. Example: 0.33 and
				// 0.66 at interpolatedTime 0.495 give 0.5.
				mO = (interpolatedTime - firstCheckPoint) / (1 - firstCheckPoint - (1 - secondCheckPoint));
				
				float middleTranslationX = originalTranslationX + (targetTranslationX - originalTranslationX) * mO;
				float middleTranslationY = originalTranslationY + (targetTranslationY - originalTranslationY) * mO;

				targetView.setTranslationX(middleTranslationX);
				targetView.setTranslationY(middleTranslationY);

			}
			else {

				targetView.setTranslationX(targetTranslationX);
				targetView.setTranslationY(targetTranslationY);

				// Example: secondCheckPoint 0.66 at interpolatedTime 0.83 gives mT 0.5.
				mT = (interpolatedTime - secondCheckPoint) / (1 - secondCheckPoint);

				// rotate the shorter way around
				if ( targetDegree < 0 ) targetDegree += 360;
				if ( originalDegree < 0 ) originalDegree += 360;

				// Same shortest-turn rule as the forward path, applied here in the last phase.
				if ( targetDegree - originalDegree > 180 ) targetDegree -= 360;
				if ( targetDegree - originalDegree < -180 ) targetDegree += 360;

				float middleDegree = originalDegree + (targetDegree - originalDegree) * mT;
				
				targetView.setRotation(middleDegree);

			}
			
		}
		else {
			
			float mO = .0f, mT = .0f;

			if ( interpolatedTime <= firstCheckPoint ) {
				
				mO = interpolatedTime / firstCheckPoint;
				
				// rotate the shorter way around
				if ( targetDegree < 0 ) targetDegree += 360;
				if ( originalDegree < 0 ) originalDegree += 360;
				
				// Example: original 350 and target 10 give a difference of -340, so target becomes
				// 370 and the view turns 20 degrees forward instead of 340 back. Negative angles
				// are folded into 0..360 first, e.g. -90 becomes 270. The fields keep the shifted
				// values, and repeating these steps on later frames ends at the same values.
				if ( targetDegree - originalDegree > 180 ) targetDegree -= 360;
				if ( targetDegree - originalDegree < -180 ) targetDegree += 360;

				float mD = originalDegree + (targetDegree - originalDegree) * mO;
				
				targetView.setRotation(mD);
				
			}
			else if ( interpolatedTime <= secondCheckPoint ) {

				// targetDegree may or may not have been shifted by 360 here; either value shows
				// the same angle.
				targetView.setRotation(targetDegree);

				mO = (interpolatedTime - firstCheckPoint) / (1 - firstCheckPoint - (1 - secondCheckPoint));
				
				float middleTranslationX = originalTranslationX + (targetTranslationX - originalTranslationX) * mO;
				float middleTranslationY = originalTranslationY + (targetTranslationY - originalTranslationY) * mO;

				targetView.setTranslationX(middleTranslationX);
				targetView.setTranslationY(middleTranslationY);
				
			}
			else {

				targetView.setTranslationX(targetTranslationX);
				targetView.setTranslationY(targetTranslationY);

				mT = (interpolatedTime - secondCheckPoint) / (1 - secondCheckPoint);

				float middleScaleX = originalScaleX + (targetScaleX - originalScaleX) * mT;
				float middleScaleY = originalScaleY + (targetScaleY - originalScaleY) * mT;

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

		// Start values are captured at construction, not at animation start.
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

	public void setFirstCheckPoint(float mid) {
		// Takes any float; the ordering rule on the checkpoints is not checked.
		this.firstCheckPoint = mid;
	}

	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

	public void setSecondCheckPoint(float mid) {
		this.secondCheckPoint = mid;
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
