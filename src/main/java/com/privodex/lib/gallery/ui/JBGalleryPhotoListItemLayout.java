package com.privodex.lib.gallery.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.others.JBAnimator;

import java.util.List;

/**
 * One cell of the photo grid. In fill mode the picture covers the whole cell (centre crop); in fit
 * mode the picture view takes the photo's aspect ratio, centred in the cell, so the whole photo
 * shows. The picture view stays grey until a bitmap is set.
 */
public class JBGalleryPhotoListItemLayout extends ViewGroup {

	// Pool index given by the photo list, kept for debugging.
	public int debugTag;

	private ImageView pictureImageView;

	private boolean fill = true;

	private int bitmapWidth = 0;
	private int bitmapHeight = 0;

	public JBGalleryPhotoListItemLayout(Context context) {
		super(context);

		pictureImageView = new ImageView(context);
		pictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pictureImageView.setBackgroundColor(0xffe4e4e4);
		addView(pictureImageView);
	}

	public ImageView getPictureImageView() {
		return pictureImageView;
	}

	public void setBitmap(Bitmap bitmap) {
		pictureImageView.setImageBitmap(bitmap);
	}

	public void clearBitmap() {
		pictureImageView.setImageBitmap(null);
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}

	/**
	 * Size of the photo as shown, rotation already applied.
	 */
	public void setBitmapSize(int width, int height) {
		bitmapWidth = width;
		bitmapHeight = height;
	}

	/**
	 * Applies the fill mode and bitmap size set before.
	 */
	public void refreshBaseLayout() {
		pictureImageView.setScaleType(fill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
		requestLayout();
	}

	/**
	 * Fades the picture in, used when its bitmap arrives from the loading thread.
	 */
	public void showPictureImageView() {
		pictureImageView.setAlpha(0f);
		JBAnimator.animateView(pictureImageView, 0.2f, new ShowAnimatorCallback());
	}

	class ShowAnimatorCallback extends JBAnimator.AnimatorCallback {
		@Override
		public void animatorAnimateView(View view, List<PropertyValuesHolder> values) {
			values.add(JBAnimator.getAlphaHolder(1f));
		}
	}

	/**
	 * Picture frame inside a cell of the given size: the whole cell in fill mode or when the size
	 * is unknown, else the largest rectangle of the photo's aspect ratio, centred. Example: a
	 * 300x300 cell and a 400x200 photo give 300x150 at y 75.
	 */
	private int[] getPictureFrame(int cellWidth, int cellHeight) {
		if (fill || bitmapWidth <= 0 || bitmapHeight <= 0) {
			return new int[] {0, 0, cellWidth, cellHeight};
		}

		int width = cellWidth;
		int height = (int) ((long) cellWidth * bitmapHeight / bitmapWidth);
		if (height > cellHeight) {
			height = cellHeight;
			width = (int) ((long) cellHeight * bitmapWidth / bitmapHeight);
		}

		int left = (cellWidth - width) / 2;
		int top = (cellHeight - height) / 2;
		return new int[] {left, top, left + width, top + height};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int[] frame = getPictureFrame(getMeasuredWidth(), getMeasuredHeight());
		pictureImageView.measure(
				MeasureSpec.makeMeasureSpec(frame[2] - frame[0], MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(frame[3] - frame[1], MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int[] frame = getPictureFrame(r - l, b - t);
		// The grid measures a cell only when its size changes, so a new fill mode or photo size
		// is applied here.
		if (pictureImageView.getMeasuredWidth() != frame[2] - frame[0] || pictureImageView.getMeasuredHeight() != frame[3] - frame[1]) {
			pictureImageView.measure(
					MeasureSpec.makeMeasureSpec(frame[2] - frame[0], MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(frame[3] - frame[1], MeasureSpec.EXACTLY));
		}
		pictureImageView.layout(frame[0], frame[1], frame[2], frame[3]);
	}

}
