/*
 * Drives the secondary controls of the photo-layout edit screen: the shuffle and adjust-reset
 * buttons, the load progress bar, the bottom and sub menus, an upsell banner, two blinking "tap
 * here" hint labels and a blurred, dimmed overlay of the current layout. The constructor finds the
 * views by id and attaches the two button listeners. Those listeners, the done executors and
 * `Common.isAnimationWorking` share static flags, so only one shuffle or reset runs at a time,
 * until the host's callback executes the `Executor` it was given. The overlay has an order of
 * calls: `showBlurImageView` creates the backdrop and blur view, `refreshBlurImageViewPosition`
 * may move it, and `hideBlurImageView` animates both out and removes them. `cleanUp` drops the
 * view references, and the methods that test those fields for null then do nothing.
 */
package com.privodex.Moldiv.edit;

import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.engine.JBImage;
import com.privodex.Moldiv.layout.BaseView;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.SystemStringSize;
import com.privodex.Util.animation.AnimationCreator;
import com.privodex.Util.animation.BlinkingAnimation;
import com.privodex.Util.animation.ViewAlphaAnimation;
import com.privodex.Util.animation.ViewScaleTranslateAnimation;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;

import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * Holds no layout logic of its own; the layout state comes from the `LayoutViewController` passed
 * in and from the `LayoutManager` singleton.
 */
public class SubviewController {

	/**
	 * Receives the final blurred bitmap from `makeBlurLayoutImage`; the receiver owns that bitmap,
	 * since none of the intermediate bitmaps survive.
	 */
	public static interface BlurBitmapCallback {
		public void onFinishCreateBlurBitmap(Bitmap bitmap);
	}
	
	/**
	 * Implemented by the host screen. The shuffle and reset calls pass an `Executor` that must be
	 * executed when the work ends, or both buttons keep ignoring clicks.
	 */
	public static interface OnSubButtonClickListener {
		public void onShuffleButtonClick(int shuffleCount, Executor done);
		public void onAdjustResetButtonClick(Executor done);
		public void onFrameBannerClick();
	}

	private ProgressBar load_progress;
	private ImageView adjustResetButton = null;
	
	/**
	 * Stays null when the user owns either checked product; every banner method first tests for
	 * null.
	 */
	private InAppBanner inAppBanner;
	/**
	 * True whenever the banner is not on screen; it starts true in `initInAppView` and flips only
	 * after the hide animation has finished.
	 */
	private boolean inAppBannerHidden;

	/**
	 * The dimmed full-size backdrop and the blur image are created by `showBlurImageView` and set
	 * back to null by the removal runnables in `hideBlurImageView`.
	 */
	private View blackView = null;
	private ImageView blurImageView = null;

	/**
	 * Forwards a banner tap to the host; it is attached to the banner in `initInAppView`.
	 */
	private View.OnClickListener frameBanner_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			subButtonClickListener.onFrameBannerClick();
		}
	};

	/**
	 * Created lazily by `showTapHere` inside the wrap view, then removed and set to null by
	 * `hideTapHere`.
	 */
	private TextView frameTapHere = null;

	private LinearLayout main_bottom_menu = null;
	private View main_sub_menu = null;

	/**
	 * The resting position of the blur image in edit-area coordinates, stored when it is shown or
	 * refreshed; `hideBlurImageView` animates back to it and then resets both values to 0.
	 */
	private float originalBlurImageViewX = 0.0f;
	private float originalBlurImageViewY = 0.0f;

	private RelativeLayout popupMenuLayer = null;

	private ImageView screenShotView = null;

	/**
	 * Static, so the last requested enable state is readable through the static getters even when
	 * this instance has no button view.
	 */
	private static boolean adjustResetButtonEnableStatus;
	private ImageView shuffleButton = null;

	private static boolean shuffleButtonEnableStatus;
	/**
	 * Incremented before each shuffle request and handed to the host, so the host can tell how
	 * many times the user has shuffled since `resetShuffleCount`.
	 */
	private int shuffleCount = 0;

	/**
	 * The hint label, its blink animation and its offsets from the shuffle button are all set up
	 * in `initShuffleTapHere`; until then the hint cannot be shown.
	 */
	private Animation shuffleTapBlinkAnimation = null;
	private TextView shuffleTapHere = null;
	private float shuffleTapLeftCorrection = 0.0f;
	private float shuffleTapTopCorrection = 0.0f;
	/**
	 * Made visible or gone by `setShuffleTouchBlockOn`.
	 */
	private ImageView shuffleTouchBlockView = null;

	/**
	 * A one-shot flag: the next `showTapHere` call clears it and returns without showing anything.
	 */
	private boolean skipNextTapHere = false;
	
	private OnSubButtonClickListener subButtonClickListener = null;
	
	/**
	 * Set by the click listeners and cleared by the done executors. While either flag is true,
	 * both buttons ignore clicks.
	 */
	private static boolean shuffleInProgress;
	private static boolean resetInProgress;

	/**
	 * The activity's content view must already contain these ids. The two buttons are used at once
	 * to attach listeners, and `main_bottom_menu` must be assigned before `initInAppView`, which
	 * inserts the banner into that menu's parent.
	 */
	public SubviewController(Activity activity, OnSubButtonClickListener subButtonClickListener) {
		this.subButtonClickListener = subButtonClickListener;

		load_progress = (ProgressBar) activity.findViewById(R.id.load_progress);
		adjustResetButton = (ImageView) activity.findViewById(R.id.adjust_reset_button);
		shuffleButton = (ImageView) activity.findViewById(R.id.shuffle_button);
		main_bottom_menu = (LinearLayout) activity.findViewById(R.id.main_bottom_menu);
		main_sub_menu = activity.findViewById(R.id.menu_sub_layout);
		popupMenuLayer = (RelativeLayout) activity.findViewById(R.id.popup_menu_layer);
		screenShotView = (ImageView) activity.findViewById(R.id.screen_shot_view);
		shuffleTouchBlockView = (ImageView) activity.findViewById(R.id.shuffle_touch_block_view);
		adjustResetButton.setOnClickListener(new AdjustResetClickListener());
		shuffleButton.setOnClickListener(new ShuffleClickListener());
		
		initInAppView(activity);
	}

	/*******************************************************************************************************************/
	/****************************************************   Getter   ***************************************************/
	/*******************************************************************************************************************/

	public static boolean getAdjustResetButtonEnableStatus() {
		// Static getters that expose the shared status flags to code without a reference to this
		// controller.
		return adjustResetButtonEnableStatus;
	}

	public static boolean getResetInProgress() {
		return resetInProgress;
	}

	public static boolean getShuffleButtonEnableStatus() {
		return shuffleButtonEnableStatus;
	}

	public static boolean getShuffleInProgress() {
		return shuffleInProgress;
	}

	/*******************************************************************************************************************/
	/***************************************************   Init Part   *************************************************/
	/*******************************************************************************************************************/

	private void initInAppView(final Activity activity) {

		// Starts hidden; the banner is built only when neither of the two products is owned.
		inAppBannerHidden = true;
		if ( JBCInAppService.getOwnedInApp("moldiv.iap004.full") == false &&
				JBCInAppService.getOwnedInApp("moldiv.iap001.frame") == false) {
			inAppBanner = InAppBanner.getBanner(activity, InAppBanner.Type.LAYOUT);

			// Full width, with the height `InAppBanner` gives for the layout banner type, pinned
			// to the bottom of the parent `RelativeLayout`.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					InAppBanner.getBannerHeight(InAppBanner.Type.LAYOUT));

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			inAppBanner.setLayoutParams(params);
			// Added invisible, so it takes its place without showing until `showInAppBanner` fades
			// it in.
			inAppBanner.setVisibility(View.INVISIBLE);
			inAppBanner.setOnClickListener(frameBanner_listener);

			// At the bottom of the screen, in the place of the bottom menu that a locked shuffle
			// hides.
			ViewGroup screen = (ViewGroup) main_bottom_menu.getParent();
			// Index plus one places the banner right after the menu among its siblings, so it
			// draws on top of the menu.
			screen.addView(inAppBanner, screen.indexOfChild(main_bottom_menu) + 1);
		}
	}

	/**
	 * Renders a thumbnail of the layout, optionally composites it over the tiled app background,
	 * crops it to the visible slice for stitch layouts, halves it and blurs it, then hands the
	 * result to the callback. Each intermediate bitmap is recycled as soon as the next one exists,
	 * so only the blurred bitmap remains.
	 */
	private void makeBlurLayoutImage(final Activity activity, final LayoutViewController controller, final BlurBitmapCallback blurBitmapCallback) {

		LayoutSaveImageCreator.createSaveImage(controller.layout, LayoutSaveImageCreator.SaveQuality.Thumbnail, controller.getViewSizeForSave(), activity, null, new LayoutSaveImageCreator.SaveCallback() {
			@Override
			public void onSaveFinished(Bitmap bmOut) {

				// For collage layouts the view is refreshed once the thumbnail is rendered, before
				// the inner area is read below.
				if (controller.layout.getType() == Layout.LayoutType.Collage) {
					controller.refreshView();
				}

				// The on-screen inner area supplies the width-to-height proportion used for the
				// stitch crop.
				Rect baseViewInnerArea = controller.view.getInnerArea();
				int baseWidthOnView = baseViewInnerArea.width();
				int baseHeightOnView = baseViewInnerArea.height();

				Bitmap afterBitmap;

				// When the layout clips its outside, the thumbnail is drawn over the repeating
				// `main_bg` tile, so areas it leaves transparent show that pattern in the blur.
				if (controller.layout.isOutsideClipped()) {
					Bitmap bitmapBackground = BitmapFactory.decodeResource(activity.getResources(), R.drawable.main_bg);

					BitmapShader shader = new BitmapShader(bitmapBackground, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setShader(shader);

					afterBitmap = Bitmap.createBitmap(bmOut.getWidth(), bmOut.getHeight(),
							Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(afterBitmap);
					canvas.drawPaint(paint);

					Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

					canvas.drawBitmap(bmOut, 0, 0, bitmapPaint);

					// Both the tile source and the thumbnail are recycled once drawn;
					// `afterBitmap` is now the only live copy.
					bitmapBackground.recycle();
					bmOut.recycle();	// bmOut is thumbnail
				}
				else {
					afterBitmap = bmOut;
				}

				// Stitch layouts keep only the slice that matches the on-screen inner area. The
				// source is drawn shifted by rateY times its height. For example, a height of
				// 1000 and a rate of -0.3 draw it at y = -300, so rows 300 onward fill the new
				// bitmap.
				if (controller.layout.getType() == Layout.LayoutType.Stitch) {
					float rateY = (controller.view.getStitchContentRelativeOffsetY());
					float rateBitmapHeightAtOriginal = afterBitmap.getHeight() * rateY;

					int baseWidth = afterBitmap.getWidth();
					// The crop height keeps the on-screen proportion, scaled to the bitmap's
					// width. For example, an inner area of 500 by 800 and a bitmap 250 wide give a
					// height of 800 × 250 / 500 = 400.
					int baseHeight = (int) (baseHeightOnView * ((float) baseWidth / (float) baseWidthOnView));

					Bitmap newBitmap = Bitmap.createBitmap(baseWidth,
							baseHeight, Bitmap.Config.ARGB_8888);

					Canvas newCanvas = new Canvas(newBitmap);
					newCanvas.drawBitmap(afterBitmap, 0, rateBitmapHeightAtOriginal,
							new Paint());

					afterBitmap.recycle();

					afterBitmap = newBitmap;
				}
				
				// Halves both dimensions before blurring, for example 250 by 400 to 125 by 200, so
				// the blur works on a quarter of the pixels.
				Bitmap resizeImage = JBImage.resizeByRatio(afterBitmap, 0.5f);
				afterBitmap.recycle();

				// The half-size copy is recycled once the blurred bitmap exists; only `blurImage`
				// reaches the callback.
				Bitmap blurImage = JBImage.createBlurImage(resizeImage, 0.03f);
				resizeImage.recycle();
				
				blurBitmapCallback.onFinishCreateBlurBitmap(blurImage);
			}
		});
	}

	/**
	 * Static setters that only record the flag; the enable methods below also update the button
	 * views.
	 */
	public static void setResetButtonEnableStatus(boolean status) {
		adjustResetButtonEnableStatus = status;
	}

	public static void setShuffleButtonEnableStatus(boolean status) {
		shuffleButtonEnableStatus = status;
	}


	/**
	 * Does nothing after `cleanUp`, which sets the layer to null.
	 */
	public void addViewOnPopupMenuLayer(PopupMenu view) {
		if (popupMenuLayer != null) {
			popupMenuLayer.addView(view);
		}
	}

	

	/**
	 * Drops the references to the views and the host listener. The banner, the overlay views and
	 * the hint labels are left as they are.
	 */
	public void cleanUp() {
		main_bottom_menu = null;
		main_sub_menu = null;

		load_progress = null;
		popupMenuLayer = null;
		screenShotView = null;
		shuffleTouchBlockView = null;
		shuffleButton = null;
		adjustResetButton = null;
		
		subButtonClickListener = null;
	}

	/**
	 * Call this only after `showBlurImageView`, since it uses `blackView` and `blurImageView`
	 * directly. Over 450 ms the backdrop fades out while the blur image shrinks back to the wrap
	 * view's scale at the stored resting position. Each view is removed once its animation ends.
	 */
	public void hideBlurImageView(final LayoutViewController controller) {
		ViewAlphaAnimation alphaAnimation = new ViewAlphaAnimation(blackView, 0.0f);
		alphaAnimation.setDuration(450);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Marks an animation as running, so shuffle, reset and banner taps are ignored
				// until the fade ends.
				Common.isAnimationWorking = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (blackView != null) {
					// The removal is posted, so it runs after the animation callback has returned
					// rather than inside it.
					blackView.post(new RemoveBlackViewRunnable());
				}
				
				Common.isAnimationWorking = false;
			}

			class RemoveBlackViewRunnable implements Runnable {

				@Override
				public void run() {
					((RelativeLayout) blackView.getParent()).removeView(blackView);

					blackView = null;

				}

			}
		});
		blackView.startAnimation(alphaAnimation);

		// The target is the wrap view's current scale and the resting position stored by show or
		// refresh.
		ViewScaleTranslateAnimation scaleTranslateAnimation = new ViewScaleTranslateAnimation(blurImageView,
				controller.wrapView.getScaleX(), controller.wrapView.getScaleY(),
				originalBlurImageViewX, originalBlurImageViewY);

		// The resting position has been passed to the animation, so it is cleared for the next
		// show.
		originalBlurImageViewX = 0.0f;
		originalBlurImageViewY = 0.0f;

		scaleTranslateAnimation.setDuration(450);
		scaleTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (blurImageView != null) {
					// Posted for the same reason as the backdrop removal; the field is set to null
					// only when the runnable runs.
					blurImageView.post(new RemoveBlurImageViewRunnable());
				}
			}

			class RemoveBlurImageViewRunnable implements Runnable {

				@Override
				public void run() {
					((RelativeLayout) blurImageView.getParent()).removeView(blurImageView);

					blurImageView = null;

				}

			}
		});
		blurImageView.startAnimation(scaleTranslateAnimation);
	}

	/**
	 * Hides the banner with no follow-up action.
	 */
	public void hideInAppBanner() {
		hideInAppBanner(null);
	}
	
	/**
	 * Fades the banner to transparent while shrinking it from full size to 0.95 over 0.15. When
	 * there is no banner, nothing happens and `completion` is never run.
	 */
	public void hideInAppBanner(final Runnable completion) {

		if (inAppBanner != null) {
			JBAnimator.animateView(inAppBanner, 0.15f, new JBAnimator.AnimatorCallback() {

				@Override
				public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
					holders.addAll(JBAnimator.getScaleXYHolder(1.0f, 1.0f, 0.95f, 0.95f));
					holders.add(JBAnimator.getAlphaHolder(0.0f));
				}
			}, new Runnable() {

				@Override
				public void run() {
					// The hidden flag and the visibility change only after the animation, so
					// `isInAppBannerShown` stays true while the fade is running.
					inAppBannerHidden = true;
					inAppBanner.setVisibility(View.INVISIBLE);
					
					if (completion != null) {
						completion.run();
					}
				}
			});
		}
	}

	/**
	 * Only hides the label and stops its blink; it stays attached, so `showShuffleTapHere` can
	 * reuse it.
	 */
	public void hideShuffleTapHere() {
		if (shuffleTapHere != null) {
			shuffleTapHere.clearAnimation();
			shuffleTapHere.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Unlike the shuffle hint, this label is stopped, detached and dropped, so the next
	 * `showTapHere` builds a new one.
	 */
	public void hideTapHere() {
		if (frameTapHere != null) {
			frameTapHere.clearAnimation();
			frameTapHere.setVisibility(View.GONE);

			ViewGroup parentView = (ViewGroup) frameTapHere.getParent();
			if (parentView != null) {
				parentView.removeView(frameTapHere);
			}

			frameTapHere = null;
		}
	}

	/**
	 * Must run before `showShuffleTapHere`, which does nothing while the label or its animation is
	 * null. The label is added, invisible, to the shuffle button's parent so it can be positioned
	 * in the same coordinates as the button.
	 */
	public void initShuffleTapHere(final Activity activity) {

		final Context context = activity.getApplicationContext();

		shuffleTapHere = new TextView(context);
		shuffleTapHere.setText(activity.getString(R.string.tap_here));
		shuffleTapHere.setTextColor(Color.WHITE);
		shuffleTapHere.setGravity(Gravity.CENTER);
		shuffleTapHere.setBackgroundResource(R.drawable.shuffle_tap);
		shuffleTapHere.setVisibility(View.INVISIBLE);
		((ViewGroup) shuffleButton.getParent()).addView(shuffleTapHere);

		// The listener unregisters itself before sizing the text, so the sizing runs on the first
		// layout pass only.
		shuffleTapHere.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						OSVersionException.removeOnGlobalLayoutListener(shuffleTapHere, this);
						SystemStringSize.setEditTapHereSize(shuffleTapHere, context);
					}
				});

		// The loaded animation is used only as an initialization check in `showShuffleTapHere`;
		// the label actually blinks with a `BlinkingAnimation`.
		shuffleTapBlinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blinking);

		float additionalTapHereTopCorrection = 0.0f;

		// Tablets get a 2 px left and 1 px top correction, phones 8 px and 4 px, each passed
		// through `Util.changePixelToDip`.
		if (JBDevice.getScreenType().isTablet()) {
			shuffleTapLeftCorrection = Util.changePixelToDip(context, 2.0f);
			additionalTapHereTopCorrection = 1.0f;
		} else {
			shuffleTapLeftCorrection = Util.changePixelToDip(context, 8.0f);
			additionalTapHereTopCorrection = 4.0f;
		}

		shuffleTapTopCorrection = Util.changePixelToDip(context, additionalTapHereTopCorrection);
	}

	/**
	 * Reports the flag, not the view: after `showInAppBanner` it is true even when no banner was
	 * ever built.
	 */
	public boolean isInAppBannerShown() {
		return !inAppBannerHidden;
	}

	/**
	 * Only acts while the overlay exists. For stitch layouts it renders the blur again, because
	 * the visible slice depends on the scroll offset, and then scales the image up to cover the
	 * edit area and centers it. Other layouts get the resting position stored and are collapsed to
	 * scale 0. Both branches set the position that `hideBlurImageView` returns to.
	 */
	public void refreshBlurImageViewPosition(final Activity activity, final LayoutViewController controller) {
		if (blurImageView != null) {

			if (controller.layout.getType() == Layout.LayoutType.Stitch) {
				WrapView wrapView = controller.wrapView;
				BaseView view = controller.view;
				Rect innerRect = view.getInnerArea();
				RelativeLayout parentWrapLayout = (RelativeLayout) controller.wrapView.getParent();

				// Sums the left and x offsets of the wrap layout, the wrap view and the view, plus
				// the inner area's left edge, to get the image's origin in edit-area coordinates;
				// the y value is built the same way.
				float transEndX = parentWrapLayout.getLeft()
						+ parentWrapLayout.getX() + wrapView.getLeft() + wrapView.getX()
								   + view.getLeft() + view.getX() + innerRect.left;

				float transEndY = parentWrapLayout.getTop()
						+ parentWrapLayout.getY() + wrapView.getTop() + wrapView.getY()
								   + view.getTop() + view.getY() + innerRect.top;

				int blurImageWidth = innerRect.width();
				int blurImageHeight = innerRect.height();

				makeBlurLayoutImage(activity, controller, new BlurBitmapCallback() {
					@Override
					public void onFinishCreateBlurBitmap(Bitmap bitmap) {
						blurImageView.setImageBitmap(bitmap);
					}
				});

				blurImageView.setLayoutParams(new RelativeLayout.LayoutParams(blurImageWidth, blurImageHeight));

				blurImageView.setX(transEndX);
				blurImageView.setY(transEndY);

				RelativeLayout editAreaLayout = (RelativeLayout) parentWrapLayout.getParent();
				float fromRateWidth = editAreaLayout.getWidth() / (float) blurImageWidth;
				float fromRateHeight = editAreaLayout.getHeight() / (float) blurImageHeight;

				// The larger of the two width and height ratios makes the image cover the whole
				// edit area, and the 1.01 factor adds a small margin. For example, an edit area of
				// 1000 by 1500 and an image of 500 by 600 give ratios of 2 and 2.5, so the scale
				// is 2.525.
				float toRate = Math.max(fromRateWidth, fromRateHeight) * 1.01f;

				// Shifts the image's center to the edit area's center. With the numbers above,
				// moveX is 500 − 250 = 250 and moveY is 750 − 300 = 450.
				float moveX = (editAreaLayout.getWidth() / 2.0f) - (blurImageWidth / 2.0f);
				float moveY = (editAreaLayout.getHeight() / 2.0f) - (blurImageHeight / 2.0f);

				originalBlurImageViewX = transEndX;
				originalBlurImageViewY = transEndY;

				blurImageView.setScaleX(toRate);
				blurImageView.setScaleY(toRate);
				blurImageView.setTranslationX(moveX);
				blurImageView.setTranslationY(moveY);
			}
			else {
				WrapView wrapView = controller.wrapView;
				BaseView view = controller.view;

				Rect innerRect = view.getInnerArea();

				RelativeLayout parentWrapLayout = (RelativeLayout) controller.wrapView.getParent();

				float transEndX = parentWrapLayout.getLeft()
						+ parentWrapLayout.getX() + wrapView.getLeft() + wrapView.getX()
								   + view.getLeft() + view.getX() + innerRect.left;

				float transEndY = parentWrapLayout.getTop()
						+ parentWrapLayout.getY() + wrapView.getTop() + wrapView.getY()
								   + view.getTop() + view.getY() + innerRect.top;

				int blurImageWidth = innerRect.width();
				int blurImageHeight = innerRect.height();

				blurImageView.setLayoutParams(new RelativeLayout.LayoutParams(blurImageWidth, blurImageHeight));

				originalBlurImageViewX = transEndX;
				originalBlurImageViewY = transEndY;

				// Scale 0 keeps the non-stitch image invisible until `hideBlurImageView` scales it
				// back to the wrap view's size.
				blurImageView.setScaleX(0.0f);
				blurImageView.setScaleY(0.0f);
				blurImageView.setTranslationX(0.0f);
				blurImageView.setTranslationY(0.0f);
			}
		}

	}

	/**
	 * Lets the banner run its own animation, with the completion passed through; it does nothing
	 * when there is no banner.
	 */
	public void refreshInAppBanner(Runnable completion) {
		if (inAppBanner != null) {
			inAppBanner.animate(completion);
		}
	}

	/**
	 * The field is set to null only when the banner was attached to a `ViewGroup`; a detached
	 * banner keeps its reference.
	 */
	public void removeInAppBanner() {
		if (inAppBanner != null) {
			if (inAppBanner.getParent() != null && inAppBanner.getParent() instanceof ViewGroup) {
				((ViewGroup) inAppBanner.getParent()).removeView(inAppBanner);

				inAppBanner = null;
			}
		}
	}

	public void resetShuffleCount() {
		shuffleCount = 0;
	}

	/**
	 * Magazine layouts leave both the status and the button untouched; every basic type, and every
	 * other non-basic type, applies the change. The basic-type branch is empty on purpose, so it
	 * only falls through.
	 */
	public void setAdjustResetButtonEnabled(boolean enable) {
		Layout.LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();

		if (Layout.isBasicLayoutType(type) == true) {
		}
		else {
			if (type == Layout.LayoutType.Magazine) {
				return;
			}
		}

		setResetButtonEnableStatus(enable);

		if (adjustResetButton != null) {
			adjustResetButton.setEnabled(enable);
		}
	}

	/**
	 * Does nothing when the current layout has no adjust reset. The visibility changes, and the
	 * 200 ms fade restarts, only when it differs from the current one, so repeated calls have no
	 * effect. Alpha is set to the fade's start value first so it does not jump.
	 */
	@SuppressLint("WrongConstant")
	public void setAdjustResetButtonHidden(boolean isHidden, boolean isAnimation) {
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

		if (LayoutManager.sharedInstance().isAdjustResetAvailable(currentLayout) == false) {
			return;
		}

		if (adjustResetButton != null) {
			int visibilityStatus = View.VISIBLE;

			if (isHidden == true) {
				visibilityStatus = View.INVISIBLE;
			}

			if (adjustResetButton.getVisibility() != visibilityStatus) {
				adjustResetButton.setVisibility(visibilityStatus);

				if (isAnimation == true) {
					ViewAlphaAnimation animation = null;

					if (isHidden == true) {
						adjustResetButton.setAlpha(1.0f);
						animation = new ViewAlphaAnimation(adjustResetButton, 0.0f);
					} else {
						adjustResetButton.setAlpha(0.0f);
						animation = new ViewAlphaAnimation(adjustResetButton, 1.0f);
					}
					
					animation.setDuration(200);
					adjustResetButton.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * The value is passed straight to `View.setVisibility`, so callers pass `VISIBLE`, `INVISIBLE`
	 * or `GONE`.
	 */
	public void setBlurImageViewVisibility(int visible) {
		if (blurImageView != null) {
			blurImageView.setVisibility(visible);
		}
	}

	public void setLoadProgressParam(RelativeLayout.LayoutParams param) {
		if (load_progress != null) {
			load_progress.setLayoutParams(param);
		}
	}

	public void setLoadProgressTranslationY(float y) {
		load_progress.setTranslationY(y);
	}

	public void setLoadProgressValue(int value) {
		load_progress.setProgress(value);
	}

	public void setLoadProgressVisibility(int visibility) {
		setLoadProgressVisibility(visibility, 0);
	}

	/**
	 * A delay of 0 applies the visibility immediately; any other value posts it to the progress
	 * bar's queue after that many milliseconds, and the value is captured as `final` for the
	 * runnable.
	 */
	public void setLoadProgressVisibility(final int visibility, int millis) {
		if (load_progress != null) {
			if (millis == 0) {
				load_progress.setVisibility(visibility);;
			}
			else {
				load_progress.postDelayed(new Runnable() {

					@Override
					public void run() {
						load_progress.setVisibility(visibility);
					}
				}, millis);
			}
		}
	}

	/**
	 * The hide animation slides the menu down by its own height over 0.3 and then makes it
	 * invisible. The show path makes it visible first, so the slide back to 0 is seen. Without
	 * animation only the visibility changes.
	 */
	public void setMainBottomMenuHidden(boolean isHidden, boolean isAnimation) {

		if (main_bottom_menu == null)	return;
		if (isAnimation == false) {

			main_bottom_menu.setVisibility(isHidden == true ? View.INVISIBLE : View.VISIBLE);
		}
		else {
			if (isHidden == true) {
				JBAnimator.animateView(main_bottom_menu, 0.3f, new HideBottomMenuAnimatorCallback(), new HideBottomMenuRunnable());
			}
			else {
				main_bottom_menu.setVisibility(View.VISIBLE);
				JBAnimator.animateView(main_bottom_menu, 0.3f, new ShowBottomMenuAnimatorCallback());
			}
		}
	}

	/**
	 * The sub menu uses `GONE`, so it gives up its layout space when hidden. When animated, it
	 * becomes gone only at the end of the 600 ms hide, and it is made visible before the 600 ms
	 * show starts.
	 */
	public void setMainSubMenuHidden(boolean isHidden, boolean isAnimation) {

		if (main_sub_menu == null)	return;
		if (isAnimation == false) {

			main_sub_menu.setVisibility(isHidden == true ? View.GONE : View.VISIBLE);
		}
		else {
			Animation animation = null;

			if (isHidden == true) {
				animation = AnimationCreator.createMenuAreaHideAnimation(600, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						main_sub_menu.setVisibility(View.GONE);
					}
				});
			}
			else {
				main_sub_menu.setVisibility(View.VISIBLE);
				animation = AnimationCreator.createMenuAreaShowAnimation(600, null);
			}

			main_sub_menu.startAnimation(animation);
		}
	}
	
	/**
	 * Both screenshot setters do nothing once `cleanUp` has run.
	 */
	public void setScreenShotViewImage(Bitmap image) {
		if (screenShotView != null) {
			screenShotView.setImageBitmap(image);
		}
	}

	public void setScreenShotViewVisibility(int visible) {
		if (screenShotView != null) {
			screenShotView.setVisibility(visible);
		}
	}

	/**
	 * Ignored for non-basic layout types, which leaves both the static status and the button
	 * unchanged.
	 */
	public void setShuffleButtonEnabled(boolean enable) {
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		Layout.LayoutType type = currentLayout.getType();

		if (Layout.isBasicLayoutType(type) == false) {
			return;
		}

		setShuffleButtonEnableStatus(enable);

		if (shuffleButton != null) {
			shuffleButton.setEnabled(shuffleButtonEnableStatus);
		}
	}

	public void setShuffleButtonHidden(boolean isHidden, boolean isAnimation) {
		setShuffleButtonHidden(isHidden, isAnimation, true);
	}

	/**
	 * Does nothing when the layout has no shuffle, or when the button already has the requested
	 * visibility. The hint follows the button: it is hidden on hide and shown on show only if
	 * `isShowTapHere` is set. With animation this happens after the 200 ms fade ends; without
	 * animation it happens at once.
	 */
	public void setShuffleButtonHidden(final boolean isHidden, boolean isAnimation, final boolean isShowTapHere) {
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

		if (LayoutManager.sharedInstance().isShuffleAvailable(currentLayout) == false) {
			return;
		}

		if (shuffleButton != null) {
			int visibilityStatus = View.INVISIBLE;

			if (isHidden == false) {
				visibilityStatus = View.VISIBLE;
			}

			if (shuffleButton.getVisibility() != visibilityStatus) {
				shuffleButton.setVisibility(isHidden == false ? View.VISIBLE : View.INVISIBLE);

				if (isAnimation == true) {
					ViewAlphaAnimation animation = null;

					if (isHidden == true) {
						shuffleButton.setAlpha(1.0f);
						animation = new ViewAlphaAnimation(shuffleButton, 0.0f);
					} else {
						shuffleButton.setAlpha(0.0f);
						animation = new ViewAlphaAnimation(shuffleButton, 1.0f);
					}
					animation.setDuration(200);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (isHidden == true) {
								hideShuffleTapHere();
							}
							else {
								if (isShowTapHere == true) {
									showShuffleTapHere();
								}
							}

						}
					});
					shuffleButton.startAnimation(animation);
				}
				else {
					if (isHidden == true) {
						hideShuffleTapHere();
					}
					else {
						if (isShowTapHere == true) {
							showShuffleTapHere();
						}
					}
				}
			}
		}
	}

	/**
	 * `GONE` rather than invisible, so the blocker takes no space while off.
	 */
	public void setShuffleTouchBlockOn(boolean isOn) {
		if (shuffleTouchBlockView != null) {
			shuffleTouchBlockView.setVisibility(isOn == true ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Builds the blur image and the backdrop and adds both over the edit area. The bitmap is set
	 * whenever the render callback delivers it.
	 */
	public void showBlurImageView(final Activity activity, final LayoutViewController controller) {
		WrapView wrapView = controller.wrapView;
		BaseView view = controller.view;

		Rect innerRect = view.getInnerArea();

		RelativeLayout parentWrapLayout = (RelativeLayout) controller.wrapView.getParent();

		// The start position in edit-area coordinates: the x offsets of the wrap layout, the wrap
		// view and the view plus the inner area's left edge, and the same for y.
		float transStartX = parentWrapLayout.getX() + wrapView.getX()
								  + view.getX() + innerRect.left;
		float transStartY = parentWrapLayout.getY() + wrapView.getY()
								  + view.getY() + innerRect.top;

		int blurImageWidth = innerRect.width();
		int blurImageHeight = innerRect.height();


		// A new view each call; calling this again before `hideBlurImageView` replaces the
		// reference, and the earlier views stay in the edit area.
		blurImageView = new ImageView(activity);

		makeBlurLayoutImage(activity, controller, new BlurBitmapCallback() {
			@Override
			public void onFinishCreateBlurBitmap(Bitmap bitmap) {
				blurImageView.setImageBitmap(bitmap);
			}
		});

		blurImageView.setLayoutParams(new RelativeLayout.LayoutParams(blurImageWidth, blurImageHeight));

		blurImageView.setX(transStartX);
		blurImageView.setY(transStartY);
		// Starts at the wrap view's scale so the blur lines up exactly over the displayed layout.
		blurImageView.setScaleX(controller.wrapView.getScaleX());
		blurImageView.setScaleY(controller.wrapView.getScaleY());

		blackView = new View(activity);
		// Black at an alpha of 85 out of 255, about one third opacity.
		blackView.setBackgroundColor(Color.argb(85, 0, 0, 0));
		blackView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Tapping the backdrop goes to the edit activity's `saveMenuBackClicked`. Because it has a
		// click listener, the backdrop also takes the touches meant for the views below it.
		blackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditActivity.globalAccess.saveMenuBackClicked();
			}
		});

		originalBlurImageViewX = transStartX;
		originalBlurImageViewY = transStartY;

		// Both go over the edit area, in whose coordinates the start position above is given:
		// the backdrop under the blur image.
		RelativeLayout editAreaLayout = (RelativeLayout) parentWrapLayout.getParent();
		editAreaLayout.addView(blackView);
		editAreaLayout.addView(blurImageView);

		// Only the backdrop fades in, over 400 ms; the blur image appears at once at its start
		// position.
		ViewAlphaAnimation alphaAnimation = new ViewAlphaAnimation(blackView, 1.0f);
		alphaAnimation.setDuration(400);
		blackView.startAnimation(alphaAnimation);
	}

	/**
	 * A hidden banner fades in from transparent while growing from 0.95 to full size over 0.15. An
	 * already visible banner instead runs its own `animate` with no completion.
	 */
	public void showInAppBanner() {

		if (inAppBanner != null) {
			inAppBanner.setVisibility(View.VISIBLE);

			if (inAppBannerHidden == true) {

				inAppBanner.setAlpha(0.0f);
				JBAnimator.animateView(inAppBanner, 0.15f, new JBAnimator.AnimatorCallback() {

					@Override
					public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
						holders.addAll(JBAnimator.getScaleXYHolder(0.95f, 0.95f, 1.0f, 1.0f));
						holders.add(JBAnimator.getAlphaHolder(1.0f));
					}
				});
			}
			else {
				inAppBanner.animate(null);
			}
		}

		// Set even when there is no banner.
		inAppBannerHidden = false;
	}

	public void showShuffleTapHere() {

		// The preference is written on the first shuffle click, so once shuffle has been used the
		// hint never shows again.
		if (Common.pref.getBoolean(Constants.IS_SHUFFE_TAP_HERE_USED, false) == true) {
			return;
		}

		if (shuffleTapHere != null) {
			if (shuffleTapBlinkAnimation != null) {
				if (shuffleButton != null) {
					if (shuffleButton.getVisibility() == View.VISIBLE) {
						// Shown only when the shuffle button is visible and at least one slot of
						// the current layout holds an image.
						if (LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0) {
							// The hint sits just below the button, moved left and up by the
							// offsets from `initShuffleTapHere`.
							float positionY = shuffleButton.getBottom() - shuffleTapTopCorrection;

							shuffleTapHere.setX(shuffleButton.getLeft() - shuffleTapLeftCorrection);
							shuffleTapHere.setY(positionY);
							shuffleTapHere.setVisibility(View.VISIBLE);
							shuffleTapHere.setGravity(Gravity.CENTER);
							// Alpha starts at 0 before the blink animation starts.
							shuffleTapHere.setAlpha(0.0f);
							shuffleTapHere.startAnimation(new BlinkingAnimation(shuffleTapHere));
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the hint only on the first call, in Frame mode, while no slot is filled; a pending
	 * `skipNextTapHere` consumes the call without showing anything. The label is built lazily
	 * inside the wrap view and placed in two layout passes: the first sizes its text, and the
	 * second uses the measured size to center it.
	 */
	public void showTapHere(final Context context, final LayoutViewController controller, boolean isFirst, final EditActivity.EditMode editMode) {

		if (skipNextTapHere == true) {
			skipNextTapHere = false;
			return;
		}

		// Show tap here
		boolean isShow = true;

		if (isFirst == false || editMode != EditActivity.EditMode.Frame || LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0) {
			isShow = false;
		}

		if (isShow == true) {
			if (frameTapHere == null) {
				frameTapHere = new TextView(context);
				frameTapHere.setVisibility(View.INVISIBLE);
				frameTapHere.setText(context.getString(R.string.tap_here));
				frameTapHere.setTextColor(Color.WHITE);
				frameTapHere.setGravity(Gravity.CENTER);
				frameTapHere.setBackgroundResource(R.drawable.frame_tap);

				controller.wrapView.addView(frameTapHere);
				controller.wrapView.setGravity(Gravity.CENTER);
			}

			final TextView tapHere = frameTapHere;
			// The first listener removes itself and then registers a second one, because the
			// label's final size is known only after the text resize has been laid out.
			frameTapHere.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				public void onGlobalLayout() {
					OSVersionException.removeOnGlobalLayoutListener(tapHere, this);

					if (frameTapHere != null) {
						SystemStringSize.setEditTapHereSize(frameTapHere, context);

						frameTapHere.getViewTreeObserver().addOnGlobalLayoutListener(new FrameTapHereLayoutListener());
					}

				}

				class FrameTapHereLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

					public void onGlobalLayout() {
						OSVersionException.removeOnGlobalLayoutListener(tapHere, this);

						Rect rect = new Rect();
						if (frameTapHere != null) {
							frameTapHere.getGlobalVisibleRect(rect);

							float positionX;
							float positionY;

							int frameTapWidth = frameTapHere.getWidth();
							int frameTapHeight = frameTapHere.getHeight();

							if (controller.layout.getType() == Layout.LayoutType.Collage) {
								// The label is centered horizontally and raised so its center sits
								// a sixth of its height above the view's center. For example, a
								// view at x 100 and 600 wide with a 200-wide label gives x = 100 +
								// 300 − 100 = 300.
								positionX = controller.view.getX() + (controller.view.getWidth() / 2.0f) - frameTapWidth / 2.0f;
								positionY = controller.view.getY() + controller.view.getHeight() / 2.0f - (frameTapHeight * 2.0f / 3.0f);
							}
							else {
								Rect frameRect = new Rect();
								controller.wrapView.getGlobalVisibleRect(frameRect);

								// Non-collage layouts center on the wrap view instead, with the
								// same vertical offset.
								positionX = controller.wrapView.getX() + controller.wrapView.getWidth() / 2.0f - frameTapWidth / 2.0f;
								positionY = controller.wrapView.getY() + controller.wrapView.getHeight() / 2.0f - (frameTapHeight * 2.0f / 3.0f);
							}

							frameTapHere.setX(positionX);
							frameTapHere.setY(positionY);
							frameTapHere.setAlpha(0.0f);
							ViewAlphaAnimation animation = new ViewAlphaAnimation(frameTapHere, 1.0f);
							// The label fades in over 600 ms and then blinks.
							animation.setDuration(600);
							animation.setAnimationListener(new FrameTapHereAnimationListener());
							frameTapHere.startAnimation(animation);
						}

					}

					class FrameTapHereAnimationListener implements Animation.AnimationListener {

						@Override
						public void onAnimationStart(Animation animation) {
							// Blocks the shuffle, reset and banner click handlers while the label
							// fades in.
							Common.isAnimationWorking = true;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (frameTapHere != null) {
								// Blinking starts only if the label was not removed during the
								// fade.
								frameTapHere.startAnimation(new BlinkingAnimation(frameTapHere));;
							}

							Common.isAnimationWorking = false;
						}
					}
				}
			});
		}

	}

	/**
	 * Does not set `shuffleInProgress` itself; only `ShuffleClickListener` does, so a direct call
	 * still counts and reaches the host.
	 */
	public void shuffleButtonAction() {
		shuffleCount++;
		
		subButtonClickListener.onShuffleButtonClick(shuffleCount, new ShuffleDoneExecutor());
	}

	/**
	 * Suppresses exactly one later `showTapHere` call.
	 */
	public void skipNextTapHere() {
		skipNextTapHere = true;
	}

	/**
	 * Slides the menu up from a translation equal to its own height back to 0.
	 */
	class ShowBottomMenuAnimatorCallback extends JBAnimator.AnimatorCallback {

		public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
			holders.add(JBAnimator.getTranslationYHolder(main_bottom_menu.getHeight(), 0.0f));
		}
	}

	/**
	 * Runs after the hide slide, so the menu stays on screen until it has moved out.
	 */
	class HideBottomMenuRunnable implements Runnable {

		@Override
		public void run() {
			main_bottom_menu.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Slides the menu down by its own height.
	 */
	class HideBottomMenuAnimatorCallback extends JBAnimator.AnimatorCallback {

		public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
			holders.add(JBAnimator.getTranslationYHolder(main_bottom_menu.getHeight()));
		}
	}

	/**
	 * Given to the host with each shuffle; executing it lets the buttons accept clicks again.
	 */
	class ShuffleDoneExecutor implements Executor {
		@Override
		public void execute() {
			shuffleInProgress = false;
		}
	}

	/**
	 * Ignores a tap while an animation, reset or shuffle is running, and otherwise marks a reset
	 * as running until the host executes `ResetDoneExecutor`.
	 */
	class AdjustResetClickListener implements View.OnClickListener {

		public void onClick(View view) {
			if (Common.isAnimationWorking || resetInProgress || shuffleInProgress) {
				return;
			}

			resetInProgress = true;

			subButtonClickListener.onAdjustResetButtonClick(new ResetDoneExecutor());
		}
		class ResetDoneExecutor implements Executor {
			@Override
			public void execute() {
				resetInProgress = false;
			}
		}
	}

	/**
	 * Uses the same guard as reset. The flag is set first, so a second quick tap is dropped, and
	 * the hint-used preference is committed before the hint is hidden and the shuffle is
	 * requested.
	 */
	class ShuffleClickListener implements View.OnClickListener {

		public void onClick(View view) {
			if (Common.isAnimationWorking || resetInProgress || shuffleInProgress) {
				return;
			}

			shuffleInProgress = true;

			Common.editor.putBoolean(Constants.IS_SHUFFE_TAP_HERE_USED, true);
			Common.editor.commit();

			hideShuffleTapHere();
			shuffleButtonAction();
		}
	}

	class InAppBannerClickListener implements View.OnClickListener {

		public void onClick(View view) {
			if (Common.isAnimationWorking == true) {
				return;
			}

			refreshInAppBanner(null);
		}
	}
}
