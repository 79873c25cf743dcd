/*
 * Shows a countdown-style reveal: a half-transparent black layer with a round hole that grows from
 * the center until the whole view is clear. A ValueAnimator drives a value from 0.01 to 1.
 * RoundDrawView is added when the animation starts and removed when it ends or is cancelled, and
 * each redraw rebuilds its path from the shared animatedValue.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.util.JBDrawUtil;

public class JBGLCaptureIntervalView extends RelativeLayout {
	
	private ValueAnimator animator;
	private float animatedValue;
	private RoundDrawView drawView;
	private static final String TAG = "JBGLCaptureIntervalView";
	
	public JBGLCaptureIntervalView(Context context) {
		
		super(context);
		
		// Animate
		animator = ValueAnimator.ofFloat(0.01f, 1);

		// Eased at both ends, so the hole grows slowly at the start and finish.
		animator.setInterpolator(JBAnimator.Interpolator.get(
                JBAnimator.Interpolator.EaseType.EaseInOut,
                JBAnimator.Interpolator.CurveType.Linear));
		animator.addUpdateListener(new AnimationUpdateListener());
		animator.addListener(new DrawViewAttachListener());
		drawView = new RoundDrawView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		drawView.setLayoutParams(params);
	}
	
	@Override
	public void invalidate() {
		
		super.invalidate();
		
		// Passed on to drawView, because its invalidate override rebuilds the path from the
		// current animatedValue.
		drawView.invalidate();
		
	}
	
	class DrawViewAttachListener implements Animator.AnimatorListener {
		
		@Override
		public void onAnimationCancel(Animator animation) {

			removeView(drawView);
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {

			removeView(drawView);
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
			// The overlay exists only while an animation runs; onAnimationEnd and
			// onAnimationCancel take it away.
			addView(drawView);

		}
		
	}
	
	class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		private int animationCount = 0;
		
		@Override
		public void onAnimationUpdate(ValueAnimator animator) {

			animatedValue = (Float) animator.getAnimatedValue();

            // Redraws on every second frame only, halving the number of path rebuilds.
            if (animationCount % 2 == 0) {
				invalidate();
			}
			
			animationCount++;
        }
		
	}
	
	public void startAnimation(float duration) {

		// The duration is given in seconds and converted to milliseconds; 1.5 becomes 1500.
		animator.setDuration((long) (duration * 1000));

		animator.start();
	}
	
	public void stopAnimation() {

		animator.cancel();

	}
	
	class RoundDrawView extends View {

		private Paint drawPaint = JBDrawUtil.getFillPaint(Color.argb(100, 0, 0, 0));;
		private Path drawPath;
		
		public RoundDrawView(Context context) {
			super(context);
		}

		@Override
		public void invalidate() {
			
			// The hole's full radius is half the diagonal, which reaches the corners; for a 300 by
			// 400 view it is 250, so a value of 0.5 gives a 125 px hole.
			float width = this.getWidth();
			float height = this.getHeight();
			float diagonal = (float) Math.sqrt((width * width) + (height * height));
			float radius = diagonal / 2;
			
			drawPath = new Path();

            // The rectangle is slightly larger than the view, so the edges stay covered.
            drawPath.addRect(new RectF(-1, -1, width + 2, height + 2), Path.Direction.CW);

			drawPath.addCircle(width / 2, height / 2, radius * animatedValue, Path.Direction.CW);
			// Even-odd fill leaves the inside of the circle unpainted, which makes it a hole.
			drawPath.setFillType(Path.FillType.EVEN_ODD);

			super.invalidate();

		}
		
		@Override
		public void onDraw(Canvas canvas) {

			// Nothing is drawn before the first update sets animatedValue or before a path has
			// been built.
			if (animatedValue != 0 && drawPath != null && drawPaint != null) {
				
				canvas.drawPath(drawPath, drawPaint);
				
			}
			
		}
		
	}
	
}
