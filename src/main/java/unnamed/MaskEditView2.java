/*
 * Shows a full-screen overlay for masking the cached collage bitmap. The constructor builds
 * display options and calls init, which inflates the layout and wires all buttons, color swatches
 * and seek bars to this listener. init then installs the mask chosen by MaskFactory on the shared
 * maskView and resets both sliders. The slider callbacks scale the mask bounds and alpha. Apply
 * crops the image, stores it on the activity, queues a SessionRefresher for the last collage item,
 * and closes. setActivity must be called before any click or back key, since apply and close both
 * use the activity.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.File;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.CollageEditActivity;
import velderex.photomixer.photoeditor.collagemaker.activity.SessionRefresher;
import velderex.photomixer.photoeditor.collagemaker.activity.photo_collage.PhotoImageViewMask;
import velderex.photomixer.photoeditor.collagemaker.view.colorView.PhotoColorView;
import velderex.photomixer.photoeditor.collagemaker.view.seekbar.PhotoCustomSeekBar;

public final class MaskEditView2 extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private PhotoCustomSeekBar maskAlphaSeekBar;

	private PhotoCustomSeekBar maskBoundsSeekBar;

	private CollageEditActivity activity;

	private View applyButton;

	private View cancelButton;

	/**
	 * Static, so it is shared by all instances, and every init overwrites it with the newly
	 * inflated view.
	 */
	public static PhotoImageViewMask maskView;

	private FrameLayout panel;

	private LinearLayout colorToolbar;

	private View toolbar;

	private DisplayOptions options;

	/**
	 * Guards onClick and is cleared by close and by the start of apply. It is set back to true
	 * only when apply fails.
	 */
	private boolean active;

	/**
	 * maskType goes unchanged to MaskFactory.createMask, and unknown values give a plain rectangle
	 * mask.
	 */
	public MaskEditView2(final Context context, int maskType) {
		super(context);

		DisplayOptions.DisplayOptionsBuilder builder = new DisplayOptions.DisplayOptionsBuilder();
		builder.cacheInMemory = true;
		builder.cacheOnDisk = true;
		builder.considerExifParams = true;

		options = builder.build();
		active = true;

		init(maskType);
	}

	/**
	 * The view unhooks itself only when the parent is a ViewGroup. In every case it shows the
	 * activity's back and apply views again, clears isFinishing and refreshes the session.
	 */
	private void close() {
		this.active = false;
		if (getParent() instanceof ViewGroup) {
			// Dropping the drawable before removal releases the view's hold on the image.
			maskView.setImageDrawable(null);
			((ViewGroup) getParent()).removeView(MaskEditView2.this);

		}

		this.activity.backView.setVisibility(View.VISIBLE);
		this.activity.applyButton.setVisibility(View.VISIBLE);

		this.activity.isFinishing = false;
		this.activity.updateSession();

	}

	private void init(int maskType) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_mask, this);
		maskView = (PhotoImageViewMask) findViewById(R.id.imageView);
		this.panel = (FrameLayout) findViewById(R.id.collage_panel);
		this.colorToolbar = (LinearLayout) findViewById(R.id.toolbar_colors);
		toolbar = findViewById(R.id.toolbar);
		cancelButton = findViewById(R.id.tool_cancel);
		applyButton = findViewById(R.id.tool_applay);
		maskAlphaSeekBar = (PhotoCustomSeekBar) findViewById(R.id.seekBar);
		maskBoundsSeekBar = (PhotoCustomSeekBar) findViewById(R.id.seekBar2);

		for (int i = 0; i < this.colorToolbar.getChildCount(); i++) {
			this.colorToolbar.getChildAt(i).setOnClickListener(this);
		}

		applyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		maskAlphaSeekBar.setOnSeekBarChangeListener(this);
		maskBoundsSeekBar.setOnSeekBarChangeListener(this);

		toolbar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));

		maskView.setMask(new MaskFactory().createMask(maskType, getContext()));
		setBitmap(CollageUtils.cachedBitmap);

		// SeekBar reports only real changes, and progress starts at 0, so stepping to 1 and back
		// forces onProgressChanged with 0. That sets bounds and alpha to 1.
		maskAlphaSeekBar.centerThumb = false;
		maskAlphaSeekBar.setProgress(1);
		maskAlphaSeekBar.setProgress(0);

		maskBoundsSeekBar.centerThumb = false;
		maskBoundsSeekBar.setProgress(1);
		maskBoundsSeekBar.setProgress(0);
	}

	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		// A back key press closes the overlay and is consumed. Every other key returns false
		// without calling super, so children never receive key events.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				close();
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onClick(final View v) {
		if (this.active) {

			// Apply path. Any throwable from the crop, copy, post, session update or close reaches
			// the outer catch, which leaves the overlay open and re-enabled.
			if (applyButton == v) {
				this.active = false;
				try {
					// get cropped image
					final Bitmap bmp = activity.cachedBitmap = maskView.getCroppedImage();
					// Clearing the bitmap cache and asking for GC frees memory before the
					// full-size ARGB copy below.
					BitmapCache.getInstance().cache.clear();
					System.gc();

					activity.isBackPending = true;
					// point the last collage item at a new temp file and post the edited bitmap for it
					try {
						// Failures in this block are logged and passed on, so the session update and
						// close below are skipped.
						if (activity.handler != null && activity.getSession() != null && activity.getSession().items != null
								&& activity.getSession().items.size() > 0) {
							final List<CollageItem> items = activity.getSession().items;
							final CollageItem item = items.get(items.size() - 1);
							// Mixing the current time with a random number keeps successive temp
							// file names distinct.
							final File undoFile = CollageUtils.getUndoFile("temp" + '+' + System.currentTimeMillis() + Math.random(),
									activity);
							if (undoFile != null) {
								final String undoUri = "file://" + undoFile.getAbsolutePath();
								// The refresher gets its own immutable copy rather than the bitmap
								// just stored on the activity.
								Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, false);
								// post returns false when the handler's looper is quitting. The
								// throw then becomes a RuntimeException below, so updateSession
								// and close are skipped.
								if (!activity.handler.post(new SessionRefresher(activity, undoUri, copy,
										item))) {
									throw new IllegalStateException("post failed");
								}
								// The item's uri changes only after the refresher was queued
								// successfully.
								item.setUri(undoUri);
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
					activity.updateSession();
					close();
				} catch (Throwable e) {
					// Re-enabling lets the user press apply again after the caches are cleared.
					active = true;
					ImageLoader.getInstance().clearCache();
					BitmapCache.getInstance().cache.clear();
					System.gc();
				}
			}

			if (cancelButton == v) {
				close();
			}

			// Any color swatch child sets the mask view's background color.
			if (v instanceof PhotoColorView) {
				maskView.setBackgroundColor(((PhotoColorView) v).getColor());
			}
		}

	}

	@Override
	protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// value is progress as a fraction of max. Bounds map to 1 - 0.45·value, a range of 1 down
		// to 0.55. Alpha maps to 1 - 0.9·value, a range of 1 down to 0.1. For example, progress 50
		// of 100 gives bounds 0.775 and alpha 0.55.
		float value = (float) progress / (float) seekBar.getMax();

		if (seekBar == maskBoundsSeekBar) {
			value = 1f - 0.9f * value / 2f;
			maskView.setMaskBounds(value);
		}

		if (seekBar == maskAlphaSeekBar) {
			value = 1f - 0.9f * value;
			maskView.setMaskAlpha(value);
		}

		maskView.invalidate();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Consuming every touch that reaches the overlay keeps the views behind it from getting
	 * touches.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public final void setActivity(CollageEditActivity editActivity) {
		this.activity = editActivity;
	}

	public final void setBitmap(Bitmap bitmap) {
		maskView.setImageBitmap(bitmap);
	}

}
