/*
 * Moves and scales one view at the same time, from the values it has when the instance is built to
 * the targets passed in. Each frame applies a plain linear blend to all four properties directly
 * on the view, so both changes start and finish together. Unlike ViewTranslateThenScaleAnimation,
 * the constructor takes scale before translation.
 */
package com.privodex.Util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewScaleTranslateAnimation extends Animation {

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 변수
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	float originalScaleX = 1f;
	float originalScaleY = 1f;
	float originalTranslationX = 0f;
	float originalTranslationY = 0f;

	/**
	 * End values, reached at interpolatedTime 1.
	 */
	float targetScaleX = 1f;
	float targetScaleY = 1f;
	float targetTranslationX = 0f;
	float targetTranslationY = 0f;
	
	View targetView = null;
	


	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Override Animation Methods
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		
		// Linear blend: original + (target - original) * time. Example: translationX going from 0
		// to 200 gives 50 at time 0.25, and scale going from 1 to 2 gives 1.25 at the same time.
		float translationX = originalTranslationX + (targetTranslationX - originalTranslationX) * interpolatedTime;
		float translationY = originalTranslationY + (targetTranslationY - originalTranslationY) * interpolatedTime;

		float scaleX = originalScaleX + (targetScaleX - originalScaleX) * interpolatedTime;
		float scaleY = originalScaleY + (targetScaleY - originalScaleY) * interpolatedTime;
		
		// Values go straight onto the view and the Transformation argument is left untouched, so
		// after the last applied frame the view's own properties keep that frame's state.
		targetView.setScaleX(scaleX);
		targetView.setScaleY(scaleY);
		
		targetView.setTranslationX(translationX);
		targetView.setTranslationY(translationY);

	}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return true;
	}

	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// User Methods
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////



	public ViewScaleTranslateAnimation(View targetView, float targetScaleX, float targetScaleY, float targetTranslationX, float targetTranslationY) {
		
		this.targetView = targetView;

		// The current state is read now, so an instance built before the view changes further
		// starts from outdated values.
		originalScaleX = this.targetView.getScaleX();
		originalScaleY = this.targetView.getScaleY();
		originalTranslationX = this.targetView.getTranslationX();
		originalTranslationY = this.targetView.getTranslationY();

		this.targetScaleX = targetScaleX;
		this.targetScaleY = targetScaleY;
		this.targetTranslationX = targetTranslationX;
		this.targetTranslationY = targetTranslationY;
		
	}


}
