/*
 * Builds a vertical container holding two promotion cards, RookieCam above PicsPlay. Each card
 * shows a banner image picked at random between an A and B asset, plus an icon, a title and a
 * description. The constructor has to run initViewSize first, because every later step reads the
 * sizes it sets. A card's image height follows the bitmap's aspect ratio, and the container's
 * height is the sum of both cards. A shared touch listener on each card's image and icon toggles
 * the pressed state on the touched view's parent. On release it records which app was tapped in
 * appName and notifies the Listener.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.MoldivInfo;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.ui.JBRoundedLinearLayout;

import java.util.Random;

public class SettingContentBannerControl {
	
	/**
	 * Called on ACTION_UP over a banner image or icon; read appName on the passed control to know
	 * which card was tapped.
	 */
	public interface Listener {
		void bannerControlClicked(SettingContentBannerControl bannerControl);
	}

	/**
	 * Maps each promoted app to its package name, an analytics label and the promotion banner URI
	 * from MoldivInfo.
	 */
	public enum BannerAppName {
		ROOKIE_CAM,
		PICSPLAY;

		final public String asPackage() {
			if (this == ROOKIE_CAM)
				return JBFeature.getRookieCamPackageName();
			else if (this == PICSPLAY)
				return JBFeature.getPicsPlayPackageName();
			else
				return null;
		}

		final public String asFlurryString() {
			if (this == ROOKIE_CAM)
				return "RookieCam";
			else if (this == PICSPLAY)
				return "PicsPlay";
			else
				return null;
		}

		final public Uri asUri() {
			if (this == ROOKIE_CAM)
				return Uri.parse(MoldivInfo.getPromotionBannerPath(JBFeature.PackageMode.ROOKIE_CAM));
			else if (this == PICSPLAY)
				return Uri.parse(MoldivInfo.getPromotionBannerPath(JBFeature.PackageMode.PICSPLAY));
			else
				return null;
		}
	}

	/**
	 * Stays null until the first release of a touch over an image or icon, then holds the most
	 * recently tapped app.
	 */
	public BannerAppName appName;
	/**
	 * Vertical container holding both cards, in the order they were added in the constructor; set
	 * to null by release.
	 */
	public LinearLayout contentLayout;

	// log and assets name
	private String bannerRookieCamLayoutLogName;
	/**
	 * Log names are "BannerA" or "BannerB" and are always chosen together with the matching asset
	 * path, so they report which image variant was shown.
	 */
	private String bannerPicsPlayLayoutLogName;
	private String bannerRookieCamLayoutBannerName;
	private String bannerPicsPlayLayoutBannerName;

	/**
	 * Outer card layouts; the RookieCam one has menuLayoutMargin added to its height and bottom
	 * padding.
	 */
	private RelativeLayout bannerRookieCamLayout;
	private RelativeLayout bannerPicsPlayLayout;

	///////////////////////////////////////////////////////////////////////////////////////
	// Common View Size
	///////////////////////////////////////////////////////////////////////////////////////
	private JBSize<Integer> promotionLayoutSize;

	/**
	 * Width is fixed by initViewSize, but height is overwritten by every createPromotionLayout
	 * call. After construction it therefore holds the PicsPlay card's value.
	 */
	private JBSize<Integer> promotionTopLayoutSize;
	private JBSize<Integer> promotionBottomLayoutSize;

	private JBSize<Integer> promotionIcontSize;

	private JBSize<Integer> promotionTextLayoutSize;


	/**
	 * Pixel sizes, applied with COMPLEX_UNIT_PX rather than sp.
	 */
	private float promotionAppNameSize;
	private float promotionAppDescSize;

	/**
	 * Spacing inserted below the RookieCam card only, separating it from the PicsPlay card.
	 */
	protected int menuLayoutMargin;

	private int promotionIconSpacingRight;
	private int promotionIconSpacingBottom;
	private int promotionTextSpacingBottom;
	private int promotionTextSpacingLeft;

	private final int PROMOTION_APP_NAME_TEXT_COLOR = Color.parseColor("#2f3336");
	private final int PROMOTION_DESC_TEXT_COLOR = Color.parseColor("#737b80");

	private  Listener listener;

	///////////////////////////////////////////////////////////////////////////////////////
	// Log
	///////////////////////////////////////////////////////////////////////////////////////
	private final String TAG = "BannerControl";

	///////////////////////////////////////////////////////////////////////////////////////
	// Init
	///////////////////////////////////////////////////////////////////////////////////////

	public SettingContentBannerControl(Context context) {

		// Set basic value
		initViewSize();

		// banner layout
		initBannerLayout(context);

		// rookie cam layout
		initPromotionRookieCamLayout(context);

		// pics play layout
		initPromotionPicsPlayLayout(context);

		// contentLayout already has LayoutParams from initBannerLayout, so this replaces
		// WRAP_CONTENT with an explicit total. The RookieCam height already includes
		// menuLayoutMargin.
		contentLayout.getLayoutParams().height = bannerRookieCamLayout.getLayoutParams().height + bannerPicsPlayLayout.getLayoutParams().height;

		// Adding order decides the vertical order: RookieCam on top, PicsPlay below.
		contentLayout.addView(bannerRookieCamLayout);
		contentLayout.addView(bannerPicsPlayLayout);

	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Init Promotion Views
	///////////////////////////////////////////////////////////////////////////////////////

	private void initBannerLayout(Context context) {
		// The height starts as WRAP_CONTENT only until the constructor overwrites it with the
		// summed card heights.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				promotionLayoutSize.width, ViewGroup.LayoutParams.WRAP_CONTENT);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(layoutParams);
	}


	/**
	 * Builds one card as an outer RelativeLayout. It holds a rounded vertical layout (image on
	 * top, text area below), a divider line and a bottom-right icon drawn over them. appName
	 * becomes the tag the touch listener uses to identify the card.
	 */
	private RelativeLayout createPromotionLayout(Context context, String appName, String assetName, String imageName, String appTitle, String appDescription) {
		Bitmap bitmap =  JBAssetUtil.getBitmap(assetName);
		// Keeps the bitmap's aspect ratio at the fixed width, multiplying before dividing so
		// integer truncation happens only once. For example, width 1000 with a 750x300 image gives
		// 1000*300/750 = 400.
		promotionTopLayoutSize.height = (promotionTopLayoutSize.width * bitmap.getHeight()) / bitmap.getWidth();

		// Continuing the example, with a bottom height of 200 the whole card is 600 tall. This
		// shared field is reassigned for each card.
		promotionLayoutSize.height = promotionBottomLayoutSize.height + promotionTopLayoutSize.height;

		// 전체 레이아웃
		RelativeLayout.LayoutParams shadowPlateParams = new RelativeLayout.LayoutParams(promotionLayoutSize.width, promotionLayoutSize.height);


		RelativeLayout shadowPlate = new RelativeLayout(context);
		shadowPlate.setLayoutParams(shadowPlateParams);

		// 맨 바탕 레이아웃
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(promotionLayoutSize.width, promotionLayoutSize.height);

		// This local variable shadows the contentLayout field; the field itself is not touched
		// here.
		JBRoundedLinearLayout contentLayout = new SettingRoundedLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setClipChildren(true);
		contentLayout.setLayoutParams(contentLayoutParams);

		// Promotion 이미지 레이아웃
		LinearLayout.LayoutParams bannerViewParams = new LinearLayout.LayoutParams(promotionTopLayoutSize.width, promotionTopLayoutSize.height);

		// The image's parent is the rounded layout, so touching it toggles the pressed state of
		// the whole card body.
		ImageView bannerView = new ImageView(context);
		bannerView.setId(JBFeature.generateViewId());
		bannerView.setLayoutParams(bannerViewParams);
		bannerView.setImageBitmap(bitmap);
		bannerView.setTag(appName);
		bannerView.setOnTouchListener(bannerTouchListener);


		// 하단 텍스트레이아웃
		LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(promotionTextLayoutSize.width, promotionBottomLayoutSize.height);

		RelativeLayout bannerLayout = new RelativeLayout(context);
		bannerLayout.setId(JBFeature.generateViewId());
		bannerLayout.setLayoutParams(bannerLayoutParams);
		bannerLayout.setGravity(Gravity.CENTER);
		bannerLayout.setPadding(promotionTextSpacingLeft, 0, 0, 0);
		// Mirrors the parent's state, so the text area's state-list background changes when the
		// touch listener presses the rounded layout.
		bannerLayout.setDuplicateParentStateEnabled(true);

		// 하단 텍스트 백그라운드
		Drawable bannerBackgroundDrawable = JBStateList.getColorStateList(0,
				0xffffffff,
				Color.argb(255, 229, 229, 229),
				Color.argb(255, 229, 229, 229));

		// setBackground exists only from API 16, so older devices use the older
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bannerLayout.setBackground(bannerBackgroundDrawable);
		} else {
			bannerLayout.setBackgroundDrawable(bannerBackgroundDrawable);
		}

		// 하단 텍스트 아래 아이콘
		RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(promotionIcontSize.width, promotionIcontSize.height);
		// The icon sits in the outer card, so it overlaps the bottom-right corner of the text
		// area, inset by the icon spacings.
		iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		iconViewParams.setMargins(0, 0, promotionIconSpacingRight, promotionIconSpacingBottom);

		ImageView iconView = new ImageView(context);
		iconView.setImageDrawable(JBResource.getDrawable(imageName));
		iconView.setLayoutParams(iconViewParams);
		iconView.setTag(appName);
		// The icon's parent is the outer card, so a touch on the icon presses that layout rather
		// than the rounded body.
		iconView.setOnTouchListener(bannerTouchListener);


		// 하단 텍스트 백그라운드 상단 선
		View line = SettingDefaults.createLineView(context);
		// Places the divider exactly at the seam between the image and the text area.
		line.setY(promotionTopLayoutSize.height);



		// 합체
		// text block anchored to the bottom of the text layout
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(promotionTextLayoutSize.width, promotionTextLayoutSize.height);
		// The text block is pinned to the bottom of the text area and lifted by
		// promotionTextSpacingBottom.
		textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textLayoutParams.setMargins(0, 0, 0, promotionTextSpacingBottom);

		RelativeLayout textLayout = new RelativeLayout(context);
		textLayout.setId(JBFeature.generateViewId());
		textLayout.setLayoutParams(textLayoutParams);

		// Reserves room for the icon plus 2.5 times its right spacing. For example, text width
		// 1000, icon 120 and spacing 20 give 1000 - (int)(120 + 50) = 830.
		int withoutIconWidthWidth = promotionTextLayoutSize.width - (int) (promotionIcontSize.width + promotionIconSpacingRight * 2.5);
		// The title row height is the text size plus JBResource.getPx(7), and font padding is
		// disabled so the text fits that exact height.
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(withoutIconWidthWidth, (int) (promotionAppNameSize + JBResource.getPx(7)));
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		TextView appNameText = new TextView(context);
		appNameText.setIncludeFontPadding(false);
		appNameText.setText(appTitle);
		appNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, promotionAppNameSize);
		appNameText.setTextColor(PROMOTION_APP_NAME_TEXT_COLOR);
		appNameText.setGravity((Gravity.LEFT | Gravity.CENTER_VERTICAL));
		appNameText.setLayoutParams(titleLayoutParams);


		RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(withoutIconWidthWidth, (int) (promotionAppDescSize + JBResource.getPx(4)));
		// The description is bottom-aligned within the text block, so the title stays at the top
		// and the description at the bottom.
		descLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		JBCTextView appDescText = new JBCTextView(context, true);
		appDescText.setIncludeFontPadding(false);
		appDescText.setText(appDescription);
		appDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, promotionAppDescSize);
		appDescText.setTextColor(PROMOTION_DESC_TEXT_COLOR);
		appDescText.setGravity((Gravity.LEFT | Gravity.CENTER_VERTICAL));
		appDescText.setLayoutParams(descLayoutParams);

		textLayout.addView(appNameText);
		textLayout.addView(appDescText);
		bannerLayout.addView(textLayout);


		contentLayout.addView(bannerView);
		contentLayout.addView(bannerLayout);

		// Later children draw on top, so the line and icon appear over the content layout.
		shadowPlate.addView(contentLayout);
		shadowPlate.addView(line);
		shadowPlate.addView(iconView);

		return shadowPlate;
	}

	private RelativeLayout initPromotionRookieCamLayout(Context context) {

		// banner name setting
		Random random = new Random();
		// Each construction picks variant A or B with equal chance, independently of the PicsPlay
		// card.
		int randValue = random.nextInt(2);
		if(randValue == 0) {
			bannerRookieCamLayoutBannerName = "setting/setting_rookiecam_banner_a.jpg";
			bannerRookieCamLayoutLogName = "BannerA";
		}else {
			bannerRookieCamLayoutBannerName = "setting/setting_rookiecam_banner_b.jpg";
			bannerRookieCamLayoutLogName = "BannerB";
		}

		// banner layout setting
		bannerRookieCamLayout = createPromotionLayout(context, "ROOKIE CAM", bannerRookieCamLayoutBannerName, "setting_rookiecam_i", "ROOKIE CAM", JBResource.getString("settings_rookie_cam"));
		// Both height and bottom padding grow by the margin, so the card's visible area keeps its
		// size while leaving a gap below.
		bannerRookieCamLayout.getLayoutParams().height += this.menuLayoutMargin;
		bannerRookieCamLayout.setPadding(0, 0, 0, this.menuLayoutMargin);


		return bannerRookieCamLayout;
	}


	private RelativeLayout initPromotionPicsPlayLayout(Context context) {

		// banner name setting
		Random random = new Random();
		int randValue = random.nextInt(2);
		if(randValue == 0) {
			bannerPicsPlayLayoutBannerName = "setting/setting_pics_banner_a.jpg";
			bannerPicsPlayLayoutLogName = "BannerA";
		}else {
			bannerPicsPlayLayoutBannerName = "setting/setting_pics_banner_b.jpg";
			bannerPicsPlayLayoutLogName = "BannerB";
		}

		// banner layout setting
		bannerPicsPlayLayout = createPromotionLayout(context, "PICSPLAY", bannerPicsPlayLayoutBannerName, "setting_picsplay_i", "PICSPLAY", JBResource.getString("settings_picsplay"));


		return bannerPicsPlayLayout;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Log Name
	///////////////////////////////////////////////////////////////////////////////////////

	public String getBannerPicsPlayLayoutLogName(){
		// Set by the constructor, so it is never null on a constructed instance.
		return bannerPicsPlayLayoutLogName;
	}

	public String getBannerRookieCamLayoutLogName(){
		return bannerRookieCamLayoutLogName;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// View Size
	///////////////////////////////////////////////////////////////////////////////////////

	protected void initViewSize() {

		// 컨텐츠 레이아웃 가로값
		int contentLayoutWidth = SettingDefaults.getContentLayoutWidth();
		// Every size is read from SettingDefaults and cast to int, which truncates fractional
		// pixels.
		menuLayoutMargin = SettingDefaults.getMenuLayoutMargin();


		// 배너 레이아웃
		promotionLayoutSize = new JBSize<>(contentLayoutWidth, (int) SettingDefaults.getPromotionLayoutHeight());

		promotionTopLayoutSize = new JBSize<>(contentLayoutWidth, (int) SettingDefaults.getPromotionTopHeight() );

		promotionBottomLayoutSize = new JBSize<>(contentLayoutWidth, (int) SettingDefaults.getPromotionBottomHeight());

		int iconLength = (int) SettingDefaults.getPromotionIconLength();
		promotionIcontSize = new JBSize<>(iconLength, iconLength);
		promotionIconSpacingRight = (int) SettingDefaults.getPromotionIconSpacingRight();
		promotionIconSpacingBottom = (int) SettingDefaults.getPromotionIconSpacingBottom();


		promotionTextLayoutSize = new JBSize<>(contentLayoutWidth , (int) SettingDefaults.getPromotionTextLayoutHeight());

		promotionTextSpacingLeft = (int) SettingDefaults.getPromotionTextSpacingLeft();
		promotionTextSpacingBottom = (int) SettingDefaults.getPromotionTextSpacingBottom();

		promotionAppNameSize = SettingDefaults.getPromotionAppNameTextSize();
		promotionAppDescSize = SettingDefaults.getPromotionDescTextSize();



	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Release
	///////////////////////////////////////////////////////////////////////////////////////

	public void release() {
		// Detaches all views and then nulls the fields, so this must be called at most once, and
		// no other method that uses these layouts may run afterwards.
		contentLayout.removeAllViewsInLayout();
		bannerRookieCamLayout.removeAllViewsInLayout();
		bannerPicsPlayLayout.removeAllViewsInLayout();

		contentLayout = null;
		bannerRookieCamLayout = null;
		bannerPicsPlayLayout = null;

		// Cleared so that a touch arriving after release triggers no callback.
		listener = null;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Listener
	///////////////////////////////////////////////////////////////////////////////////////

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true for every event so that the touched view receives the whole gesture. ACTION_UP
	 * notifies the listener wherever the finger is lifted, while ACTION_CANCEL only clears the
	 * pressed state.
	 */
	private View.OnTouchListener bannerTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ViewGroup) v.getParent()).setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
					((ViewGroup) v.getParent()).setPressed(false);

					// The tag is the appName string passed to createPromotionLayout, compared
					// case-insensitively. Any other tag leaves appName unchanged but still
					// notifies the listener.
					if (((String) v.getTag()).equalsIgnoreCase("ROOKIE CAM")) {
						appName = BannerAppName.ROOKIE_CAM;
					} else if (((String) v.getTag()).equalsIgnoreCase("PICSPLAY")) {
						appName = BannerAppName.PICSPLAY;
					}

					// bannerViewLayout 클릭 리스너
					if (listener != null)
						listener.bannerControlClicked(SettingContentBannerControl.this);

					break;
				case MotionEvent.ACTION_CANCEL:
					((ViewGroup) v.getParent()).setPressed(false);
					break;
			}
			return true;
		}
	};

}
