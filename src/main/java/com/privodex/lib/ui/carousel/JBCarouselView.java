/*
 * Shows one bitmap in an ImageView with a caption below it, sized against the device display
 * rather than the parent's measure specs. The constructor builds both children, the caption
 * hidden. setImageBitmap records the bitmap size, sets this view's measured size from
 * getViewBounds, measures the caption and shows it. onLayout then places each child at the
 * rectangles from the bounds getters. Each getter computes its rectangle once and caches it, so a
 * size change after that first call does not move anything.
 */
package com.privodex.lib.ui.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextAutoResizeView;

public class JBCarouselView extends ViewGroup {

    private final String TAG = "CarouselView";

    /**
     * Height divided by width for the image view's shape, for example 1.5 for a 400x600 image; it
     * alone decides the image view size in getImageViewSize.
     */
    private float firstImageRatio; 		// 최대 이미지의 높이 / 너비 비율


    public ImageView imageView;
    public JBTextAutoResizeView textView;

    /**
     * Pixel size of the shown bitmap, given by the constructor and replaced in setImageBitmap;
     * onLayout does nothing while it is null.
     */
    private JBSize<Integer> imageSize; // 비트맵 사이즈
	private Bitmap bitmap; // 비트맵
	
	private RectF drawableBounds = null;
	private RectF imageViewBounds = null;
	private RectF layoutBounds = null;
	private RectF textViewBounds = null;
	
	/**
	 * Set by release() so that finalize() does not release a second time.
	 */
	private boolean release = false;
	
	
	public JBCarouselView(Context context, float firstImageRatio, JBSize<Integer> imageSize) {
		super(context);
		
		// 이미지 속성
		this.firstImageRatio = firstImageRatio;
		this.imageSize = imageSize;
		
		// 이미지뷰
		newImageView();

		// 텍스트뷰 설정
		newTextView();
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (release == false) release();
		super.finalize();
	}
	
	/* Getter */
	private float getMaxImageWidth() {
		// Tablets allow half the display width, other devices 65 percent, so on a 1080 wide phone
		// the cap is 702.
		if (JBDevice.getScreenType().isTablet()) return JBDevice.getDisplaySize().width * 0.5f;
		else return JBDevice.getDisplaySize().width * 0.65f;
	}
	
	private float getMaxImageHeight() {
		if (JBDevice.getScreenType().isTablet()) return JBDevice.getDisplaySize().height * 0.5f;
		else return JBDevice.getDisplaySize().height * 0.55f;
	}

	// 이미지뷰 사이즈 가져오기
	private JBSize<Float> getImageViewSize() {
		JBSize<Float> imageViewSize = new JBSize<>();
		
		// 이미지뷰 사이즈를 기기 화면에 맞게 지정
		if (getMaxImageHeight() / getMaxImageWidth() > firstImageRatio) {
			imageViewSize.set(getMaxImageWidth(), getMaxImageWidth() * firstImageRatio);
		} else {
			imageViewSize.set(getMaxImageHeight() / firstImageRatio, getMaxImageHeight());
		}
		
		return imageViewSize;
	}
	
	// 뷰 사이즈내에서 이미지가 표시되는 갱신 사이즈 가져오기
	private JBSize<Float> getDisplayedDrawableSize(RectF imageViewBounds) {
		JBSize<Float> drawableSize = new JBSize<>();
		
		float viewAspectRatio = imageViewBounds.height() / imageViewBounds.width();
		float imageAspectRatio = (float) imageSize.height / imageSize.width;
		
		// 뷰에 표시되는 이미지 사이즈 지정
		if (viewAspectRatio > imageAspectRatio) {
			drawableSize.set(imageViewBounds.width(), imageSize.height * (imageViewBounds.width() / imageSize.width));
		} else {
			drawableSize.set(imageSize.width * (imageViewBounds.height() / imageSize.height), imageViewBounds.height());
		}
		
		return drawableSize;
	}

	private float getTextMarginTop() {
		return JBResource.getPx(5);
	}
	
	private float getTextViewHeight() {
		return JBResource.getPx(30);
	}
	
	public RectF getDrawableBounds() {
		// 디스플레이 될 이미지 사이즈 지정
		if (drawableBounds == null) {
            RectF imageViewBounds = getImageViewBounds();

            float centerX = imageViewBounds.centerX();
            float centerY = imageViewBounds.centerY();

            JBSize<Float> drawableSize = getDisplayedDrawableSize(imageViewBounds);

            // Centres the drawn size inside the image view; with the numbers above the image spans
            // y 175.5 to 526.5.
            drawableBounds = new RectF(centerX - drawableSize.width / 2, centerY - drawableSize.height / 2,  centerX + drawableSize.width / 2, centerY + drawableSize.height / 2);
		}
		
		return drawableBounds;
	}
	
	/**
	 * Gives the drawn image's rectangle in window coordinates. It is centred on the image view's
	 * visible rect and multiplied by this view's own scaleX and scaleY, so a carousel page drawn
	 * scaled reports its smaller on-screen size.
	 */
	public Rect getDisplayedDrawableBounds() {
		Rect boundsInWindow = new Rect();
		imageView.getGlobalVisibleRect(boundsInWindow);
		
		float centerX = boundsInWindow.centerX();
		float centerY = boundsInWindow.centerY();
		
		RectF drawableBounds = getDrawableBounds();
		
		float scaleX = getScaleX();
		float scaleY = getScaleY();
		
		return new Rect((int) (centerX - drawableBounds.width() * scaleX / 2), 
						(int) (centerY - drawableBounds.height() * scaleY / 2), 
						(int) (centerX + drawableBounds.width() * scaleX / 2), 
						(int) (centerY + drawableBounds.height() * scaleY / 2));
	}
	
	public RectF getImageViewBounds() {
		// 이미지뷰 사이즈 지정
		if (imageViewBounds == null) {
            JBSize<Float> imageViewSize = getImageViewSize();
            imageViewBounds = new RectF(0, 0, imageViewSize.width, imageViewSize.height);
        }

		return imageViewBounds;
	}
	
	public RectF getViewBounds() {
		// 전체 뷰 사이즈 지정
		if (layoutBounds == null) {
            RectF imageViewBounds = getImageViewBounds();
            // Image view height plus the caption height and one text margin above and one below
            // it; the width is the image view's.
            layoutBounds = new RectF(0, 0, imageViewBounds.width(), imageViewBounds.height() + getTextViewHeight() + getTextMarginTop() * 2);
        }

		return layoutBounds;
	}
	
	public RectF getTextViewBounds() {
		// 텍스트뷰 좌표 지정
		if (textViewBounds == null) {
            RectF bounds = getViewBounds();
            RectF drawableBounds = getDrawableBounds();

            float textMarginTop = getTextMarginTop();

            // The caption starts one margin below the bottom of the drawn image, not the image
            // view, so it follows a short, wide image closely. In the example the top is 526.5
            // plus the margin.
            textViewBounds = new RectF(bounds.left, drawableBounds.bottom + textMarginTop, bounds.right, drawableBounds.bottom + textMarginTop + getTextViewHeight());
        }
		
		return textViewBounds;
	}
	
	/* Newer */
	private void newImageView() {
		// 이미지뷰 설정
		imageView = new ImageView(getContext());
		// FIT_CENTER has to match getDisplayedDrawableSize, or the caption and
		// getDisplayedDrawableBounds would not line up with the drawn pixels.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView);
	}
	
	private void newTextView() {
		textView = new JBTextAutoResizeView(getContext());
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// Stays hidden until setImageBitmap has sized the view.
		textView.setVisibility(View.INVISIBLE);
		
		addView(textView);
	}

	/* Event */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// A layout pass with unchanged bounds keeps the earlier child positions.
		if (changed == false) return ;
		
		// 이미지의 오리지날 사이즈가 지정되지 않을 경우 종료
		if (imageSize == null) return ;
		
		// 이미지뷰 레이아웃 설정
		RectF imageViewBounds = getImageViewBounds();
		
		if (imageViewBounds != null) {
			imageView.layout((int) imageViewBounds.left, (int) imageViewBounds.top, (int) imageViewBounds.right, (int) imageViewBounds.bottom);
		}
		
		// 텍스트뷰 레이아웃 설정
		RectF textViewBounds = getTextViewBounds();
		
		if (textViewBounds != null) {
			textView.layout((int) textViewBounds.left, (int) textViewBounds.top, (int) textViewBounds.right, (int) textViewBounds.bottom);
		}
		
	}
	
	public void release() {
		// The flag is set first so finalize() skips its own release call.
		release = true;
		removeAllViews();
		bitmap.recycle();
	}
	
	/* Setter */
	public void setImageBitmap(Bitmap bitmap) {
		
		// 비트맵 및 사이즈 지정
		this.bitmap = bitmap;
		// Replaces the constructor's image size before the bounds getters run, so they use this
		// bitmap's size if nothing has cached them yet.
		imageSize = new JBSize<>(bitmap.getWidth(), bitmap.getHeight());
		
		// 뷰사이즈 지정
		RectF viewBounds = getViewBounds();
		// The caption gets the full view width and exactly the caption rectangle's height.
		setMeasuredDimension((int) viewBounds.width(), (int) viewBounds.height());
		
		// 텍스트뷰 측정
		textView.measure(View.MeasureSpec.makeMeasureSpec((int) viewBounds.width(), MeasureSpec.EXACTLY),
						 View.MeasureSpec.makeMeasureSpec((int)getTextViewBounds().height(), MeasureSpec.EXACTLY));
		
		// 이미지뷰에 이미지 지정
		imageView.setImageBitmap(bitmap);
		
		// 텍스트뷰 지정
		textView.setVisibility(View.VISIBLE);
	}
	
	public void setText(String text) {
		// The caption is upper-cased with the default locale's rules.
		textView.setText(text.toUpperCase());
	}
	
}
