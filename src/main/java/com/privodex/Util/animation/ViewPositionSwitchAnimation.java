/*
 * Swaps the on-screen places of two views with a fade. A first-half instance slides each view's
 * centre toward the other's centre while fading both out. A second-half instance leaves
 * translation alone and only fades both views back in. Positions and sizes are captured once in
 * the constructor, and each frame ends by running the optional afterEveryFrame callback after the
 * views have been updated.
 */
package com.privodex.Util.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.privodex.Util.Executor;

public class ViewPositionSwitchAnimation extends Animation {

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 변수
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	Executor afterEveryFrame = null;
	
	float hv1 = 0f;
	float hv2 = 0f;

	/**
	 * Selects the mode: true slides both views and fades them out, false only fades them in.
	 */
	boolean isFirstHalf = true;
	
	float tx1 = 0f;
	float ty1 = 0f;

	float tx2 = 0f;
	float ty2 = 0f;

	View targetView1 = null;
	View targetView2 = null;
	
	float wv1 = 0f;
	float wv2 = 0f;

	float xv1 = 0f;
	float xv2 = 0f;
	
	float yv1 = 0f;
	float yv2 = 0f;

	

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Override Animation Methods
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		
		
		if ( isFirstHalf ) {
			
			// Start translation plus the whole offset scaled by time, so at interpolatedTime 1
			// each view's centre sits on the other's original centre.
			float middleX1 = xv1 + tx1 * interpolatedTime;
			float middleY1 = yv1 + ty1 * interpolatedTime;
			
			float middleX2 = xv2 + tx2 * interpolatedTime;
			float middleY2 = yv2 + ty2 * interpolatedTime;
			
			targetView1.setTranslationX(middleX1);
			targetView1.setTranslationY(middleY1);

			targetView2.setTranslationX(middleX2);
			targetView2.setTranslationY(middleY2);

			// Both views fade out together and reach alpha 0 at interpolatedTime 1.
			targetView1.setAlpha(1 - interpolatedTime);
			targetView2.setAlpha(1 - interpolatedTime);
			
		}
		else {
			
			// The second half changes only alpha, from 0 to 1.
			targetView1.setAlpha(interpolatedTime);
			targetView2.setAlpha(interpolatedTime);
			
		}
		
		if ( afterEveryFrame != null ) {
			afterEveryFrame.execute();
		}
		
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
	
	public ViewPositionSwitchAnimation(boolean isFirstHalf, View targetView1, View targetView2, Executor afterEveryFrame) {
		
		this.isFirstHalf = isFirstHalf;

		this.targetView1 = targetView1;
		this.targetView2 = targetView2;
		
		this.afterEveryFrame = afterEveryFrame;

		// Widths and heights are read here, so both views must already be laid out for the offsets
		// to be correct.
		xv1 = this.targetView1.getTranslationX();
		yv1 = this.targetView1.getTranslationY();
		wv1 = this.targetView1.getWidth();
		hv1 = this.targetView1.getHeight();
		
		xv2 = this.targetView2.getTranslationX();
		yv2 = this.targetView2.getTranslationY();
		wv2 = this.targetView2.getWidth();
		hv2 = this.targetView2.getHeight();

		// offsets that move each view's center onto the other's center
		tx1 = xv2 - xv1 + (wv2 - wv1) / 2;
		ty1 = yv2 - yv1 + (hv2 - hv1) / 2;

		// Worked example on x: view1 is 100 wide at translation 0 and view2 is 200 wide at
		// translation 300. Then tx1 = 300 + 50 = 350, which moves view1's centre from 50 to 400,
		// the centre of view2; tx2 = -350. This only holds when both views share the same layout
		// left and top, because only translations are compared.
		tx2 = xv1 - xv2 + (wv1 - wv2) / 2;
		ty2 = yv1 - yv2 + (hv1 - hv2) / 2;
		
	}



}
