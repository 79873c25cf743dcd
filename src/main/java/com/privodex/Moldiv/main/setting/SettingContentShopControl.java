/*
 * Builds the shop block of the settings screen: a rounded vertical layout with a horizontal banner
 * strip above a shop menu row that ends in an arrow icon. The constructor fills the size fields in
 * initViewSize before initShopLayout reads them to build the views. A tap on the banner or on the
 * row goes through shopButton to the Listener. startAutoScrolling runs a Timer task every 40 ms
 * that posts moveScrollView to the UI thread through the parent view, shifting the banner left
 * until it wraps. stopAutoScrolling and release tear this down.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBRoundedLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class SettingContentShopControl {

	private static final String TAG = "Setting_ShopControl";
	
	protected int menuFontSize;
	
	protected int menuSubViewSpacingRight;

	public JBRoundedLinearLayout contentLayout;
	
	private HorizontalListView shopBannerListView;
	
	private SettingContentShopBannerAdapter shopBannerAdapter;
	
	private RelativeLayout shopButtonLayout;
	
	// Size
	private JBSize<Integer> shopBannerListSize;
	
	private JBSize<Integer> shopIconSize;
	
	private JBSize<Integer> shopButtonMenuSize;
	
	private JBSize<Integer> shopTextViewSize;
	
	private JBSize<Integer> shopLayoutSize;
	
	// For Auto Scroll
	
	protected float bannerScrollPos;
	
	/**
	 * Scroll distance at which the banner wraps back to its start. It is one banner resource width
	 * times the number of image names.
	 */
	protected float bannerScrollMax;
	
	/**
	 * Timer and task are both null while auto scrolling is off. Both are created in
	 * startAutoScrolling and cleared in stopAutoScrolling.
	 */
	protected Timer scrollTimer;
	
	protected TimerTask scrollerSchedule;

	// Instance
	private Listener listener;

	public interface Listener {

		public void shopControlClicked(SettingContentShopControl shopControl);

	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	// init for creating shop layout
	public SettingContentShopControl(Context context) {
		// initViewSize must run before initShopLayout, because the layout code reads every size
		// field and also the font size and right spacing that it sets.
		super();

        // Init View Size
		initViewSize();
		
		// Init Shop Layout
        initShopLayout(context);
		
	}
	
	// create Shop Layout
	private void initShopLayout(Context context) {
		
		ArrayList<String> shopBannerImageNames;
		// The adapter count derived from this list sets the strip width, and the list size sets
		// bannerScrollMax.
		shopBannerImageNames = new ArrayList<String>(Arrays.asList("setting/iap_upgrade_01.jpg", "setting/iap_upgrade_02.jpg", "setting/iap_upgrade_03.jpg", "setting/iap_upgrade_04.jpg", "setting/iap_upgrade_05.jpg", "setting/iap_upgrade_06.jpg"));
		
		int shopLayoutWidth = shopLayoutSize.width;
		
		RelativeLayout.LayoutParams shopLayoutParams = new RelativeLayout.LayoutParams(shopLayoutWidth, shopLayoutSize.height);
		
		// Clipping children keeps the translated banner strip inside the rounded bounds.
		contentLayout = new SettingRoundedLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setClipChildren(true);
		contentLayout.setLayoutParams(shopLayoutParams);
		
		// Shop Banner
		shopBannerAdapter = new SettingContentShopBannerAdapter(context, shopBannerImageNames);
		
		int shopBannerCount = shopBannerAdapter.getCount();
		
		// The strip is as wide as count banners, each one list-height wide. For example, a height
		// of 200 with 6 banners gives 1200.
		shopBannerListSize.width = shopBannerListSize.height * shopBannerCount;
		
		RelativeLayout.LayoutParams shopBannerLayoutParams = new RelativeLayout.LayoutParams(shopBannerListSize.width, shopBannerListSize.height);
		
		shopBannerListView = new HorizontalListView(context);
		
		shopBannerListView.setAdapter(shopBannerAdapter);
		shopBannerListView.setLayoutParams(shopBannerLayoutParams);
		// The banner responds to touch instead of clicks, so it can show a pressed state.
		shopBannerListView.setOnTouchListener(new BannerTouchListener());
		
		// For example, a resource width of 300 and 6 names give 1800.
		bannerScrollMax = shopBannerAdapter.getResourceSize().width * shopBannerImageNames.size();
		
		// Shop Button
		shopButtonLayout = SettingDefaults.createMenuLayout(context, "setting_shop", JBResource.getString("settings_shop"),
				menuFontSize, shopButtonMenuSize, shopIconSize, shopTextViewSize, false);
		// The row and the banner both end in shopButton, so the listener cannot tell which of them
		// was tapped.
		shopButtonLayout.setOnClickListener(new ButtonClickListener());
		
		// Shop Icon
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(shopIconSize.width, shopIconSize.height);
		// The right margin pins the arrow icon to the row's right edge, offset by the menu
		// spacing.
		iconParams.setMargins(0, 0, menuSubViewSpacingRight, 0);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		ImageView switchButtonIcon = new ImageView(context);
		switchButtonIcon.setImageDrawable(JBResource.getDrawable("setting_shop_go"));
		switchButtonIcon.setLayoutParams(iconParams);
		shopButtonLayout.addView(switchButtonIcon);
		
		// Add Layouts
		contentLayout.addView(shopBannerListView);
		contentLayout.addView(shopButtonLayout);
		
	} // close : initShopLayout
	
	// OnClick of Shop Banner, Shop Button
	private void shopButton() {
		// The listener is null until setListener is called and again after release, so the tap is
		// then ignored.
		if (listener != null) {
			listener.shopControlClicked(this);
		}
	}
	
	// init size of views
	protected void initViewSize() {
		
        int shopLayoutWidth = SettingDefaults.getContentLayoutWidth();

		shopBannerListSize = new JBSize<Integer>(shopLayoutWidth, (int) SettingDefaults.getShopBannerListHeight());
		
		int shopButtonMenuWidth = shopLayoutWidth;
		int shopButtonMenuHeight = (int) SettingDefaults.getTitleMenuHeight();
        
		shopButtonMenuSize = new JBSize<Integer>(shopButtonMenuWidth, shopButtonMenuHeight);
        
        // The total height stacks the banner strip over one menu row.
        shopLayoutSize = new JBSize<Integer>(shopLayoutWidth, shopBannerListSize.height + shopButtonMenuSize.height);

        int iconLength = (int) SettingDefaults.getIconLength();

        shopIconSize = new JBSize<Integer>(iconLength, iconLength);

        shopTextViewSize = new JBSize<Integer>(shopLayoutWidth, iconLength);

		menuFontSize = SettingDefaults.getMenuFontSize();
		menuSubViewSpacingRight = (int) SettingDefaults.getTitleSubViewSpacingRight();
		
	}
	
	/**
	 * Each tick subtracts JBResource.getPx(0.6f) from the current translation. With a max of 1800,
	 * the translation drifts to -1800, the absolute check trips, and the strip snaps back to 0.
	 */
	protected void moveScrollView() {
		
		if (shopBannerListView != null) {
			bannerScrollPos = shopBannerListView.getTranslationX() - JBResource.getPx(0.6f);

			if (Math.abs(bannerScrollPos) >= bannerScrollMax) {
				bannerScrollPos = 0;
			}
			shopBannerListView.setTranslationX(bannerScrollPos);
		}
		
	} // close : moveScrollView

	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			shopButton();
		}
	}
	
	class BannerTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The view is selected on press and cleared on release. A click fires only if the lift
			// point, in screen coordinates from getRawX and getRawY, lies inside the view's global
			// visible rectangle.
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setSelected(true);
				break;
			case MotionEvent.ACTION_UP:
				v.setSelected(false);
				Rect rect = new Rect();
	            v.getGlobalVisibleRect(rect);
	            if (rect.contains((int)event.getRawX(), (int)event.getRawY())) {
	            	shopButton();
	            }
				break;
			}
			// Returning true consumes every event, so the list view's own touch handling does not
			// run.
			return true;
		}
	}
	
	/**
	 * Clears the adapter and its cache, empties both layouts and drops the references. ScrollTask
	 * sees the null contentLayout, so a later tick posts nothing.
	 */
	public void release() {

		shopBannerListView.setAdapter(null);
		shopBannerAdapter.clearCache();
		
		shopButtonLayout.removeAllViews();
		contentLayout.removeAllViews();
		
		contentLayout = null;

		shopBannerListView = null;
		shopBannerAdapter = null;
		shopButtonLayout = null;

		listener = null;
	}

	//----------------------------------------------------------------------------------------------
    // Scroll Timer
    //----------------------------------------------------------------------------------------------
	public void startAutoScrolling() {

		// Creating a timer only when none exists keeps repeated calls from stacking timers.
		if (scrollTimer == null) {
			scrollTimer = new Timer();
			
			// if there is other schedule that had not been canceled, then cancel it.
			if (scrollerSchedule != null) {
				scrollerSchedule.cancel();
				scrollerSchedule = null;
			}
			scrollerSchedule = new ScrollTask();
			
			/*
			 * The banner is moved every 40 milliseconds.
			 * If we want to move faster, change the value of scrollDelay as smaller one.
			 * If we want to move slower, change the value of scrollDelay as bigger one.
			 */
			int scrollDelay = 40;
			// The first run comes after 40 ms and then every 40 ms, which is about 25 moves per
			// second.
			scrollTimer.schedule(scrollerSchedule, scrollDelay, scrollDelay);
		}
	}
	
	public void stopAutoScrolling() {

		if (scrollTimer != null) {
			// A cancelled Timer cannot schedule again, so it is nulled to let startAutoScrolling
			// create a new one.
			scrollTimer.cancel();
			scrollTimer = null;
		}
		if (scrollerSchedule != null) {
			scrollerSchedule.cancel();
			scrollerSchedule = null;
		}
	}
	
	/**
	 * This runs on the Timer's background thread. Views must be changed on the UI thread, so the
	 * move is posted through a view.
	 */
	class ScrollTask extends TimerTask {
		class ScrollRunnable implements Runnable {

			@Override
			public void run() {
				moveScrollView();
			}
		}
		@Override
		public void run() {
			// contentLayout is null after release(), so check null case
			if (contentLayout != null) {
				ViewParent subViewParentforRun = contentLayout.getParent(); 
				// When the layout is detached its parent is null, so there is no view to post to
				// and that tick is skipped.
				if (subViewParentforRun != null && subViewParentforRun instanceof View) {
					View subViewforRun = (View) subViewParentforRun;
					subViewforRun.post(new ScrollRunnable());
				} 
			}
		}
	}
}
