/*
 * Builds and drives a pop-up menu of save-quality rows on the edit screen. The constructor
 * inflates one row per quality into save_size_layout, leaving out HIGH when Common.MAX_MEMORY is
 * below 256, and attaches one touch listener to the whole layout. toggleSaveSizeLayout slides the
 * menu in or out, relabels the rows with pixel sizes and disables layout, slot and deco
 * interaction while the menu is open. When the appear animation ends, each row's screen rectangle
 * is recorded for the touch listener to hit-test. A release over a row, once storage-write
 * permission is granted or obtained, passes the matching quality to the delegate;
 * Common.isAnimationWorking, set by the animation listeners, makes touches be ignored while an
 * animation runs.
 */
package com.privodex.Moldiv.edit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.others.Common;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.Size;
import com.privodex.Util.animation.AnimationCreator;
import com.privodex.lib.others.JBFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

public class SaveMenuController {
	
	/* ------------------------------------------------------- */
	/* STATIC CONSTANTS AND ENUMS
	/* ------------------------------------------------------- */
	
	enum SAVE_SIZE_ITEM { LOW, MEDIUM, HIGH }
	
	
	/* ------------------------------------------------------- */
	/* MEMBER VARIABLES
	/* ------------------------------------------------------- */
	
	private Context context = null;
	/**
	 * Supplies the layout and view size for the pixel sizes, and has its interaction switched off
	 * while the menu is open.
	 */
	private LayoutViewController controller = null;
	/**
	 * Stays null until setDelegate is called; without it a selection is dropped silently.
	 */
	private SaveMenuDelegate delegate = null;
	
	/* ------------------------------------------------------- */
	/* SAVE SIZE ITEM LAYOUT
	/* ------------------------------------------------------- */
	
	private LinearLayout save_size_layout = null;
	/**
	 * Maps each item to its row's first child, the label; HIGH has no entry on low-memory devices,
	 * so lookups must allow null.
	 */
	HashMap<SAVE_SIZE_ITEM, TextView> saveSizeTextViews = new HashMap<>();

	/**
	 * Attached to the container rather than to each row, so rows are found by comparing the touch
	 * point with save_size_item_rect.
	 */
	private View.OnTouchListener save_size_item_listener = new SaveSizeTouchListener();
	/**
	 * Screen rectangles in the same order as the container's children, so index i here is child i.
	 * Filled only while empty, on the first appear animation end, so touches before the first open
	 * match no row.
	 */
	private ArrayList<Rect> save_size_item_rect = new ArrayList<Rect>();

	public interface SaveMenuDelegate {
		public void onSaveSizeButtonUp(LayoutSaveImageCreator.SaveQuality saveQuality);
	}
	
	/**
	 * The context must be an EditActivity, since it is cast to one for view lookup.
	 */
	public SaveMenuController(Context context, LayoutViewController controller) {
		this.context = context;
		this.controller = controller;
		
		addSaveSizeItemLayout((EditActivity)context);
	}

	private void addSaveSizeItemLayout(Activity act) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		save_size_layout = (LinearLayout) act.findViewById(R.id.save_size_layout);
		
		SAVE_SIZE_ITEM[] saveSizeItems = SAVE_SIZE_ITEM.values();
		for (int i = 0; i < saveSizeItems.length; i++) {
			if (Common.MAX_MEMORY < 256) {
				SAVE_SIZE_ITEM item = SAVE_SIZE_ITEM.HIGH;
				// high quality is skipped on low-memory devices
				if (saveSizeItems[i] == item) continue;
			}
			// Inflates against the container to get its layout params but without attaching, then
			// adds the row explicitly.
			LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(R.layout.save_size_item_edit, save_size_layout, false);
			// The tag carries the item so the touch listener can read it back from the child it
			// hits.
			itemLayout.setTag(saveSizeItems[i]);
			saveSizeTextViews.put(saveSizeItems[i], (TextView) itemLayout.getChildAt(0));
			save_size_layout.addView(itemLayout);
		}
		
		// runs once after the first layout pass
		ViewTreeObserver vto = save_size_layout.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() {
		        // Removes itself on its first call, so the body runs after the first layout pass
		        // only.
		        OSVersionException.removeOnGlobalLayoutListener(save_size_layout, this);
		        
		        for (int i = 0; i < save_size_layout.getChildCount(); i++) {
		        	save_size_layout.getChildAt(i);
		        }
		    } 
		});
		
		save_size_layout.setOnTouchListener(save_size_item_listener);
	}
	
	/**
	 * getGlobalVisibleRect gives screen coordinates, matching getRawX/getRawY in the touch
	 * listener; this must run after the rows are visible and laid out, which is why the appear
	 * animation's end calls it.
	 */
	private void addSaveSizeItemRectList() {
		if (save_size_item_rect.isEmpty()) {
			for (int i = 0; i < save_size_layout.getChildCount(); i++) {
				Rect rect = new Rect();
				save_size_layout.getChildAt(i).getGlobalVisibleRect(rect);
				save_size_item_rect.add(rect);
			}
		}
	}
	
	/**
	 * Scans every installed application and returns true if any package name equals the argument,
	 * false for an empty list.
	 */
	private boolean isInstalledApp(String packageName){
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        boolean isInstalled = false;
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)){
            	isInstalled = true;
            }
        }
        
        return isInstalled;
    }
	
	/**
	 * v is the container and index a child index; after the save action, the row's label loses its
	 * pressed look.
	 */
	private void onGrantedReadPermission(View v, SAVE_SIZE_ITEM itemType, int index) {
		// save media
		SAVE_SIZE_ITEM save_size_item = itemType;
		
		saveSizeItemAction(save_size_item);
		
		((LinearLayout)((LinearLayout)v).getChildAt(index)).getChildAt(0).setPressed(false);
	}
	
	private void saveSizeItemAction(SAVE_SIZE_ITEM item) {
		LayoutSaveImageCreator.SaveQuality saveQuality = LayoutSaveImageCreator.SaveQuality.High;

		// HIGH maps to High, LOW to Low, and anything else (MEDIUM) to Medium.
		saveQuality = item == SAVE_SIZE_ITEM.HIGH ?
				LayoutSaveImageCreator.SaveQuality.High :
				item == SAVE_SIZE_ITEM.LOW ?
						LayoutSaveImageCreator.SaveQuality.Low :
						LayoutSaveImageCreator.SaveQuality.Medium;

		// Without a delegate nothing is saved.
		if (delegate != null) {
			delegate.onSaveSizeButtonUp(saveQuality);
		}
	}
	
	public boolean isSaveSizeShown() {
		// isShown is also false when an ancestor is hidden, not only when this layout is.
		return save_size_layout.isShown();
	}
	
	/**
	 * Restores interaction and hides the menu at once, without the disappear animation or
	 * touch-block handling.
	 */
	public void prepareSave() {
		// set interactionEnabled
		controller.setViewInteractionEnabled(true);
		SlotManager.sharedInstance().setSlotInteractionEnabled(true);
		DecoLayout.setInteractionEnabled(true);

		save_size_layout.setVisibility(View.INVISIBLE);
	}
	
	public void refreshSaveSizeItems() {
		SAVE_SIZE_ITEM[] saveSizeItems = SAVE_SIZE_ITEM.values();
		
		// Each size comes from the current layout and view size, so labels stay current only if
		// this runs before the menu is shown.
		Size highSize = LayoutSaveImageCreator.saveImageSizeFor(controller.layout, LayoutSaveImageCreator.SaveQuality.High, controller.getViewSizeForSave());
		Size mediumSize = LayoutSaveImageCreator.saveImageSizeFor(controller.layout, LayoutSaveImageCreator.SaveQuality.Medium, controller.getViewSizeForSave());
		Size lowSize = LayoutSaveImageCreator.saveImageSizeFor(controller.layout, LayoutSaveImageCreator.SaveQuality.Low, controller.getViewSizeForSave());
		for (int i = 0; i < saveSizeItems.length; i++) {
			// high quality is skipped on low-memory devices
			if (Common.MAX_MEMORY < 256 && saveSizeItems[i] == SAVE_SIZE_ITEM.HIGH) {
				continue;
			}

			TextView tv = saveSizeTextViews.get(saveSizeItems[i]);
			
			if (tv != null) {
				// hd (width x height)
				if (saveSizeItems[i] == SAVE_SIZE_ITEM.HIGH) {
					// The label is upper-cased whole, dimensions included: for 1200 by 900 the
					// text ends in "(1200X900) ".
					tv.setText((context.getString(R.string.save_quality_high) + " (" + highSize.width + "x" + highSize.height + ") ").toUpperCase());
				}
				else if (saveSizeItems[i] == SAVE_SIZE_ITEM.LOW) {
					tv.setText((context.getString(R.string.save_quality_low) + " (" + lowSize.width + "x" + lowSize.height + ") ").toUpperCase());
				}
				else {
					// On low-memory devices the HIGH row is absent, and the MEDIUM row shows the
					// high-quality string with the medium dimensions.
					if (Common.MAX_MEMORY < 256) {
						tv.setText((context.getString(R.string.save_quality_high) + " (" + mediumSize.width + "x" + mediumSize.height + ") ").toUpperCase());
					}
					else {
						tv.setText((context.getString(R.string.save_quality_medium) + " (" + mediumSize.width + "x" + mediumSize.height + ") ").toUpperCase());
					}
				}
			}
		}
	}
	
	/* ------------------------------------------------------- */
	/* TOGGLE SAVE SIZE
	/* ------------------------------------------------------- */
	
	public void setDelegate(SaveMenuDelegate delegate) {
		this.delegate = delegate;
	}
	
	public void toggleSaveSizeLayout(boolean shouldOpen) {
		// Does nothing when the menu is already in the requested state, so repeated calls don't
		// restart animations.
		if (save_size_layout.isShown() != shouldOpen) {
			controller.setViewInteractionEnabled(!shouldOpen);
			SlotManager.sharedInstance().setSlotInteractionEnabled(!shouldOpen);
			DecoLayout.setInteractionEnabled(!shouldOpen);

			// In Frame mode the adjust/reset and shuffle buttons are hidden while the menu is open
			// and shown again on close.
			if (EditActivity.current_main_page == EditActivity.EditMode.Frame) {
				EditActivity.subviewController.setAdjustResetButtonHidden(shouldOpen, true);
				EditActivity.subviewController.setShuffleButtonHidden(shouldOpen, true);
			}

			if (shouldOpen) {
				// Labels are refreshed before the menu becomes visible, so it never shows stale
				// sizes.
				refreshSaveSizeItems();
				save_size_layout.setVisibility(View.VISIBLE);
				save_size_layout.startAnimation(AnimationCreator.createAppearFromBottomAnimation(450L, new AppearAnimationListener()));

				if (EditActivity.globalAccess != null) {
					// Touch is blocked on both open and close; each animation listener lifts the
					// block when its animation ends.
					EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
				}
			}
			else {
				// The view is made invisible right after the animation starts, so it stays hidden
				// once the animation finishes.
				save_size_layout.startAnimation(AnimationCreator.createDisappearToBottomAnimation(450L, new DisappearAnimationListener()));
				save_size_layout.setVisibility(View.INVISIBLE);
								
				if (EditActivity.globalAccess != null) {
					EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
				}
			}
		}
	}
	
	
	/* ------------------------------------------------------- */
	/* SAVE SIZE TOUCH EVENT LISTENER
	/* ------------------------------------------------------- */
	
	class SaveSizeTouchListener implements View.OnTouchListener {
		/**
		 * Returns true for every event it handles, so the container keeps receiving the gesture
		 * through to ACTION_UP. Each move redraws the pressed state, but only a release over a row
		 * triggers a save.
		 */
		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			
			// While an animation runs, touches are ignored and not consumed.
			if (Common.isAnimationWorking) {
				return false;
			}
			
			int x = (int)event.getRawX(), y = (int)event.getRawY();
			
			// Only meaningful when itemType is set; if rectangles overlap, the last match wins.
			int recentIndex = 0;
			
			// touched item
			SAVE_SIZE_ITEM itemType = null;
			for (int i = 0; i < save_size_item_rect.size(); i++) {
				if (save_size_item_rect.get(i).contains(x, y)) {
					((LinearLayout)((LinearLayout)v).getChildAt(i)).getChildAt(0).setPressed(true);
					itemType = (SAVE_SIZE_ITEM)((LinearLayout)v).getChildAt(i).getTag();
					
					recentIndex = i;
				}
				else {
					((LinearLayout)v).getChildAt(i).setPressed(false);
				}
			}
			
			// if touched
			if (event.getAction() == MotionEvent.ACTION_UP && itemType != null) {
				// With permission granted the save runs at once; any exception it throws is
				// swallowed.
				if (JBFeature.isGrantedPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					try {
						onGrantedReadPermission(v, itemType, recentIndex);

					} catch (Exception e) {

					}
				}
				else {
					// Copies held in finals for the asynchronous permission callback.
					final SAVE_SIZE_ITEM targetTag = itemType;
					final int targetPosition = recentIndex;

					// The callback is registered before performRequestPermissions, and it saves
					// only if the write permission in the result was granted.
					JBFeature.cacheRequestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {
						@Override
						public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
							for (int i=0; i<permissions.length; i++) {
								if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
										onGrantedReadPermission(v, targetTag, targetPosition);
									}
								}
							}
						}
					});

					JBFeature.performRequestPermissions();
				}
			}
			
			// consume touch
			return true;
		}
	}
	
	
	/* ------------------------------------------------------- */
	/* ANIMATION LISTENER
	/* ------------------------------------------------------- */
	
	/**
	 * APPEAR ANIMATION
	 */
	
	class AppearAnimationListener implements Animation.AnimationListener 
	{
	    /**
	     * Records the row rectangles now that the menu is laid out on screen, then clears the
	     * animation flag and lifts the touch block.
	     */
	    @Override
	    public void onAnimationEnd(Animation animation)  
	    {
			addSaveSizeItemRectList();
			
			// return default value
			Common.isAnimationWorking = false;

			if (EditActivity.globalAccess != null) {
				EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
			}
	    }
	    @Override
	    public void onAnimationRepeat(Animation animation) 
	    {
	    }
	    @Override
	    public void onAnimationStart(Animation animation) 
	    {
			// Makes touches on the menu be ignored until the animation ends.
			Common.isAnimationWorking = true;
	    }
	}
	
	/**
	 * DISAPPEAR ANIMATION
	 */
	
	class DisappearAnimationListener implements Animation.AnimationListener 
	{
	    /**
	     * Mirrors the appear end but leaves the row rectangles as they are.
	     */
	    @Override
	    public void onAnimationEnd(Animation animation)  
	    {
	    	
	    	// return default value
			Common.isAnimationWorking = false;

			if (EditActivity.globalAccess != null) {
				EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
			}
	    }
	    @Override
	    public void onAnimationRepeat(Animation animation) 
	    {
	    }
	    @Override
	    public void onAnimationStart(Animation animation) 
	    {
	    	Common.isAnimationWorking = true;
	    }
	}
}
