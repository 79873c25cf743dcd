/*
 * Draws a vertical fast-scroll bar: a stretched track image with a square thumb image dragged
 * along it. The owner calls setViewHeightAndMargin to fix the bar's size; onMeasure and onLayout
 * then size the bar to those values and place the thumb thumbPosition pixels below the top margin.
 * A touch anywhere on the bar clamps the finger's y into the track, notifies
 * OnFastScrollChangeListener and relays out; release dims the bar and schedules a fade-out.
 * animationCount is shared by touches and delayed hides, so only the latest hide request fades the
 * bar.
 */
package com.privodex.lib.gallery.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

import java.util.List;

public class JBGalleryFastScrollBar extends ViewGroup {

	static private final String TAG = "FastScrollBar";
	
	public interface OnFastScrollChangeListener {
		public void onThumbChanged(JBGalleryFastScrollBar _FastScrollBar, float thumbPosition);
	}
	
	private ImageView trackImageView;
	private ImageView thumbImageView;

	private OnFastScrollChangeListener onFastScrollChangeListener;
	
    // 화면 너비
	private float displayMaxWidth = getResources().getDisplayMetrics().widthPixels;
    
    private int viewWidth = 0;
    private int viewHeight = 0;

    private int trackHeight = 0;
    
    private int verticalMargin = 0;
    private int horizontalMargin = 0;
    
    /**
     * Default until setViewHeightAndMargin reads the resource size; subtracted from trackHeight to
     * get the travel range.
     */
    private int thumbLength = 22;
    
    /**
     * Offset in px of the thumb's top from the track's top, kept within 0..getTrackLength().
     */
    private float thumbPosition = 0;
    /**
     * Evaluates to 0, since viewWidth is still 0 here.
     */
    private float trackStartPointX = displayMaxWidth - (displayMaxWidth - viewWidth);
    /**
     * Lower clamp bound used by getCheckThumbPosition.
     */
    private float trackStartPointY = 0;
    
    // 숨기기 애니메이션이 있을 경우, 무시하기 위한 변수
    private int animationCount = 0;
    
    // Scroll 되고 있는지 판단할 수 있는 변수
    private boolean scrollTouch = false;

	public JBGalleryFastScrollBar(Context context) {
		
		this(context, null);
		
	}
	
	public JBGalleryFastScrollBar(Context context, AttributeSet attrs) {
		
		this(context, attrs, 0);
		
	}

	public JBGalleryFastScrollBar(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		
		trackImageView = new ImageView(context);
        // 트랙 이미지는 뷰 크기에 맞게 늘려서 그린다.
        trackImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        trackImageView.setImageDrawable(JBResource.getDrawable("gallery_quickscroll_bg_on"));
        // Resting alphas, 0.5 for the track and 0.75 for the thumb; both become 1 while touched.
        trackImageView.setAlpha(0.5f);
        // Both child listeners return false, so touches fall through to this view's onTouchEvent.
        trackImageView.setOnTouchListener(new TrackTouchListener());
		
        thumbImageView = new ImageView(context);
        thumbImageView.setImageDrawable(JBResource.getDrawable("gallery_quickscroll_but_on"));
        thumbImageView.setAlpha(0.75f);
        thumbImageView.setOnTouchListener(new ThumbTouchListener());
		
        addView(trackImageView);
        addView(thumbImageView);
        
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// The track fills the area inside the margins.
		trackImageView.layout(horizontalMargin, verticalMargin, getMeasuredWidth() - horizontalMargin, getMeasuredHeight() - verticalMargin);
	    
		int thumbY = Math.round(thumbPosition);
		
	    // The thumb is square, its height equal to the width inside the horizontal margins: a
	    // measured width of 28 with margins of 4 gives a 20x20 thumb whose top is at
	    // verticalMargin + thumbY.
	    thumbImageView.layout(horizontalMargin,
						    		verticalMargin + thumbY, 
						    		getMeasuredWidth() - horizontalMargin, 
						    		verticalMargin + thumbY + (getMeasuredWidth() - horizontalMargin * 2));
	    
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    // The parent's specs are ignored: the bar is always viewWidth plus both horizontal margins
	    // wide and viewHeight plus both vertical margins tall.
	    super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth + horizontalMargin * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight + verticalMargin * 2, MeasureSpec.EXACTLY));
	    
	    // Children are remeasured only when their size has changed.
	    if (trackImageView.getMeasuredWidth() != viewWidth || trackImageView.getMeasuredHeight() != viewHeight) {
	        trackImageView.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
	    }
	    if (thumbImageView.getMeasuredWidth() != viewWidth || thumbImageView.getMeasuredHeight() != viewWidth) {
	        thumbImageView.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY));
	    }
	    
	}
	
	class ThumbTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
	}

	class TrackTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
	}

	@Override
        public boolean onTouchEvent(MotionEvent event) {
            
            // Unmasked action, so secondary-pointer events match no case and only notify and
            // relayout.
            int action = event.getAction();
        
            // y is relative to this view, top margin included.
            float y = event.getY();
            
            switch (action) {

            
                // 선택이 끝났다. 투명도를 줄이는 요청이 필요하다.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

	                thumbPosition = getCheckThumbPosition(y);
					
					scrollTouch = false;
					
					trackImageView.setAlpha(0.5f);
					thumbImageView.setAlpha(0.75f);
					
					// A new touch before this hide fires invalidates it through animationCount.
					hideAnimated(1.5f);
	                
                    break;
                    
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                	
	                thumbPosition = getCheckThumbPosition(y);
	                
	                scrollTouch = true;

					trackImageView.setAlpha(1.f);
					thumbImageView.setAlpha(1.f);
	                // Restores full opacity after an earlier fade-out.
	                setAlpha(1.f);
	                
	                // Bumping the counter voids any hide scheduled before this touch.
	                animationCount++;
	                
                    break;
                
            }
            
	        // Notified for every event type, up and cancel included.
	        if (onFastScrollChangeListener != null) {
	    		onFastScrollChangeListener.onThumbChanged(this, thumbPosition);
	    	}

	        requestLayout();
	        
	        // Consumes every event, so the bar receives the rest of the gesture.
	        return true;
	        
        }
        
        /**
         * With trackHeight 500 and thumbLength 40, y of -10 gives 0, 300 stays 300 and 480 gives
         * 460.
         */
        private float getCheckThumbPosition(float y) {

            if(y < trackStartPointY) {
                return 0;
            } else if (y > getTrackLength()) {
                return getTrackLength();
            } else {
            	return y;
			}
        }
        
        public int getTrackLength() {
		    // Track height minus thumb length, so the thumb stops at the track's end.
		    return trackHeight - thumbLength;
		}
        
        public float getThumbPosition() {
			return thumbPosition;
		}

        /**
         * Unlike setThumbPositionRatio, this also notifies the listener.
         */
        public void setThumbPosition(float position) {
        	thumbPosition = getCheckThumbPosition(position);

        	if (onFastScrollChangeListener != null) {
        		onFastScrollChangeListener.onThumbChanged(this, thumbPosition);
        	}
        	
        	requestLayout();
		}

		public void setThumbPositionRatio(float ratio) {
			// Maps 0..1 onto the travel range; a ratio of 0.5 with a length of 460 gives 230.
			thumbPosition = getCheckThumbPosition(getTrackLength() * ratio);

        	requestLayout();
		}
        
        public int getViewWidth() {
            return viewWidth;
            
        }
        
        public int getViewHeight() {
            return viewHeight;
        }

        /**
         * Call before measuring; height is the whole bar including both vertical margins, so 600
         * with a margin of 20 gives a 560 px track.
         */
        public void setViewHeightAndMargin(int height, int verticalMargin, int horizontalMargin) {

        	thumbLength = (int) JBResource.getDimension("gallery_photo_fast_scroll_thumb_size");
        	viewWidth = (int) JBResource.getDimension("gallery_photo_fast_scroll_track_size_width");

        	viewHeight = height - verticalMargin * 2;
        	trackHeight = height - verticalMargin * 2;

        	this.verticalMargin = verticalMargin;
        	this.horizontalMargin = horizontalMargin;

        }
        
		/**
		 * True from a down or move until the next up or cancel.
		 */
		public boolean getScrollTouch() {
			return scrollTouch;
		}

        public void showAndHideAnimated(float duration) {

			setAlpha(1.f);
			
			hideAnimated(duration);
        	
        }
        
		public void hideAnimated(float duration) {

			// Each call takes a new generation number; only a runnable whose number still matches
			// when it runs starts the fade.
			animationCount++;

			final int nowAnimationCount = animationCount;
			
			JBThread.runAsync(new Runnable() {
				
				@Override
				public void run() {
					
					if (nowAnimationCount == animationCount) {

						// Fades the whole bar to alpha 0 over 0.30.
						JBAnimator.animateView(JBGalleryFastScrollBar.this, 0.30f, new FadeOutAnimatorCallback());
						
					}
					
				}
				
				class FadeOutAnimatorCallback extends JBAnimator.AnimatorCallback {
					
					@Override
					public void animatorAnimateView(View view, List<PropertyValuesHolder> values) {
						
						values.add(JBAnimator.getAlphaHolder(0));
					}
					
				}
				
			}, duration);
			
		}
        
		public void setOnFastScrollChangeListener( OnFastScrollChangeListener onFastScrollChangeListener) {
			this.onFastScrollChangeListener = onFastScrollChangeListener;
		}
	
}
