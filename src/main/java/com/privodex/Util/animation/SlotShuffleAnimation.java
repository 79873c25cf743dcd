/*
 * Animates a view from the slot it came from back to its current place. The constructor records
 * the view's current translation, rotation and size as the end state. It then immediately puts the
 * view on the centre of the previous rect, scales it to fit inside that rect, and clears its
 * rotation. On each frame, applyTransformation interpolates translation, scale and rotation back
 * to the recorded end state, writing directly to the view's properties rather than to the
 * Transformation it is given.
 */
package com.privodex.Util.animation;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SlotShuffleAnimation extends Animation {

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 변수
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	RectF previousRect = null;
	/**
	 * Rotation the view had when the instance was built; the animation turns the view from 0 up to
	 * this value.
	 */
	float targetRotation = 0f;

	float startX = 0f;
	float startY = 0f;
	float startScale = 1f;

	/**
	 * End state, built from the view's translation at construction as its top-left corner plus its
	 * width and height.
	 */
	RectF targetRect = null;
	
	View targetView = null;
	


	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Override Animation Methods
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		
		// Straight-line blend: at interpolatedTime 0 this gives startX and startY, and at 1 it
		// gives the translation the view had when built.
		float newX = startX + (targetRect.left - startX) * interpolatedTime;
		float newY = startY + (targetRect.top - startY) * interpolatedTime;
		
		// 이동
		targetView.setTranslationX(newX);
		targetView.setTranslationY(newY);
		
		// scale
		float newScale = startScale + (1 - startScale) * interpolatedTime;
		targetView.setScaleX(newScale);
		targetView.setScaleY(newScale);
		
		// rotation
		targetView.setRotation(targetRotation * interpolatedTime);
		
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
	
	public SlotShuffleAnimation(View targetView, RectF previousRect) {
		
		this.targetView = targetView;
		this.previousRect = previousRect;
		targetRotation = this.targetView.getRotation();
		
		float targetViewX = this.targetView.getTranslationX();
		float targetViewY = this.targetView.getTranslationY();
		targetRect = new RectF(targetViewX, 
							   targetViewY, 
							   targetViewX + this.targetView.getWidth(), 
							   targetViewY + this.targetView.getHeight());
		
		PointF previousCenter = new PointF(this.previousRect.centerX(),
											this.previousRect.centerY());
		
		// Centres the view on the previous rect, relying on scale pivoting about the view's
		// centre. Example: previous rect (0,0,200,100) and a view 400 by 400 give startX = 100 -
		// 200 = -100 and startY = 50 - 200 = -150.
		startX = previousCenter.x - targetRect.width() / 2;
		startY = previousCenter.y - targetRect.height() / 2;
		
		// set first position
		this.targetView.setTranslationX(startX);
		this.targetView.setTranslationY(startY);
		
		// set first scale
		float initScaleX = this.previousRect.width() / this.targetView.getWidth();
		float initScaleY = this.previousRect.height() / this.targetView.getHeight();
		startScale = Math.min(initScaleX, initScaleY);
		this.targetView.setScaleX(startScale);
		this.targetView.setScaleY(startScale);
		
		// init rotation
		this.targetView.setRotation(0f);
		
	}



}
