/*
 * Builds a premium-upgrade banner for a shop screen. It shows one of three states: already
 * purchased, normal price, or a limited-time price with a discount badge and a live countdown.
 * init picks the state from JBCInAppService and calls newSubviewsToParent to build a floating
 * panel. The init* methods then fill that panel, refreshSubviews positions it, and a bordered wrap
 * view is sized around the content. While the limited offer runs, a 500 ms Timer posts countDown
 * to the UI thread, and countDown rebuilds the panel as normal price once time runs out. The view
 * registers for application-wide activity lifecycle events in its constructor to prepare or
 * release the background video layer; release() must be called to unregister and stop the timer
 * and player.
 */
package com.privodex.Moldiv.main.shop;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.Moldiv.ui.JBBorderedImageView;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.app.JBCMultiDexApplication;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.ui.JBCTextButton;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBViewUtil;
import com.privodex.lib.ui.JBTextureLayout;
import com.privodex.lib.ui.text.JBTextLabel;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every size getter below returns a phone or tablet value passed through JBResource.getPxInt, and
 * many also depend on viewType, so viewType must be set before any of them is used for layout.
 */
public class ShopUpgradeControl extends JBCViewGroup implements Application.ActivityLifecycleCallbacks {

	public static final String TAG = "UpgradeControl";

	/**
	 * Non-null only while the limited offer is shown: initCountDown creates it and
	 * resetCountDownTimer cancels it and clears it.
	 */
	private Timer countDownTimer;

	/**
	 * releaseMediaPlayer sets this to null, and the surface listener below calls methods on it
	 * without a null check, relying on its catch block.
	 */
	public MediaPlayer videoPlayer;

	/**
	 * Chooses every layout branch and size. getFloatingViewBounds reads it, so it must be assigned
	 * before newSubviewsToParent runs.
	 */
	private ViewType viewType;
	private VideoStateCallback videoStateCallback;

	/**
	 * Parent of titleView, descriptionView, priceButton and countDownView. A rebuild replaces it
	 * with a fresh instance.
	 */
	private JBCViewGroup floatingView;
	/**
	 * Sibling of floatingView, laid out to the union of the visible content bounds. Its border is
	 * switched on only in the PURCHASED state.
	 */
	private JBBorderedImageView wrapView;
	private JBCViewGroup titleView;		// 타이틀, 할인율 wrapper
	private JBTextLabel titleLabel;
	private JBCViewGroup titlePercentView;
	/**
	 * X offset of titlePercentView inside titleView, written only when the limited-price branch of
	 * initTitleView lays out the badge.
	 */
	private int titlePercentViewLeft;
	/**
	 * Two description lines. Index 1 gets text only in the two price states and stays empty when
	 * purchased.
	 */
	private JBTextLabel[] descriptionLabel;
	private JBCViewGroup descriptionView;
	private JBCTextButton priceButton;
	private JBCViewGroup countDownView;
	private JBTextLabel countDownLabel;

	/**
	 * PURCHASED hides the price button and countdown. NORMAL_PRICE hides only the countdown and
	 * discount badge. LIMITED_PRICE shows everything.
	 */
	public enum ViewType {
		NORMAL_PRICE,
		LIMITED_PRICE,
		PURCHASED,
	}

	/**
	 * FIRST_SHOW pulses the panel, SHOW fades and scales it in from the state set by
	 * prepareAnimate, and HIDE fades it out.
	 */
	public enum AnimationType {
		FIRST_SHOW,
		SHOW,
		HIDE,
	}

    private JBTextureLayout videoTextureLayout;
    private View videoOverlayLayer;
    private JBCViewGroup videoView;

	/**
	 * The first onPrepared only records that preparation happened; any later call starts playback.
	 * The callback is notified either way.
	 */
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			if (videoPrepared) {
				mediaPlayer.start();
			} else {
				videoPrepared = true;
			}

			if (videoStateCallback != null) {
				videoStateCallback.videoPrepared();
			}
		}

	};

	/**
	 * Guards release() so unregistering and releasing happen at most once.
	 */
	private boolean release = false;

	/**
	 * When the texture surface exists, binds the player to it, sets looping, prepares
	 * synchronously and rewinds to the start. Any exception, including one from a null player, is
	 * printed and swallowed.
	 */
	public TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
			try {
				videoPlayer.setSurface(new Surface(surfaceTexture));
				videoPlayer.setLooping(true);
				videoPlayer.prepare();
				videoPlayer.seekTo(0);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		// Releases the texture and the player, then detaches this listener. Returning true tells
		// TextureView that nothing more will render into this texture.
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			if (textureListener != null) {
				surfaceTexture.release();
			}

			releaseMediaPlayer();
			videoTextureLayout.setSurfaceTextureListener(null);
			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

		}
	};

	/**
	 * Set by the first onPrepared or by prepareVideo's delayed task; releaseMediaPlayer clears it.
	 */
	private boolean videoPrepared = false;

	/**
	 * The width comes from frame, but the height always comes from upgradeControlHeight. The
	 * measured size is set before init because getFloatingViewBounds derives the panel from
	 * getMeasuredWidth and getMeasuredHeight.
	 */
	public ShopUpgradeControl(Context context, Rect frame) {
		super(context);

		// This registration is undone only in release(); until then the control receives callbacks
		// for every activity in the application.
		JBCMultiDexApplication.getSharedApplication().addActivityLifeCycleCallbacks(this);

		setInteractionEnabled(true);

		setMeasuredDimension(frame.width(), upgradeControlHeight(frame.width()));
		init();
	}

	/**
	 * Runs on the UI thread once per timer tick. While time remains, it rewrites the label and
	 * remeasures it. Once the countdown has expired, it switches to NORMAL_PRICE and re-runs the
	 * init steps on the existing subviews; initCountDown then hides the countdown and cancels the
	 * timer, so no further ticks follow.
	 */
	private void countDown() {
		if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {
			String string = JBCInAppService.getCountDownString(JBCInAppService.getCountDownDuration());
			// The label text is the upper-cased resource string, two spaces, then the
			// remaining-time string from JBCInAppService.
			string = String.format("%1$s  %2$s", JBResource.getString("iap_limited_time").toUpperCase(), string);
			countDownLabel.setText(string);

			int bw = countDownLabel.getTextMeasuredBounds().width();
			Rect bounds = getCountDownViewBounds(bw);
			// Only the label is remeasured on a tick. countDownView keeps the width it was given
			// in newSubviewsToParent.
			countDownLabel.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getCountDownViewHeight(), MeasureSpec.EXACTLY));
		} else {
			// Input is blocked while the views are reconfigured so that a tap cannot land on a
			// half-updated panel.
			JBCInteraction.beginIgnoringAllEvents();

			viewType = ViewType.NORMAL_PRICE;
			initTitleView();
			initDescriptionView();
			initPriceButton();
			initCountDown();
			refreshSubviews();

			JBCInteraction.endIgnoringAllEvents();
		}
	}

	/**
	 * Pads the text width with the side margin on both sides and centres the result in
	 * floatingView. Example with a px factor of 1: text 100, margin 11 gives bw 122; in a 300-wide
	 * panel, left is 89 and the rect spans 89 to 211, 16 high.
	 */
	private Rect getCountDownViewBounds(int bw) {
		bw += getCountDownViewMarginWidth() * 2;
		int left = (floatingView.getMeasuredWidth() - bw) / 2;
		int top = 0;

		// On tablets the badge sits 5 units below the panel top; on phones it is flush with the
		// top.
		if (JBDevice.getScreenType().isTablet()) {
			top = 5;
			top = JBResource.getPxInt(top);
		}

		return new Rect(left, top, left + bw, top + getCountDownViewHeight());
	}

	private int getCountDownViewFontSize() {
		int px = 12;
		if (JBDevice.getScreenType().isTablet()) {
			px = 13;
		}

		return JBResource.getPxInt(px);
	}

	private int getCountDownViewHeight() {
		int px = 16;
		if (JBDevice.getScreenType().isTablet()) {
			px = 19;
		}

		return JBResource.getPxInt(px);
	}

	private int getCountDownViewMarginWidth() {
		int px = 11;
		if (JBDevice.getScreenType().isTablet()) {
			px = 13;
		}

		return JBResource.getPxInt(px);
	}

	/**
	 * Returns a negative offset that moves the first description line up: 6 units on a phone and 1
	 * on a tablet for the price states, and 2 on both when purchased.
	 */
	private int getDescriptionView0OffsetY() {
		int px = 0;
		if (viewType != ViewType.PURCHASED) {
			px = 6;
			if (JBDevice.getScreenType().isTablet()) {
				px = 1;
			}
		} else {
			if (JBDevice.getScreenType().isTablet()) {
			}

			px = 2;
		}

		return -JBResource.getPxInt(px);
	}

	/**
	 * Always returns -getPxInt(1), whatever the screen type.
	 */
	private int getDescriptionView1OffsetY() {
		int px = 0;
		if (JBDevice.getScreenType().isTablet()) {
		}

		px = 1;
		px = -JBResource.getPxInt(px);

		return px;
	}

	private int getDescriptionViewFontSize() {
		int px = 13;
		if (JBDevice.getScreenType().isTablet()) {
			px = 15;
		}

		return JBResource.getPxInt(px);
	}

	/**
	 * Label height is the font size plus padding above and below. On a phone that is 13 + 5 * 2 =
	 * 23 units.
	 */
	private int getDescriptionViewLabelHeight() {
		return getDescriptionViewFontSize() + (getDescriptionViewLabelPaddingTopBottom() * 2);
	}

	private int getDescriptionViewLabelPaddingTopBottom() {
		int px = 5;
		if (JBDevice.getScreenType().isTablet()) {
			px = 5;
		}

		return JBResource.getPxInt(px);
	}

	private int getDescriptionViewMarginBottom() {
		int px = 30;
		if (JBDevice.getScreenType().isTablet()) {
			px = 24;
		}

		return JBResource.getPxInt(px);
	}

	private int getDescriptionViewMarginTop() {
		int px = 15;
		if (JBDevice.getScreenType().isTablet()) {
			px = 22;
		}

		return JBResource.getPxInt(px);
	}

	/**
	 * Sums the vertical space in floatingView that is not the description area;
	 * newSubviewsToParent gives descriptionView the panel height minus this. The limited state
	 * adds the countdown row and its title margin. Phone example at factor 1: 30 + 17 + 30 + 15 =
	 * 92 units for normal price, plus 16 + 16 for limited.
	 */
	private int getDescriptionViewTotalMargin() {
		int margin = 0;

		if (viewType == ViewType.LIMITED_PRICE) {
			margin = getPriceButtonHeight() + getTitleViewMargin() + getTitleViewHeight() + getDescriptionViewMarginBottom() + getDescriptionViewMarginTop() + getCountDownViewHeight();
		} else {
			margin = getPriceButtonHeight() + getTitleViewHeight() + getDescriptionViewMarginBottom() + getDescriptionViewMarginTop();
		}

		return margin;
	}

	/**
	 * The panel spans 90% of the control width and is centred on both axes. Example: a width of
	 * 400 gives left 200 - 180 = 20 and right 20 + 360 = 380.
	 */
	private Rect getFloatingViewBounds() {
		int height = getFloatingViewHeight();

		int left = (int) (getMeasuredWidth() / 2 - (getMeasuredWidth() * 0.9) / 2.0);
		int top = (getMeasuredHeight() - getFloatingViewHeight()) / 2;
		return new Rect(left, top, (int) (left + getMeasuredWidth() * 0.9f), top + height);
	}

	/**
	 * Limited price uses the full 143 (tablet 170) units. Normal price removes the countdown row
	 * and its margin: 143 - 16 - 16 = 111 units on a phone. Purchased is title height, margin and
	 * one description line: 17 + 16 + 23 = 56 on a phone.
	 */
	private int getFloatingViewHeight() {
		int px = 143;
		if (JBDevice.getScreenType().isTablet()) {
			px = 170;
		}

		int height = JBResource.getPxInt(px);
		if (viewType == ViewType.LIMITED_PRICE) {
			return height;
		} else if (viewType == ViewType.NORMAL_PRICE) {
			return height - getCountDownViewHeight() - getTitleViewMargin();
		} else {
			return getTitleViewHeight() + getTitleViewMargin() + getDescriptionViewLabelHeight();
		}
	}

	/**
	 * The limited state uses the first product key and the other states use the second.
	 * initTitleView reads both keys to compute the discount.
	 */
	private String getInAppKey() {
		if (viewType == ViewType.LIMITED_PRICE) {
			return "moldiv.iap004.full";
		} else {
			return "moldiv.iap005.full2";
		}

	}

	private String getLocalizedFontName(String fontName) {
		return fontName;
	}

	private String getMovieName() {
		return "rookiecam";
	}

	/**
	 * Frame size of the background movie, used only by updateTextureViewSize to keep its aspect
	 * ratio.
	 */
	private JBSize<Integer> getMovieSize() {
		return new JBSize<>(960, 640);
	}

	/**
	 * Black at alpha 127 of 255, roughly half opacity, which darkens the video so the white text
	 * stays readable.
	 */
	private int getOverlayColor() {
		return Color.argb(127, 0, 0, 0);
	}

	private int getPriceButtonFontSize() {
		int px = 17;
		if (JBDevice.getScreenType().isTablet()) {
			px = 18;
		}

		return JBResource.getPxInt(px);
	}

	private int getPriceButtonHeight() {
		int px = 30;
		if (JBDevice.getScreenType().isTablet()) {
			px = 32;
		}

		return JBResource.getPxInt(px);
	}

	/**
	 * Applied only in the limited-price branch of refreshSubviews, and it is 0 on phones.
	 */
	private int getPriceButtonMarginBottom() {
		int px = 0;
		if (JBDevice.getScreenType().isTablet()) {
			px = 5;
		}

		return JBResource.getPxInt(px);
	}

	private int getPriceButtonPaddingWidth() {
		int px = 16;
		if (JBDevice.getScreenType().isTablet()) {
			px = 17;
		}

		return JBResource.getPxInt(px);
	}

	private String getPriceString() {
		return JBCInAppService.getPriceString(getInAppKey());
	}

	private String getStillImageName() {
		return "iap_video_image";
	}

	private int getTitleLabelHeight() {
		return getTitleViewFontSize() + (getTitleLabelPaddingTopBottom() * 2);
	}

	/**
	 * Title label height is getTitleViewFontSize() plus 5 units above and below this padding.
	 */
	private int getTitleLabelPaddingTopBottom() {
		return JBResource.getPxInt(5);
	}

	/**
	 * The arrow is one pixel taller than the title row.
	 */
	private int getTitleViewArrowHeight() {
		return getTitleViewHeight() + 1;
	}

	private JBSize<Integer> getTitleViewArrowSize() {
		return new JBSize<>(getTitleViewArrowWidth(), getTitleViewArrowHeight());
	}

	private int getTitleViewArrowWidth() {
		int px = 10;
		if (JBDevice.getScreenType().isTablet()) {
			px = 12;
		}

		return JBResource.getPxInt(px);
	}

	/**
	 * The purchased title uses a slightly larger font: 24 instead of 23 on phones and 26 instead
	 * of 25 on tablets.
	 */
	private int getTitleViewFontSize() {
		int px = 23;
		if (JBDevice.getScreenType().isTablet()) {
			px = 25;

			if (viewType == ViewType.PURCHASED) {
				px = 26;
			}
		} else {
			if (viewType == ViewType.PURCHASED) {
				px = 24;
			}
		}

		return JBResource.getPxInt(px);
	}

	private int getTitleViewHeight() {
		int px = 17;
		if (JBDevice.getScreenType().isTablet()) {
			px = 19;
		}

		return JBResource.getPxInt(px);
	}

	private int getTitleViewMargin() {
		int px = 16;
		if (JBDevice.getScreenType().isTablet()) {
			px = 17;
		}

		return JBResource.getPxInt(px);
	}

	/**
	 * Converts half a unit to pixels but never goes below 1 pixel, so the border still shows on
	 * low-density screens. Example: 0.5 at density 1.5 is 0.75, which becomes 1.
	 */
	private float getWrapViewBorderWidth() {
		float width = JBResource.getPx(0.5f);
		if (width < 1) {
			width = 1;
		}

		return width;
	}

	/**
	 * Unions the positions of the title, each description line's horizontal span over
	 * descriptionView's vertical span, and the price button and countdown when they are shown.
	 * Because it reads laid-out positions, callers run it after a short delay, once layout has
	 * happened.
	 */
	private Rect getWrapViewBounds() {
		Rect frame = new Rect();

		RectF rectF = JBViewUtil.getRectFOnParent(titleView);
		frame.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);

		RectF viewRect = JBViewUtil.getRectFOnParent(descriptionView);
		RectF labelRect0 = JBViewUtil.getRectFOnParent(descriptionLabel[0]);
		frame.union((int) labelRect0.left, (int) viewRect.top, (int) labelRect0.right, (int) viewRect.bottom);

		RectF labelRect1 = JBViewUtil.getRectFOnParent(descriptionLabel[1]);
		if ((labelRect1 != null) && (labelRect1.width() != 0)) {
			frame.union((int) labelRect1.left, (int) viewRect.top, (int) labelRect1.right, (int) viewRect.bottom);
		}

		// isShown is false for the GONE price button in the purchased state and for the INVISIBLE
		// countdown outside the limited state.
		if (priceButton.isShown()) {
			rectF = JBViewUtil.getRectFOnParent(priceButton);
			frame.union((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
		}

		if (countDownView.isShown()) {
			rectF = JBViewUtil.getRectFOnParent(countDownView);
			frame.union((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
		}

		// The purchased frame is padded 19 units on each side, 14 units plus 1 unit on top, and 1
		// unit at the bottom, leaving room around the bordered title.
		if (viewType == ViewType.PURCHASED) {
			int hPadding = JBResource.getPxInt(19);
			int vPadding = JBResource.getPxInt(14);
			frame.left -= hPadding;
			frame.top -= vPadding + JBResource.getPx(1);
			frame.right += hPadding;
			frame.bottom += JBResource.getPx(1);
		}

		return frame;
	}

	/**
	 * Starts a new countdown, then picks the state: ownership takes precedence over an active
	 * countdown. It then builds the view tree and fills it; the constructor has already set the
	 * measured size this relies on.
	 */
	private void init() {
		JBCInAppService.newCountDown();

		if (JBCInAppService.getOwnedPremiumPack()) {
			viewType = ViewType.PURCHASED;
		} else if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {
			viewType = ViewType.LIMITED_PRICE;
		} else {
			viewType = ViewType.NORMAL_PRICE;
		}

		// Lets children drawn at 1.1x or 1.25x scale during animations extend past this view's
		// bounds.
		setClipChildren(false);
		setBackgroundColor(Color.BLACK);

		newSubviewsToParent(this);

		initTitleView();
		initDescriptionView();
		initPriceButton();
		initCountDown();
	}

	/**
	 * In the limited state, shows the badge and ticks every 500 ms, starting 500 ms from now. In
	 * every other state, it hides the badge and cancels any running timer.
	 */
	private void initCountDown() {
		if (viewType == ViewType.LIMITED_PRICE) {
			countDownView.setVisibility(ShopUpgradeControl.VISIBLE);

			countDownTimer = new Timer();
			countDownTimer.schedule(new CountDownTask(), 500, 500);
		} else {
			countDownView.setVisibility(ShopUpgradeControl.INVISIBLE);
			resetCountDownTimer();
		}
	}

	private void initDescriptionView() {
		String text;

		if (viewType != ViewType.PURCHASED) {
			text = JBResource.getString("iap_description_001");
			descriptionLabel[0].setShadowDp(0.5f, 0, 0.5f, Color.BLACK, 0.5f);
			descriptionLabel[0].setText(text);
			descriptionLabel[0].setTextSize(getDescriptionViewFontSize());
			descriptionLabel[0].setTextColor(Color.WHITE);
			// setTextAlignment exists only from API 17; TEXT_ALIGNMENT_GRAVITY makes the label
			// follow the CENTER gravity set next.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				descriptionLabel[0].setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
			}
			descriptionLabel[0].setGravity(Gravity.CENTER);

			text = JBResource.getString("iap_description_002");
			descriptionLabel[1].setShadowDp(0.5f, 0, 0.5f, Color.BLACK, 0.5f);
			descriptionLabel[1].setText(text);
			descriptionLabel[1].setTextSize(getDescriptionViewFontSize());
			descriptionLabel[1].setTextColor(Color.WHITE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				descriptionLabel[1].setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
			}
			descriptionLabel[1].setGravity(Gravity.CENTER);
		} else {
			// The purchased state shows one confirmation line and leaves descriptionLabel[1]
			// unconfigured.
			text = JBResource.getString("upgrade_pack_purchased");
			descriptionLabel[0].setShadowDp(0.5f, 0, 0.5f, Color.BLACK, 0.5f);
			descriptionLabel[0].setText(text);
			descriptionLabel[0].setTextSize(getDescriptionViewFontSize());
			descriptionLabel[0].setTextColor(Color.WHITE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				descriptionLabel[0].setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
			}
			descriptionLabel[0].setGravity(Gravity.CENTER);
		}
	}

	// region INITIALIZER
	private void initPriceButton() {
		// Sizes the button to its text: text width plus padding on both sides plus 3 units.
		// Example at factor 1: 60 + 16 * 2 + 3 = 95. It is laid out at the origin here, and
		// refreshSubviews moves it to the bottom centre.
		if (viewType != ViewType.PURCHASED) {
			// setBackground requires API 16; older releases use the deprecated
			// setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				priceButton.setBackground(JBStateList.getStateListDrawable("iap_upgrade_buy"));
			} else {
				priceButton.setBackgroundDrawable(JBStateList.getStateListDrawable("iap_upgrade_buy"));
			}

			String text = getPriceString();
			priceButton.setText(text);
			// The font size is passed in raw pixels because getPriceButtonFontSize has already
			// converted it.
			priceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPriceButtonFontSize());
			priceButton.setTextColor(Color.WHITE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				priceButton.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
			}
			priceButton.setGravity(Gravity.CENTER);
			priceButton.setIncludeFontPadding(false);
			Rect bounds = new Rect();
			priceButton.getPaint().getTextBounds(text, 0, text.length(), bounds);

			int bw = bounds.width() + getPriceButtonPaddingWidth() * 2 + JBResource.getPxInt(3);
			priceButton.measure(MeasureSpec.makeMeasureSpec(bw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getPriceButtonHeight(), MeasureSpec.EXACTLY));
			priceButton.layout(0, 0, bw, getPriceButtonHeight());
		} else {
			// Collapsing the button to zero size and GONE keeps it out of the wrap bounds and out
			// of touch handling.
			priceButton.layout(0, 0, 0, 0);
			priceButton.setVisibility(GONE);
		}
	}

	/**
	 * Sets the title text and clears the old badge. In the limited state it builds a discount
	 * label and an arrow, then places the title and badge side by side. It sizes titleView to the
	 * width they use and schedules a wrap-view relayout.
	 */
	private void initTitleView() {
		String text;
		if (viewType == ViewType.PURCHASED) {
			text = JBFeature.getAppName();
		} else {
			text = JBResource.getString("upgrade_pack");
		}

		text = text.toUpperCase();

		int titlePercentViewWidth = 0;
		titlePercentView.removeAllViews();

		// region SALE PERCENT
		if (viewType == ViewType.LIMITED_PRICE) {

			// region PERCENT TEXT
			String priceId0 = "moldiv.iap004.full";
			String priceId1 = "moldiv.iap005.full2";
			float price0 = 0.0f;
			float price1 = 0.0f;
			// The discount is one minus the sale-to-full price ratio. Example: 2.99 / 5.99 gives
			// 0.5008, rounded to tenths as 5, times 10 is 50, shown as "50%". A full price of 0
			// makes the float division give infinity or NaN rather than throwing.
			price0 = Double.valueOf(JBCInAppService.getPriceNumber(priceId0)).floatValue();
			price1 = Double.valueOf(JBCInAppService.getPriceNumber(priceId1)).floatValue();
			float percent = 1.0f - price0 / price1;

			// rounded to a multiple of ten percent
			percent = Math.round(percent * 10) * 10;

			String percentTitle = String.format("%d%%", Math.round(percent));
			// endregion

			// region PERCENT TITLE
			JBTextLabel titlePercentLabel = new JBTextLabel(getContext());
			// Provisional full-width measure so the label has a size while its text is set; it is
			// remeasured to the text width further down.
			titlePercentLabel.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));

			titlePercentLabel.setShadowDp(0.5f, 0, 0.5f, Color.BLACK, 0.5f);
			titlePercentLabel.setText(percentTitle);
			titlePercentLabel.setTextColor(Color.WHITE);
			titlePercentLabel.setTypeface((Typeface) null, Typeface.BOLD);
			titlePercentLabel.setTextSize(getTitleViewFontSize());
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				titlePercentLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
			}
			titlePercentLabel.setGravity(Gravity.CENTER);

			titlePercentView.addView(titlePercentLabel);
			// endregion

			// region PERCENT ARROW
			ImageView arrowImageView = new ImageView(getContext());
			JBSize<Integer> titleViewArrowSize = getTitleViewArrowSize();
			arrowImageView.setImageDrawable(JBResource.getDrawable("iap_arrow_white"));

			titlePercentView.addView(arrowImageView);
			// endregion

			titlePercentViewWidth = titlePercentLabel.getTextMeasuredBounds().width();
			// Badge width is the text width plus the arrow width plus a 3-pixel gap.
			titlePercentView.measure(MeasureSpec.makeMeasureSpec(titlePercentViewWidth + getTitleViewArrowWidth() + 3, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));

			titlePercentLabel.measure(MeasureSpec.makeMeasureSpec(titlePercentViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));
			arrowImageView.measure(MeasureSpec.makeMeasureSpec(titleViewArrowSize.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleViewArrowSize.height, MeasureSpec.EXACTLY));

			// The title label gets whatever panel width the badge leaves.
			titleLabel.measure(MeasureSpec.makeMeasureSpec(floatingView.getMeasuredWidth() - titlePercentView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));

			titlePercentLabel.layout(0, 0, titlePercentViewWidth, getTitleLabelHeight());
			// The arrow sits 3 pixels right of the percent text and is centred vertically within
			// the label height.
			arrowImageView.layout(titlePercentViewWidth + 3, (getTitleLabelHeight() - titleViewArrowSize.height) / 2, titlePercentViewWidth + 3 + titleViewArrowSize.width, (getTitleLabelHeight() - titleViewArrowSize.height) / 2 + titleViewArrowSize.height);
		}
		// endregion

		// region TITLE
		titleLabel.setShadowDp(0.5f, 0, 0.5f, Color.BLACK, 0.5f);
		titleLabel.setText(text);
		titleLabel.setTypeface((Typeface) null, Typeface.BOLD);
		titleLabel.setTextSize(getTitleViewFontSize());
		titleLabel.setTextColor(Color.WHITE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			titleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
		}
		titleLabel.setGravity(Gravity.CENTER);

		Point point = new Point(0, 0);
		int titleLeft = point.x;
		// Centres the label vertically in titleView, then moves it down 1 pixel.
		int titleTop = (titleView.getMeasuredHeight() - titleLabel.getMeasuredHeight()) / 2 + 1;
		// The label is laid out to its text width, not its measured width, so the badge can follow
		// the text directly.
		titleLabel.layout(titleLeft, titleTop, titleLeft + titleLabel.getTextMeasuredBounds().width(), titleTop + titleLabel.getMeasuredHeight());

		point.x += titleLabel.getTextMeasuredBounds().width();
		// endregion

		// region SALE
		if (viewType != ViewType.LIMITED_PRICE) {
			// Outside the limited state the badge is collapsed to nothing.
			titlePercentView.layout(0, 0, 0, 0);
		} else {
			// For Arabic the badge is placed first at x = 0 and the title is moved after it.
			// Otherwise the badge follows the title after a 5-unit gap.
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
				point.set(0, 0);

				titlePercentViewLeft = point.x;
				titlePercentView.layout(titlePercentViewLeft, titleTop, titlePercentViewLeft + titlePercentView.getMeasuredWidth(), titleTop + titlePercentView.getMeasuredHeight());

				point.x += titlePercentView.getMeasuredWidth();

				point.x += JBResource.getPxInt(5);
				titleLeft = point.x;
				titleTop = titleLabel.getTop();

				titleLabel.layout(titleLeft, titleTop, titleLeft + titleLabel.getMeasuredWidth(), titleTop + titleLabel.getMeasuredHeight());

				point.x += titleLabel.getMeasuredWidth();
			} else {
				point.x += JBResource.getPxInt(5);

				titlePercentViewLeft = point.x;
				titlePercentView.layout(titlePercentViewLeft, titleTop, titlePercentViewLeft + titlePercentView.getMeasuredWidth(), titleTop + titlePercentView.getMeasuredHeight());

				point.x += titlePercentView.getMeasuredWidth();
			}

			point.y += Math.max(countDownView.getTop(), countDownView.getBottom()) + getTitleViewMargin();
		}
		// endregion

		titleView.measure(MeasureSpec.makeMeasureSpec(point.x - titleLeft, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleViewHeight(), MeasureSpec.EXACTLY));

		// Delayed by 0.05 so that getWrapViewBounds reads positions after this layout has taken
		// effect.
		JBThread.runAsync(new WrapViewLayoutRunnable(), 0.05f);
	}

	/**
	 * Creates a fresh tree: floatingView and wrapView under this view; titleView (title and
	 * badge), descriptionView (two lines), priceButton and countDownView under floatingView.
	 * wrapView is added after floatingView, so it draws above it.
	 */
	private void newSubviewsToParent(ViewGroup viewGroup) {
		Rect frame = getFloatingViewBounds();
		floatingView = new JBCViewGroup(getContext());
		floatingView.setClipChildren(false);
		floatingView.measure(MeasureSpec.makeMeasureSpec(frame.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(frame.height(), MeasureSpec.EXACTLY));
		addView(floatingView);

		wrapView = new JBBorderedImageView(getContext());
		addView(wrapView);

		titleView = new JBCViewGroup(getContext());
		titleView.measure(MeasureSpec.makeMeasureSpec(floatingView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleViewHeight(), MeasureSpec.EXACTLY));
		titleView.setClipChildren(false);
		floatingView.addView(titleView);

		titleLabel = new JBTextLabel(getContext());
		titleLabel.measure(MeasureSpec.makeMeasureSpec(floatingView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));
		titleLabel.setClipChildren(false);
		titleView.addView(titleLabel);

		titlePercentView = new JBCViewGroup(getContext());
		titlePercentView.measure(MeasureSpec.makeMeasureSpec(floatingView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));
		titlePercentView.setClipChildren(false);
		titleView.addView(titlePercentView);

		descriptionView = new JBCViewGroup(getContext());
		// The description area is the panel height minus getDescriptionViewTotalMargin, so
		// viewType must already hold the target state.
		descriptionView.measure(MeasureSpec.makeMeasureSpec(floatingView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(floatingView.getMeasuredHeight() - getDescriptionViewTotalMargin(), MeasureSpec.EXACTLY));
		descriptionView.setClipChildren(false);
		floatingView.addView(descriptionView);

		descriptionLabel = new JBTextLabel[2];
		descriptionLabel[0] = new JBTextLabel(getContext());
		descriptionLabel[0].measure(MeasureSpec.makeMeasureSpec(floatingView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getDescriptionViewLabelHeight(), MeasureSpec.EXACTLY));
		descriptionLabel[0].setClipChildren(false);
		descriptionView.addView(descriptionLabel[0]);

		descriptionLabel[1] = new JBTextLabel(getContext());
		descriptionLabel[1].measure(MeasureSpec.makeMeasureSpec(floatingView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getDescriptionViewLabelHeight(), MeasureSpec.EXACTLY));
		descriptionLabel[1].setClipChildren(false);
		descriptionView.addView(descriptionLabel[1]);

		priceButton = new JBCTextButton(getContext());
		// A zero-size placeholder; initPriceButton measures the button exactly.
		priceButton.measure(0, 0);
		floatingView.addView(priceButton);

		countDownView = new JBCViewGroup(getContext());
		countDownView.setClipChildren(false);
		countDownView.measure(MeasureSpec.makeMeasureSpec(floatingView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getCountDownViewHeight(), MeasureSpec.EXACTLY));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			countDownView.setBackground(JBResource.getDrawable("iap_square_red"));
		} else {
			countDownView.setBackgroundDrawable(JBResource.getDrawable("iap_square_red"));
		}

		// The countdown label text is filled in now so countDownView can be sized to the initial
		// text plus margins.
		String string = JBCInAppService.getCountDownString(JBCInAppService.getCountDownDuration());
		string = String.format("%1$s  %2$s", JBResource.getString("iap_limited_time").toUpperCase(), string);
		countDownLabel = new JBTextLabel(getContext());
		countDownLabel.measure(MeasureSpec.makeMeasureSpec(floatingView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getCountDownViewHeight(), MeasureSpec.EXACTLY));
		countDownLabel.setText(string);
		countDownLabel.setTextColor(Color.WHITE);
		countDownLabel.setTextSize(getCountDownViewFontSize());
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			countDownLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
		}
		countDownLabel.setGravity(Gravity.CENTER);

		countDownView.addView(countDownLabel);

		int bw = countDownLabel.getTextMeasuredBounds().width();
		Rect bounds = getCountDownViewBounds(bw);
		countDownView.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getCountDownViewHeight(), MeasureSpec.EXACTLY));

		// The label fills the whole badge and its CENTER gravity centres the text.
		countDownLabel.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getCountDownViewHeight(), MeasureSpec.EXACTLY));
		countDownView.layout(0, 0, bounds.width(), getCountDownViewHeight());
		countDownLabel.layout(0, 0, bounds.width(), getCountDownViewHeight());

		floatingView.addView(countDownView);
	}

	/**
	 * Places floatingView, then positions the countdown, title and description area for the
	 * current state. It shrinks an over-wide title, lays out and if needed shrinks the description
	 * lines, bottom-centres the price button, and finally schedules the wrap view to be centred on
	 * the panel.
	 */
	private void refreshSubviews() {
		Rect frame = getFloatingViewBounds();
		floatingView.layout(frame.left, frame.top, frame.right, frame.bottom);

		int viewLeft;
		int viewTop;
		Rect viewFrame = null;

		if (viewType == ViewType.LIMITED_PRICE) {
			Rect bounds = getCountDownViewBounds(countDownLabel.getTextBounds().width());
			countDownView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);

			// In the limited state the title is centred horizontally just below the badge plus the
			// title margin; for a badge of non-negative height, the max of top and bottom is its
			// bottom.
			viewLeft = (floatingView.getMeasuredWidth() - titleView.getMeasuredWidth()) / 2;
			viewTop = Math.round(Math.max(countDownView.getTop(), countDownView.getBottom()) + getTitleViewMargin());
			titleView.layout(viewLeft, viewTop, viewLeft + titleView.getMeasuredWidth(), viewTop + getTitleViewHeight());

			// Description top is countdown + margin + title + description margin. At factor 1 on a
			// phone that is 16 + 16 + 17 + 15 = 64.
			viewTop = Math.round(getCountDownViewHeight() + getTitleViewMargin() + getTitleViewHeight() + getDescriptionViewMarginTop());
			viewFrame = new Rect(0, viewTop, floatingView.getMeasuredWidth(), viewTop + floatingView.getMeasuredHeight() - getDescriptionViewTotalMargin());
		} else if (viewType == ViewType.NORMAL_PRICE) {
			viewLeft = (floatingView.getMeasuredWidth() - titleLabel.getTextMeasuredBounds().width()) / 2;
			titleView.layout(viewLeft, 0, viewLeft + titleLabel.getTextMeasuredBounds().width(), 0 + getTitleViewHeight());

			viewTop = Math.round(getTitleViewHeight() + getDescriptionViewMarginTop());
			viewFrame = new Rect(0, viewTop, floatingView.getMeasuredWidth(), viewTop + frame.height() - getDescriptionViewTotalMargin());
		} else {
			// In the purchased state the title is centred by text width, then shifted right by
			// half the gap between the row height and the text height.
			viewLeft = (floatingView.getMeasuredWidth() - titleLabel.getTextMeasuredBounds().width()) / 2 + (getTitleViewHeight() - titleLabel.getTextBounds().height()) / 2;
			viewTop = (titleLabel.getMeasuredHeight() - titleLabel.getTextBounds().height()) / 2;
			titleView.layout(viewLeft, viewTop, viewLeft + titleLabel.getTextMeasuredBounds().width(), viewTop + getTitleViewHeight());

			// The purchased description frame ends padding + 1 pixels below the panel bottom,
			// leaving one label-height slot for the single line.
			viewFrame = new Rect(0, floatingView.getMeasuredHeight() - getDescriptionViewLabelHeight() + getDescriptionViewLabelPaddingTopBottom() + 1, floatingView.getMeasuredWidth(), floatingView.getMeasuredHeight() + getDescriptionViewLabelPaddingTopBottom() + 1);
		}

		// A title wider than 85% of the panel is scaled down uniformly. Example: panel 300 gives a
		// limit of 255, and a 300-wide title gets scale 0.85.
		if (titleLabel.getTextBounds().width() > floatingView.getMeasuredWidth() * 0.85f) {
			float scale = (floatingView.getMeasuredWidth() * 0.85f) / titleLabel.getTextBounds().width();
			titleView.setScaleX(scale);
			titleView.setScaleY(scale);
		}

		// Scales are reset first so that a shrink from an earlier pass does not persist when the
		// text now fits.
		descriptionView.setScaleX(1f);
		descriptionView.setScaleY(1f);
		descriptionView.layout(viewFrame.left, viewFrame.top, viewFrame.right, viewFrame.bottom);

		descriptionLabel[0].setScaleX(1f);
		descriptionLabel[0].setScaleY(1f);
		descriptionLabel[1].setScaleX(1f);
		descriptionLabel[1].setScaleY(1f);
		// Each line is laid out to its text width plus 2, capped at the frame width, and then
		// centred horizontally.
		if (descriptionLabel[0].getTextBounds().width() + 2 > viewFrame.width()) {
			descriptionLabel[0].layout(0, 0, viewFrame.width(), descriptionLabel[0].getMeasuredHeight());
		} else {
			descriptionLabel[0].layout(0, 0, descriptionLabel[0].getTextBounds().width() + 2, descriptionLabel[0].getMeasuredHeight());
		}

		descriptionLabel[0].setX(descriptionView.getWidth() / 2 - descriptionLabel[0].getWidth() / 2);
		// Example: frame height 40 and text height 13 give -(27) / 2 = -13 with integer division;
		// adding the phone offset of -6 gives y = -19.
		descriptionLabel[0].setY(-(viewFrame.height() - descriptionLabel[0].getTextBounds().height()) / 2 + getDescriptionView0OffsetY());

		if (viewType != ViewType.PURCHASED) {
			if (descriptionLabel[1].getTextBounds().width() + 2 > viewFrame.width()) {
				descriptionLabel[1].layout(0, 0, viewFrame.width(), descriptionLabel[1].getMeasuredHeight());
			} else {
				descriptionLabel[1].layout(0, 0, descriptionLabel[1].getTextBounds().width() + 2, descriptionLabel[1].getMeasuredHeight());
			}

			descriptionLabel[1].setX(descriptionView.getWidth() / 2 - descriptionLabel[1].getWidth() / 2);

			if (JBDevice.getScreenType().isTablet()) {

			} else {

			}

			descriptionLabel[1].setY(descriptionLabel[1].getHeight() - descriptionLabel[1].getTextBounds().height() + getDescriptionView1OffsetY());

		}

		// Both lines use the smaller of the two scales so they stay the same size. Example: limit
		// 240 with widths 300 and 200 gives 0.8 and 1.2, so both use 0.8. A zero-width line yields
		// an infinite scale, so the other line's scale wins.
		if (descriptionLabel[0].getWidth() > viewFrame.width() * 0.8f || descriptionLabel[1].getWidth() > viewFrame.width() * 0.8f) {
			float scale0 = (viewFrame.width() * 0.8f) / descriptionLabel[0].getWidth();
			float scale1 = (viewFrame.width() * 0.8f) / descriptionLabel[1].getWidth();

			if (scale0 < scale1) {
				descriptionLabel[0].setScaleX(scale0);
				descriptionLabel[0].setScaleY(scale0);
				descriptionLabel[1].setScaleX(scale0);
				descriptionLabel[1].setScaleY(scale0);
			} else {
				descriptionLabel[0].setScaleX(scale1);
				descriptionLabel[0].setScaleY(scale1);
				descriptionLabel[1].setScaleX(scale1);
				descriptionLabel[1].setScaleY(scale1);
			}
		}

		// The button is centred horizontally and placed at the panel bottom; in the limited state
		// it is raised by the bottom margin (5 units on tablets).
		viewLeft = (frame.width() - priceButton.getMeasuredWidth()) / 2;
		if (viewType == ViewType.LIMITED_PRICE) {
			viewTop = frame.height() - getPriceButtonHeight() - getPriceButtonMarginBottom();
		} else {
			viewTop = frame.height() - getPriceButtonHeight();
		}

		priceButton.layout(viewLeft, viewTop, viewLeft + priceButton.getMeasuredWidth(), viewTop + getPriceButtonHeight());

		// Only the purchased state draws a white border around the content.
		if (viewType == ViewType.PURCHASED) {
			wrapView.setBorderColor(Color.WHITE);
			wrapView.setBorderWidth((int) getWrapViewBorderWidth());
			wrapView.setBorderEnable(true);
		}

		// Delayed so the child positions set above are in place before they are unioned; the wrap
		// keeps the union size but is centred on the panel frame.
		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {
				Rect bounds = getWrapViewBounds();
				wrapView.layout(frame.centerX() - bounds.width() / 2, frame.centerY() - bounds.height() / 2, frame.centerX() + bounds.width() / 2, frame.centerY() + bounds.height() / 2);
			}
		}, 0.05f);
	}

	/**
	 * Rebuilds without animation: it drops the old panel, creates new views, applies viewType,
	 * fills and lays them out, and disables the control once purchased.
	 */
	private void refreshSubviews(ViewType viewType) {
		removeView(floatingView);
		newSubviewsToParent(this);

		this.viewType = viewType;
		initTitleView();
		initDescriptionView();
		initPriceButton();
		initCountDown();
		refreshSubviews();

		setEnabled(viewType != ViewType.PURCHASED);
	}
	// endregion

    private void releaseMediaPlayer() {
		if (videoPlayer != null) {
			videoPlayer.stop();
			videoPlayer.release();
			videoPlayer = null;
		}

		videoPrepared = false;
	}

	/**
	 * The width is ignored: the height is 203 units on phones and 228 on tablets.
	 */
	public static int upgradeControlHeight(int width) {
		int px = 203;
		if (JBDevice.getScreenType().isTablet()) {
			px = 228;
		}

		return JBResource.getPxInt(px);
	}

	/**
	 * Lets callers size the control before constructing it, using the same height rule as the
	 * constructor.
	 */
	public static JBSize<Integer> upgradeControlSize(Rect frame) {
		return new JBSize<>(frame.width(), upgradeControlHeight(frame.width()));
	}

	// region PUBLIC
	public void animate(AnimationType animationType, final Runnable completion) {
		if (animationType == AnimationType.HIDE) {
			// The ease type is set on JBAnimator before each animateViews call, and that call uses
			// it.
			JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseOut);
			float duration = 0.25f;

			JBAnimator.AnimatorsCallback callback = new HideAnimatorsCallback();
			JBAnimator.animateViews(duration, callback, new Runnable() {
				@Override
				public void run() {
					if (completion != null) {
						completion.run();
					}
				}
			});
		} else if (animationType == AnimationType.SHOW) {
			JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseOut);
			float duration = 0.35f;

			JBAnimator.AnimatorsCallback callback = new ShowAnimatorsCallback();
			JBAnimator.animateViews(duration, callback, new Runnable() {
				@Override
				public void run() {
					if (completion != null) {
						completion.run();
					}
				}
			});
		} else if (animationType == AnimationType.FIRST_SHOW) {
			JBThread.runAsync(new Runnable() {
				@Override
				public void run() {
					JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseOut);
					float duration = 0.225f;

					JBAnimator.AnimatorsCallback callback0 = new ScaleUpAnimatorsCallback();

					Runnable completion0 = new ScaleDownRunnable();
					JBAnimator.animateViews(duration, callback0, completion0);
				}

				class ScaleUpAnimatorsCallback extends JBAnimator.AnimatorsCallback {
					@Override
					public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {
						vvhList.add(JBAnimator.getVVH(floatingView, JBAnimator.getScaleXYHolder(1.1f, 1.1f)));
						vvhList.add(JBAnimator.getVVH(wrapView, JBAnimator.getScaleXYHolder(1.1f, 1.1f)));
					}
				}

				class ScaleDownRunnable implements Runnable {
					@Override
					public void run() {
						JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseIn);

						float duration = 0.225f;

						JBAnimator.AnimatorsCallback callback0 = new ScaleDownAnimatorsCallback();
						Runnable completion0 = new CompletionRunnable();
						JBAnimator.animateViews(duration, callback0, completion0);
					}

					class CompletionRunnable implements Runnable {
						@Override
						public void run() {
							if (completion != null) {
								completion.run();
							}
						}
					}

					class ScaleDownAnimatorsCallback extends JBAnimator.AnimatorsCallback {
						@Override
						public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {
							vvhList.add(JBAnimator.getVVH(floatingView, JBAnimator.getScaleXYHolder(1f, 1f)));
							vvhList.add(JBAnimator.getVVH(wrapView, JBAnimator.getScaleXYHolder(1f, 1f)));
						}
					}
				}

			}, JBThread.Type.MAIN, 0.05f);

		}
	}

	/**
	 * Builds or refreshes the background video layer, then requests playback.
	 */
	public void didBecomeActive() {
		prepareVideo();
		playVideo();
	}

	public void didEnterBackground() {
		releaseMediaPlayer();
	}

	public void didPlayToEndTime() {

	}

	// endregion

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	/**
	 * The callback is registered on the application, so resuming any activity triggers this.
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		didBecomeActive();
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	/**
	 * Stopping any activity releases the player.
	 */
	@Override
	public void onActivityStopped(Activity activity) {
		didEnterBackground();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	/**
	 * The children are repositioned only when this view's bounds have changed.
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			refreshSubviews();
		}
	}

	public void playVideo() {
	}

	/**
	 * Sets the start state for animate(SHOW): transparent and at 1.25x scale. Other types change
	 * nothing.
	 */
	public void prepareAnimate(AnimationType animationType) {
		if (animationType == AnimationType.SHOW) {
			floatingView.setAlpha(0);
			floatingView.setScaleX(1.25f);
			floatingView.setScaleY(1.25f);

			wrapView.setAlpha(0);
			wrapView.setScaleX(1.25f);
			wrapView.setScaleY(1.25f);
		}
	}

    /**
     * Schedules the prepared flag and callback after 0.05. It then lazily creates, at child index
     * 0 (behind the panel), a container holding a texture showing a still image and a darkening
     * overlay. Later calls reuse those views and only reapply the transform and full-size layout.
     */
    public void prepareVideo() {

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                videoPrepared = true;
                if (videoStateCallback != null) {
                    videoStateCallback.videoPrepared();
                }
            }
        },0.05f);

        if (videoView == null) {
            videoView = new JBCViewGroup(getContext());
            videoView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            addView(videoView, 0);
        }

        if (videoTextureLayout == null) {
            Bitmap bitmap = null;
            BufferedInputStream inputStream = null;

            try {
                // The still image is read as a raw drawable resource. If reading fails, bitmap
                // stays null and the texture layout is built with null.
                inputStream = new BufferedInputStream(getContext().getResources().openRawResource(JBResource.getId("drawable", getStillImageName())));
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                // The stream is closed in finally whether or not decoding succeeded.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }

            videoTextureLayout = new JBTextureLayout(getContext(), bitmap);
            videoTextureLayout.measure(MeasureSpec.makeMeasureSpec(videoView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(videoView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            videoView.addView(videoTextureLayout);
        }

        updateTextureViewSize(getMeasuredWidth(), getMeasuredHeight());

        if (videoOverlayLayer == null) {
            videoOverlayLayer = new View(getContext());
            videoOverlayLayer.measure(MeasureSpec.makeMeasureSpec(videoView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(videoView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            videoOverlayLayer.setBackgroundColor(getOverlayColor());
            videoView.addView(videoOverlayLayer);
        }

        Rect frame = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        videoView.layout(frame.left, frame.top, frame.right, frame.bottom);
        videoTextureLayout.layout(frame.left, frame.top, frame.right, frame.bottom);
        videoOverlayLayer.layout(frame.left, frame.top, frame.right, frame.bottom);
    }

    // region PUBLIC
    public void refreshSubviewsAnimated(ViewType viewType, final Runnable completion) {
		this.viewType = viewType;

		final JBCViewGroup oldFloatingView = floatingView;
		final View oldWrapView = wrapView;

		newSubviewsToParent(this);
		initTitleView();
		initDescriptionView();
		initPriceButton();
		initCountDown();
		refreshSubviews();

		// The new views start transparent so they do not flash at full opacity before the
		// animation starts.
		floatingView.setAlpha(0);
		wrapView.setAlpha(0);

		JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
			@Override
			public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {
				vvhList.add(JBAnimator.getVVH(oldFloatingView, JBAnimator.getAlphaHolder(0f)));
				vvhList.add(JBAnimator.getVVH(oldWrapView, JBAnimator.getAlphaHolder(0f)));

				vvhList.add(JBAnimator.getVVH(floatingView, JBAnimator.getAlphaHolder(1f)));
				vvhList.add(JBAnimator.getVVH(floatingView, JBAnimator.getScaleXYHolder(1.25f, 1.25f, 1f, 1f)));

				vvhList.add(JBAnimator.getVVH(wrapView, JBAnimator.getAlphaHolder(1f)));
				vvhList.add(JBAnimator.getVVH(wrapView, JBAnimator.getScaleXYHolder(1.25f, 1.25f, 1f, 1f)));
			}

		}, new Runnable() {
			@Override
			public void run() {
				removeView(oldFloatingView);
				removeView(oldWrapView);

				if (completion != null) {
					completion.run();
				}
			}
		});

	}

	/**
	 * Callers must invoke this when discarding the control; a second call does nothing.
	 */
	public void release() {
		if (!release) {
			release = true;
			JBCMultiDexApplication.getSharedApplication().removeActivityLifeCycleCallbacks(this);

			releaseMediaPlayer();
			resetCountDownTimer();
		}
	}

	/**
	 * A null timer means no countdown is running, so calling this repeatedly is harmless.
	 */
	public void resetCountDownTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer.purge();
			countDownTimer = null;
		}
	}

	// endregion

	// region OVERRIDE
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);

		if (priceButton != null) {
			priceButton.setOnClickListener(l);
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);

		// Mirrors the pressed state onto the button so its state-list background shows feedback
		// when the control is pressed.
		priceButton.setPressed(pressed);
	}
	// endregion

	public void setVideoStateCallback(VideoStateCallback videoStateCallback) {
		this.videoStateCallback = videoStateCallback;
	}

	/**
	 * Centre-crops the movie to fill width x height by stretching only the axis that needs it.
	 * Example: 400 x 203 with a 960 x 640 movie gives ratios 0.417 and 0.317, so scaleY = (400 /
	 * 1.5) / 203 ≈ 1.31 about the centre.
	 */
	public void updateTextureViewSize(int width, int height) {
		float scaleX = 1;
		float scaleY = 1;

		JBSize<Integer> size = getMovieSize();
		float aspectRatioW = (float) width / size.width;
		float aspectRatioH = (float) height / size.height;

		if (aspectRatioW > aspectRatioH) {
			scaleY = (width / (size.width / (float) size.height)) / height;
		} else {
			scaleX = (height / (size.height / (float) size.width)) / width;
		}

		Matrix matrix = new Matrix();
		matrix.setScale(scaleX, scaleY, width / 2, height / 2);
		videoTextureLayout.setTransform(matrix);
		videoTextureLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

	/**
	 * Places wrapView exactly at the union bounds from getWrapViewBounds, without recentring.
	 */
	class WrapViewLayoutRunnable implements Runnable {
		@Override
		public void run() {
			Rect bounds = getWrapViewBounds();
			wrapView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
		}
	}

	class ShowAnimatorsCallback extends JBAnimator.AnimatorsCallback {
		@Override
		public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {
			// One holder list, alpha 1 plus scale 1, is shared by both views so they end in the
			// same state.
			List<PropertyValuesHolder> pvhList = new ArrayList<>();

			pvhList.add(JBAnimator.getAlphaHolder(1f));
			pvhList.addAll(JBAnimator.getScaleXYHolder(1f, 1f));

			vvhList.add(JBAnimator.getVVH(floatingView, pvhList));
			vvhList.add(JBAnimator.getVVH(wrapView, pvhList));
		}
	}

	class HideAnimatorsCallback extends JBAnimator.AnimatorsCallback {

		@Override
		public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {
			vvhList.add(JBAnimator.getVVH(floatingView, JBAnimator.getAlphaHolder(0)));
			vvhList.add(JBAnimator.getVVH(wrapView, JBAnimator.getAlphaHolder(0)));

		}
	}

	/**
	 * TimerTask.run executes on the Timer's background thread, so the work is posted to this
	 * view's UI thread before it touches any views.
	 */
	class CountDownTask extends TimerTask {
		@Override
		public void run() {
			post(new CountDownUpdateRunnable());
		}

		class CountDownUpdateRunnable implements Runnable {
			@Override
			public void run() {
				countDown();

			}

		}
	}

    /**
     * Notified when the video is marked prepared, either by the player's onPrepared or by
     * prepareVideo's delayed task.
     */
    public interface VideoStateCallback {
        void videoPrepared();
    }
}
