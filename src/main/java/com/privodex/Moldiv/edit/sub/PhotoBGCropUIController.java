/*
 * Shows an overlay screen where the user pans, zooms and straightens a background photo inside a
 * frame with the image's aspect ratio, then renders the chosen crop. The constructor inflates and
 * attaches the overlay, and the crop view is sized and added only on the first global layout, once
 * the overlay has real dimensions. The straighten slider sets the crop view's inner angle and
 * shows the angle in a label that later fades out step by step through a Handler. A transparent
 * blocker view is resized and shown to swallow touches during gestures. Apply renders a full-size
 * bitmap, passes it to native code and returns a preview copy to the delegate; cancel returns no
 * bitmap.
 */
package com.privodex.Moldiv.edit.sub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.Size;
import com.privodex.Util.animation.ViewAlphaAnimation;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;

import velderex.photomixer.photoeditor.collagemaker.R;

public class PhotoBGCropUIController {

	private static int initCropImageViewCounter = 0;

	/**
	 * Longest side, in pixels, of the bitmap returned to the delegate.
	 */
	public static final int PreviewBGPhotoSize = 640;
	/**
	 * Longest side, in pixels, of the full-size render handed to native code.
	 */
	static final int MaximumBGPhotoSize = 2048;
	
	/**
	 * Height of the bottom menu strip in pixels, read from a dimension resource; the crop area and
	 * the blocker strip are measured against it.
	 */
	float bottomMenuHeight = 0;
	
    private PhotoBGCropImageView cropImageView = null;
    private PhotoBGCropDelegate delegate = null;
    private final Handler fadeout_text_handler = new FadeOutTextHandler();
    private float imageRatio = 1;
    private ImageSet imageSet = null;
    private TextView infoLabel = null;
    RelativeLayout photoBGCropUILayout = null;
    /**
     * Current alpha (0 to 255) of the info label during the stepwise fade-out.
     */
    private int remove_alpha = 255;
    private SeekBar straightenSeekBar = null;
    private ImageView touchBlockerView = null;
    
    /**
     * While the user drags the crop image, the blocker covers only the bottom menu strip so the
     * buttons cannot be pressed mid-gesture.
     */
    private PhotoBGCropImageView.CropImageViewActionDelegate actionDelegate = new PhotoBGCropImageView.CropImageViewActionDelegate() {
        
        @Override
        public void onBeginTouch(PhotoBGCropImageView imageView, MotionEvent event) {
            blockTouch(true, false);
        }
        
        @Override
        public void onTouchEnd(PhotoBGCropImageView imageView, MotionEvent event, PointF startPoint, PointF endPoint) {
            blockTouch(false, false);
        }
    };
    
    public PhotoBGCropUIController(Activity activity, ViewGroup parentLayout, float imageRatio, ImageSet imageSet) {
        
        this.imageRatio = imageRatio;
        this.imageSet = imageSet;

        // Inflated with attachToRoot false and added to the parent by hand a few lines below.
        photoBGCropUILayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.photo_bg_crop_edit, parentLayout, false);
        infoLabel = (TextView) photoBGCropUILayout.findViewById(R.id.photo_bg_crop_info);
        straightenSeekBar = (SeekBar) photoBGCropUILayout.findViewById(R.id.photo_bg_crop_straighten);
        touchBlockerView = (ImageView) photoBGCropUILayout.findViewById(R.id.photo_bg_crop_touch_blocker);
        bottomMenuHeight = activity.getResources().getDimension(R.dimen.photo_bg_crop_menu_height_edit);
        
        photoBGCropUILayout.setOnTouchListener(new PhotoBGCropLayoutTouchListener());
        
        parentLayout.addView(photoBGCropUILayout);
        
        // Created here but added to the overlay only in initCropImageView, because the frame size
        // depends on the overlay's measured width and height.
        cropImageView = new PhotoBGCropImageView(activity.getApplicationContext());
        
        photoBGCropUILayout.getViewTreeObserver().addOnGlobalLayoutListener(new InitCropImageViewListener());

        // the cancel and apply buttons
        View.OnClickListener menuBtnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delegate's first argument is true when cancel was pressed, and the bitmap is
                // rendered only for apply; a click before setDelegate has been called dereferences
                // a null delegate.
                boolean cancel = v.getId() == R.id.photo_bg_crop_cancel;
                delegate.onButtonClicked(cancel, cancel ? null : createResultBGPhoto());
            }
            
        };
        photoBGCropUILayout.findViewById(R.id.photo_bg_crop_cancel).setOnClickListener(menuBtnClickListener);
        photoBGCropUILayout.findViewById(R.id.photo_bg_crop_apply).setOnClickListener(menuBtnClickListener);
        
        straightenSeekBar.setOnSeekBarChangeListener(new StraightenSeekBarListener());
        
        touchBlockerView.setBackgroundColor(Color.TRANSPARENT);
        touchBlockerView.setOnTouchListener(new TouchBlockerTouchListener());
    }
	

	////////////////////////////////// private

	private Bitmap createResultBGPhoto() {
	    
        // Maps the view's pan, zoom and rotation onto the high-quality source to render the
        // background. Example for the output size: imageRatio 0.75 gives 2048 x 1536; imageRatio
        // 1.5 gives height 3072, over the cap, so 2048 high and 2048 / 1.5 = 1365 wide.
        JBBitmapInfo bitmapInfo = imageSet.getSourceImage(LayoutSaveImageCreator.SaveQuality.High);
        
        // imageRatio is height / width
        int resultHeight = (int) (MaximumBGPhotoSize * imageRatio);
        int resultWidth = MaximumBGPhotoSize;
        
        if(resultHeight > MaximumBGPhotoSize) {
            
            resultHeight = MaximumBGPhotoSize;
            resultWidth = (int) (MaximumBGPhotoSize / imageRatio);
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        // Factor from crop-view pixels to output pixels, e.g. 2048 / 1000 = 2.048 for a view 1000
        // pixels wide.
        final float screenScale = ((float) resultWidth) / cropImageView.getWidth();
        
        Size<Integer> imageSize = imageSet.getPreviewSize();

        // Ratio of the preview's shorter side to the source's shorter side, so source pixels are
        // first brought into preview coordinates before the view's zoom is applied.
        float imageScale = Math.min(imageSize.width, imageSize.height) / (float) Math.min(bitmapInfo.getWidth(), bitmapInfo.getHeight());
        // coordinate source -> pixel
        float imageMatrixScale = imageScale * cropImageView.getZoomScale();
        float degree = cropImageView.getInnerDegree() + cropImageView.getOuterDegree();
        
        PointF offset = cropImageView.getOffset();
        Point pos = new Point((int) (offset.x * screenScale), (int) (offset.y * screenScale));
        // With no rotation, the left and top edges are pulled to 0 or beyond, and the right and
        // bottom edges are pushed out to at least the output size below, so the photo always
        // covers the whole bitmap with no white border.
        if (degree == 0f) {
            pos.x = pos.x > 0 ? 0 : pos.x;
            pos.y = pos.y > 0 ? 0 : pos.y;
        }
        int imageScaledWidth = (int) Math.ceil(pos.x + bitmapInfo.getWidth() * imageMatrixScale * screenScale);
        int imageScaledHeight = (int) Math.ceil(pos.y + bitmapInfo.getHeight() * imageMatrixScale * screenScale);
        if (degree == 0f) {
            imageScaledWidth = imageScaledWidth < resultWidth ? resultWidth : imageScaledWidth;
            imageScaledHeight = imageScaledHeight < resultHeight ? resultHeight : imageScaledHeight;
        }
        Rect drawDestination = new Rect(pos.x, pos.y, imageScaledWidth, imageScaledHeight);

        Matrix rotationMatrix = new Matrix();
        // The rotation pivots on the centre of the scaled image, matching the sum of the slider
        // angle and the outer angle.
        rotationMatrix.postRotate(degree, drawDestination.centerX(), drawDestination.centerY());

        Bitmap resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        
        canvas.drawColor(Color.WHITE);
        canvas.save();
        canvas.concat(rotationMatrix);
        canvas.drawBitmap(bitmapInfo.getBitmap(), new Rect(0, 0, bitmapInfo.getWidth(), bitmapInfo.getHeight()), drawDestination, paint);
        // The source bitmap info is released as soon as it has been drawn, before the canvas state
        // is restored.
        JBImage.releaseBitmapInfo(bitmapInfo);
        canvas.restore();

        JNICanvas.nativeSetPhotoBGImage(resultBitmap);
        
        resultWidth = PhotoBGCropUIController.PreviewBGPhotoSize;
        // The full-size render is scaled so its longest side is 640, e.g. 2048 x 1536 becomes
        // scale 0.3125 and 640 x 480; the full-size bitmap is then recycled.
        float previewScale = resultWidth / (float) Math.max(resultBitmap.getWidth(), resultBitmap.getHeight());
        resultHeight = (int) (resultBitmap.getHeight() * previewScale);
        resultWidth = (int) (resultBitmap.getWidth() * previewScale);
        
        Bitmap bitmap = com.privodex.lib.engine.JBImage.resize(resultBitmap, new Size<Integer>(resultWidth, resultHeight));
        resultBitmap.recycle();

        return bitmap;
    }

    private void initCropImageView() {
	    
		// The counter is static and so shared by every instance. Each call runs the layout and
		// resets the count to 0.
		initCropImageViewCounter++;
		if (initCropImageViewCounter < 1) {
			return;
		} else {
			initCropImageViewCounter = 0;
		}
	
		// Fits a frame with the image's aspect ratio into the area above the menu, inside the
		// margins. Width is tried first, then height. Example: maxWidth 1000, maxHeight 800 and
		// ratio 1.5 give height 1500, which is too tall, so height 800 and width 533, centred by
		// adding (1000 - 533) / 2 to x.
		float maxWidth = photoBGCropUILayout.getWidth() - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
		float maxHeight = photoBGCropUILayout.getHeight() - bottomMenuHeight - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
		
		int width = (int) maxWidth;
		int height = (int) (width * imageRatio);
		
		if (height > maxHeight) {
			height = (int) maxHeight;
			width = (int) (height / imageRatio);
		}
		
		float x = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (maxWidth - width) / 2;
		float y = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (maxHeight - height) / 2;

		cropImageView.setPosition(new RectF(x, y, x + width, y + height));
		cropImageView.setActionDelegate(actionDelegate);
		
		cropImageView.setImageSet(imageSet);
		
		photoBGCropUILayout.addView(cropImageView);
		
		// Raises the label and the blocker above the newly added crop view so the label stays
		// visible and the blocker can still intercept touches.
		infoLabel.bringToFront();
		touchBlockerView.bringToFront();
	}
	
			
	//////////////////////////////////
	
	public void blockTouch(boolean blockFlag, boolean showSeekBar) {
	    
	    if (touchBlockerView != null && photoBGCropUILayout != null) {
            
            RelativeLayout.LayoutParams params = null;
	        // When showSeekBar is true the blocker spans the whole overlay, covering the crop view
	        // while the slider is dragged; otherwise it is a strip the height of the menu, placed
	        // at the bottom of the overlay.
	        if (showSeekBar) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.topMargin = 0;
	        }
	        else {
                float blockerHeight = photoBGCropUILayout.getHeight() - bottomMenuHeight;
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) bottomMenuHeight);
                params.topMargin = (int) blockerHeight;
	        }
	        touchBlockerView.setLayoutParams(params);
            // Only visibility switches the blocking on or off, because TouchBlockerTouchListener
            // consumes every touch that reaches the blocker.
            touchBlockerView.setVisibility(blockFlag == true ? View.VISIBLE : View.INVISIBLE);
        }
	}
	
	/**
	 * Disposes the image set and detaches every view, leaving the fields null. Any later call that
	 * uses the layout, label or crop view dereferences null, including a second cleanUp.
	 */
	public void cleanUp() {
	    
		delegate = null;
		    
		imageSet.dispose();
		straightenSeekBar = null;
		touchBlockerView = null;
		
		photoBGCropUILayout.removeView(cropImageView);
		cropImageView = null;
		infoLabel = null;
		
		ViewGroup parent = (ViewGroup) photoBGCropUILayout.getParent();
		if (parent != null) {
			parent.removeView(photoBGCropUILayout);
		}
		photoBGCropUILayout = null;
	}
	
	public void diappear(final Executor completion) {
		
		// Slides the overlay down by one parent height over 400 ms. The completion callback runs
		// after the overlay is hidden but before cleanUp, so the views still exist when it runs.
		TranslateAnimation ani = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
			Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
		ani.setDuration(400);
		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				
				photoBGCropUILayout.setVisibility(View.GONE);
				if (completion != null) {
				    completion.execute();
				}
				cleanUp();
			}
		});
		
		photoBGCropUILayout.startAnimation(ani);
	}
	
	public void fadeInTextView() {
	
		// Cancels any pending fade step so a fade already in progress cannot keep lowering the
		// alpha after the reset.
		if (fadeout_text_handler.hasMessages(0)) {
		    fadeout_text_handler.removeMessages(0);
		}
		
		remove_alpha = 255;
		// Below API 11 the text colour's alpha is used instead of View.setAlpha, which that API
		// level lacks.
		if (Common.API_VERSION < 11) {
			infoLabel.setTextColor(Color.argb(255, 255, 255, 255));
		} else {
			infoLabel.setAlpha(1.0f);
		}
		infoLabel.invalidate();
		infoLabel.setVisibility(View.VISIBLE);
	}
	
	public void fadeOutTextView(int offset_time) {
	    
		if (fadeout_text_handler.hasMessages(0)) {
		    fadeout_text_handler.removeMessages(0);
		}
		// Only the first fade step is delayed by offset_time milliseconds; FadeOutTextHandler
		// queues each later step with no delay.
		fadeout_text_handler.sendEmptyMessageDelayed(0, offset_time);
	}
	
	/**
	 * Recomputes the same frame as initCropImageView for the overlay's current size. After the
	 * next layout it restores the offset and zoom stored by saveCropImageViewStatus and fades the
	 * view back in.
	 */
	public void restoreCropImageViewStatus() {
	    float maxWidth = photoBGCropUILayout.getWidth() - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
		float maxHeight = photoBGCropUILayout.getHeight() - bottomMenuHeight - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
		
		int width = (int) maxWidth;
		int height = (int) (width * imageRatio);
		
		if (height > maxHeight) {
			height = (int) maxHeight;
			width = (int) (height / imageRatio);
		}
		
		float x = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (maxWidth - width) / 2;
		float y = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (maxHeight - height) / 2;

		cropImageView.setPosition(new RectF(x, y, x + width, y + height));
		
		ViewTreeObserver.OnGlobalLayoutListener listener = new RestoreCropImageViewListener();
		cropImageView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}
	
	public void saveCropImageViewStatus() {
		
		// Hides the crop view while its relative offset and zoom are stored, until
		// restoreCropImageViewStatus fades it back.
		cropImageView.setAlpha(0);
		cropImageView.saveRelativeOffsetAndZoom();
	}
	
    public void setDelegate(PhotoBGCropDelegate cropDelegate) {
        delegate = cropDelegate;
    }
	
	public void setTextInfo(String text) {
	
		// Places the label's top edge at the vertical middle of the area above the menu.
		float y = (photoBGCropUILayout.getHeight() - bottomMenuHeight) / 2;
		infoLabel.setY(y);
		// A trailing space is appended to every label text.
		infoLabel.setText(text + " ");
	}
	

	//////////////////////////////////
	
	
	public interface PhotoBGCropDelegate {
	    
		void onButtonClicked(boolean saved, Bitmap resultBitmap);
	}

    /**
     * Each message lowers the alpha by 10 and queues the next message at once. Starting from 255,
     * the 26th step reaches -5, which is clamped to 0, and the following message hides the label.
     */
    class FadeOutTextHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            
            if (infoLabel != null) {
                
                if (remove_alpha > 0) {
                    
                    remove_alpha -= 10;
                    
                    if (remove_alpha < 0) {
                        remove_alpha = 0;
                    }
                    
                    if (Common.API_VERSION < 11) {
                        infoLabel.setTextColor(Color.argb(remove_alpha, 255, 255, 255));
                    } else {
                        infoLabel.setAlpha(remove_alpha / 255.0f);
                    }
                    infoLabel.invalidate();
                    fadeout_text_handler.sendEmptyMessage(0);
                    
                }
                else {
                    
                    infoLabel.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
	
	class InitCropImageViewListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Removed first so the frame is built only once, even though global layout fires
            // again.
            OSVersionException.removeOnGlobalLayoutListener(photoBGCropUILayout, this);
            initCropImageView();
        }
    }
	
	class RestoreCropImageViewListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			
			// One-shot listener: the offset and zoom are restored only after the new frame
			// position has been laid out.
			OSVersionException.removeOnGlobalLayoutListener(cropImageView, this);
			
			cropImageView.restoreRelativeOffsetAndZoom();
			cropImageView.startAnimation(new ViewAlphaAnimation(cropImageView, 1));
		}
	}
	
	class StraightenSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	    
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            
            // snap to the centre when close to it
            if (progress > 47 && progress < 53) {
                
                try {
                    seekBar.setProgress(50);
                }
                catch (StackOverflowError e) {
                    
                }
                progress = 50;
            }
            
            // Maps progress linearly to an angle: 0 gives -45 degrees, 50 gives 0 and 100 gives
            // 45.
            float degree = (progress - 50.0f) / 50 * 45;
            // The image is re-centred before each new angle is applied, and fitToBoundary then
            // adjusts it to the frame.
            cropImageView.toCenter();
            cropImageView.setInnerDegree(degree);
            cropImageView.invalidate();
            
            if(!cropImageView.fitToBoundary(false)) {
                cropImageView.invalidate();
            }
            
            setTextInfo(String.format("%.1f°", degree));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            
            fadeInTextView();
            
            // While the slider is dragged, the blocker covers the whole overlay, including the
            // crop image.
            blockTouch(true, true);
        }
              
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // The label starts fading 700 ms after the finger lifts.
            fadeOutTextView(700);
            
            blockTouch(false, true);
        }
    }
	
	/**
	 * Consumes every touch on the overlay's background so it does not reach views behind the
	 * overlay in the parent.
	 */
	class PhotoBGCropLayoutTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return true;
        }
    }
	
	class TouchBlockerTouchListener implements View.OnTouchListener {

	    @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
	}
}
