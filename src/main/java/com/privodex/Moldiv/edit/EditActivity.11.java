package com.privodex.Moldiv.edit;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.social.ui.JBSocialViewManager;
import java.util.List;

public class EditActivity extends JBCActivity 
		implements	FilterThemeLayout.EventListener, 
		DecoLayoutDelegate,
		StampLayout.UpgradeStampDelegate,
		SpoidIndicatorDelegate,
		BottomMenuController.BottomMenuControllerDelegate,
		EditArea,
		SaveMenuController.SaveMenuDelegate,
		SubviewController.OnSubButtonClickListener, 
		EmptyViewDelegate, 
		TextInfoDelegate, 
		LayoutViewController.LayoutViewControllerDelegate,
		WrapView.WrapViewEventDelegate,
		SlotManager.SlotManagerDelegate,
		ShopView.OnListener,
		JBCAbstractInAppView.OnInAppViewListener,
		JBSocialViewManager.OnEventListener {
	
	public enum DetailEditMode {
		None,
		Filter,
		Rotate,
	}
	
	public LayoutViewController controller;
	private SaveMenuController saveMenuController;
	public BottomMenuController bottomMenuController;
	
	public FilterThemeLayout filterListLayout;
	public InAppBanner inAppBanner;
	public boolean inAppBannerHidden;
	public RelativeLayout filterListWrapperLayout;
	
	class HideInAppBannerRunnable implements Runnable {
		@Override
		public void run() {
			inAppBannerHidden = true;
			// INVISIBLE keeps the banner's layout space, so views around it do not move.
			inAppBanner.setVisibility(View.INVISIBLE);
		}
	}

	/*****************************************************
	 * Touch / Click Listener
	 ******************************************************/
	class ConsumeTouchListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true takes every touch, so nothing beneath this view gets it.
			return true;
		}

	}

	class FilterApplyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger lift closes the submenu, but every event is taken so the whole
			// gesture stops here.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (bottomMenuController != null) {
					bottomMenuController.closeFilterApplySubMenu(new ShowShuffleButtonRunnable());
				}
			}
			return true;
		}

		class ShowShuffleButtonRunnable implements Runnable {

			@Override
			public void run() {
				// Runs once the filter-apply submenu has closed, bringing the shuffle button back.
				filterListLayout.showHideShuffleButton(true);
			}

		}

	}


	class FilterBannerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			createAndShowShopView("Filters", "moldiv.iap002.effect");
		}

	}



	/**
	 * filterListWrapperLayout and controller must be assigned before this runs; both are used
	 * without a null check.
	 */
	class LayoutAreaSetupRunnable implements Runnable {

		@Override
		public void run() {


			/**
			 * 각 레이아웃 별로 슬롯 영역을 설정합니다.
			 */
			try {
				setLayoutArea();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			// Create filter list view
			filterListLayout = new FilterThemeLayout(EditActivity.this, EditActivity.this);
			
			JBSize filterListSize = filterListLayout.getThemeLayoutSize();

			// Set filter list view size
			RelativeLayout.LayoutParams dynamicParams = new RelativeLayout.LayoutParams( (Integer) filterListSize.width, (Integer) filterListSize.height );
	        dynamicParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
	        dynamicParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
	        
	        filterListLayout.setLayoutParams( dynamicParams );

	        // The wrapper gets exactly the list's size so it holds the list with no extra space.
	        LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams( (Integer) filterListSize.width, (Integer) filterListSize.height );
	        filterListWrapperLayout.setLayoutParams( wrapperParams );

	        // Add to view bottom
	        filterListWrapperLayout.addView( filterListLayout );
			
			saveMenuController = new SaveMenuController(EditActivity.this, EditActivity.this.controller );
			saveMenuController.setDelegate( EditActivity.this );
			
			// Hide the empty view unless the SaveActivity extra is set to true
			if ( getIntent().hasExtra( "SaveActivity" ) == false || getIntent().getBooleanExtra( "SaveActivity", false ) == false ) {
				EditActivity.this.setToggleEmptyView( false, 0.0f, null );
			}
			
			EditActivity.this.initInAppView();
		}

	}
	
	class BannerSlideAnimatorCallback extends JBAnimator.AnimatorsCallback {

		@Override
		public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> allViewValues, List<Animator> animatorList) {
			int bannerHeight = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
			
			// A visible seek bar puts the banner's resting offset at 0; otherwise it rests one
			// seek-bar height lower, e.g. 40 for a 40 px bar.
			float startY = filterListLayout.seekBarLayout.getHeight();
			if (filterListLayout.seekBarLayout.getVisibility() == View.VISIBLE) {
				startY = 0.0f;
			}
			// The banner starts fully below the filter list, e.g. list 200 + banner 50 = 250, and
			// slides up to startY.
			float endY = filterListLayout.getHeight() +  bannerHeight;
			
			allViewValues.add( JBAnimator.getVVH( inAppBanner, JBAnimator.getTranslationYHolder(endY, startY) ) );
		}
		
	}
	
	class BannerSlideOutAnimatorsCallback extends JBAnimator.AnimatorsCallback {
		
		@Override
		public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> allViewValues, List<Animator> animatorList) {
			float startY = filterListLayout.seekBarLayout.getHeight();
			if (filterListLayout.seekBarLayout.getVisibility() == View.VISIBLE) {
				startY = 0.0f;
			}
			float endY = (float) filterListLayout.getHeight() +  InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
			
			// The same two offsets as the slide-in, reversed, so the banner slides back down out
			// of view.
			allViewValues.add( JBAnimator.getVVH( inAppBanner, JBAnimator.getTranslationYHolder(startY, endY) ) );
		}
		
	}
}
