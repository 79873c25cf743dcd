/*
 * Keeps the overlay of decoration items (text, stamps, collage pieces) that sits on top of the
 * edited image. Most of its state is static and shared by every instance: deco_list,
 * deco_item_layout, stamp_layout, stitchOffset and the interaction flag. The constructor inflates
 * the overlay. setController then attaches it to a controller's wrapView, creates the StampLayout
 * and hooks up touch handling; addDecoItems places the listed items into the item layout. cleanUp
 * releases the shared layouts, and the static cleanAllDecoItems disposes every item and deletes
 * the temporary text and stamp folders. Touch callbacks from StampLayout come back here and go on
 * to the outer delegate.
 */
package com.privodex.Moldiv.deco;

import android.content.Context;
import android.graphics.Point;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.deco.text.TextPreviousView;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.lib.others.JBDevice;

import java.io.File;
import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * Serves as StampLayout's delegate. Each item callback is passed on to the delegate given to
 * setDelegate, and does nothing while that delegate is null.
 */
public class DecoLayout implements DecoLayoutDelegate, StampLayout.ClearStampDelegate, StampLayout.UpgradeStampDelegate {

    // Tag.
    private static final String TAG = "DecoLayout";

    // DecoParentLayout.
    public static DecoParentLayout deco_item_layout;

    // DecoLayout.
    public View deco_layout;

    // StampLayout.
    public static StampLayout stamp_layout;

    // Deco item list.
    public static ArrayList<DecoControlView> deco_list = new ArrayList<DecoControlView>();

    // Deco item mode.
    public enum DecoItemMode {REMOVE, COPY, STRAIGHTEN, SCROLL}

    // View width/height.
    private int viewW, viewH;

    // On Touch listener.
    private View.OnTouchListener deco_layout_listener = new DecoTouchListener();

    // Interaction enabler.
    private static boolean isInteractionEnabled = true;

    // Delegate.
    private DecoLayoutDelegate delegate = null;

    // New added item container for sorting order.
    private ArrayList<DecoControlView> newAddedCollageItem = new ArrayList<>();

    /**
     * Receiver for stamp upgrade clicks. onClickStampUpgrade calls it without a null check, so
     * setStampUpgradeDelegate must run before any upgrade click arrives.
     */
    private StampLayout.UpgradeStampDelegate upgradeStampDelegate = null;

    // Context.
    private Context context;

    /**
     * Shared stitch scroll offset. After items are re-added, addDecoItems scrolls a stitch layout
     * to its y value.
     */
    public static Point stitchOffset = new Point();

    /**
     * Stores the context and inflates the overlay with no parent. The static item layout field is
     * set to this overlay's child, so a new instance replaces whatever an earlier one left there.
     * Attaching to a controller happens later, in setController or changeController.
     */
    public DecoLayout(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);

        // Layout setting
        JBDevice.getScreenType().isTablet();
        deco_layout = inflater.inflate(R.layout.deco_layout, null);
        deco_item_layout = (DecoParentLayout) deco_layout.findViewById(R.id.deco_item_layout);

        // Refresh the layout on the next frame.
        deco_layout.post(new LayoutRefreshRunnable());
    }

    /**
     * Image space size 파악이 되었을 경우, 해당 element setting 진행.
     *
     * @param layoutController
     */
    public void addDecoItems(LayoutViewController layoutController) {

        // 안전한 setting.
        layoutController.refreshDecoLayoutClipArea();

        // 호출 시 현재 deco 프레임 크기 갱신.
        viewW = layoutController.wrapView.getWidth();
        viewH = layoutController.wrapView.getHeight();

        // No item need refreshing? Ends here.
        if (deco_list.isEmpty()) return;

        // for collage sorting.
        boolean descending = true;

        // Each item is detached from any old parent and added again, so calling this after a
        // controller change moves the views rather than duplicating them.
        for (int i = 0; i < deco_list.size(); i++) {

            // Control view reference.
            DecoControlView control_view = deco_list.get(i);

            // Already setup deco view.
            if (control_view.isViewSet) {

                // Set position.
                control_view.setDefaultPosition(true);

                // for collage sorting.
                if (control_view.item_type == DecoControlView.COLLAGE_ITEM) {
                    // An older collage already in the list switches on the descending sort of
                    // newly added collages below.
                    descending = false;
                }

            } else {

                // Initialize params.
                control_view.setBasicSetting(viewW, viewH, true);

                // Default position change handler.
                if (control_view.item_type == DecoControlView.STAMP_ITEM) {
                    // Records the stamp as the temporary selection, then queues a message carrying
                    // its index on the stamp layout's handler to bring it to the front. The
                    // handler deals with it after this call returns.
                    stamp_layout.setSelectedTempIndex(i);

                    Message msg = Message.obtain();
                    msg.obj = i;
                    stamp_layout.selectStamp_toFront_handler.sendMessage(msg);

                } else if (control_view.item_type == DecoControlView.COLLAGE_ITEM) {
                    // New collages are collected here and sorted only after the loop, once every
                    // item has been added to the layout.
                    newAddedCollageItem.add(control_view);
                }
            }

            // addView throws IllegalStateException for a view that already has a parent, so the
            // item must be removed from its old parent first.
            ViewGroup parent = (ViewGroup) control_view.getParent();
            if (parent != null) {
                parent.removeView(control_view);
            }

            deco_item_layout.addView(control_view);

            // 실제 이동할 위치 설정 코드.
            control_view.setStampPosition();
            // Redraws the item after setStampPosition has moved it.
            control_view.invalidate();

            // Only stamps update the selected index inside the loop. As a result, after the loop
            // selected_item holds the index of the last stamp in the list.
            if (control_view.item_type == DecoControlView.TEXT_ITEM) {
                // Text items need no further setting.
            } else if (control_view.item_type == DecoControlView.STAMP_ITEM) {
                // Set selected item manually.
                stamp_layout.selected_item = i;
            } else {
                // collage control view.
                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                    ((CollageControlView) deco_list.get(i)).isCollageMode = true;
                } else {
                    ((CollageControlView) deco_list.get(i)).isCollageMode = false;
                }
            }
        }

        // Stitch type.
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
            // Only stitch layouts scroll, restoring the stored stitchOffset.y.
            layoutController.view.stitchScrollTo(stitchOffset.y, 0, null);
        }

        stamp_layout.setInactiveSubButtons();

        // Sorting new added collage items.
        if (!newAddedCollageItem.isEmpty()) {
            for (int i = 0; i < newAddedCollageItem.size(); i++) {
                // Before each sortingDESDecoItem call, the selection is set to that collage's
                // current index in deco_list.
                stamp_layout.selected_item = deco_list.indexOf(newAddedCollageItem.get(i));

                // With only new collages in the list (descending still true), no sort happens and
                // they keep the order in which they were added.
                if (descending == false) {
                    stamp_layout.sortingDESDecoItem();
                }
            }
            // Cleared so that the next call does not sort these items again.
            newAddedCollageItem.clear();
        }

        // Also reapplies the tablet full-screen sizing after the items are placed.
        setConfigurationChange();
    }

    /**
     * Moves the existing overlay to another controller's wrapView and points the current stamp
     * layout at it. It creates no StampLayout and sets no touch listener, so setController must
     * have run before.
     */
    public void changeController(LayoutViewController controller) {
        controller.wrapView.addView(deco_layout);

        // 호출 시 현재 deco 프레임 크기 갱신.
        viewW = controller.wrapView.getWidth();
        viewH = controller.wrapView.getHeight();

        stamp_layout.setController(controller);
    }

    public void changeMenuAnimation(int itemType) {
        // Does nothing while a shared animation is running.
        if (Common.isAnimationWorking) return;

        Layout.LayoutType type = LayoutManager.sharedInstance().getCurrentLayout().getType();
        boolean isStitchMode = type == Layout.LayoutType.Stitch;

        // For STAMP_ITEM, queues one bring-to-front message per stamp, in list order, each
        // carrying that stamp's index.
        for (int i = 0; i < deco_list.size(); i++) {
            if (itemType == DecoControlView.STAMP_ITEM && deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
                Message msg = Message.obtain();
                msg.obj = i;
                stamp_layout.selectStamp_toFront_handler.sendMessageDelayed(msg, 0);
            } else if (itemType == DecoControlView.TEXT_ITEM && deco_list.get(i).item_type == DecoControlView.TEXT_ITEM) {
                Message msg = Message.obtain();
                msg.obj = i;

            }
        }
    }

    /**
     * Clears the touch listener, releases the item layout's bitmap and the stamp layout, and sets
     * both static fields to null. Methods that use them need setController again, which finds the
     * item layout anew.
     */
    public void cleanUp(LayoutViewController controller) {
        deco_item_layout.setOnTouchListener(null);

        // Item Layout Cleaning.
        deco_item_layout.removeBitmap();
        deco_item_layout = null;

        // Sticker layout & item cleaning.
        stamp_layout.cleanUp();
        stamp_layout = null;
    }

    /**
     * Clear all deco items and their temporary folders.
     *
     * @param context
     */
    public static void cleanAllDecoItems(Context context) {

        // Disposes the items from last to first, then empties the list.
        for (int i = deco_list.size() - 1; i >= 0; i--) {
            deco_list.get(i).dispose();
        }
        deco_list.clear();

        // Also clears the static text history kept by TextPreviousView.
        TextPreviousView.text_value.clear();

        // Image cache 삭제.
        String temp_text_path = Constants.folderPath + Constants.textPath;
        // Deletes the cached text images, then the stamp images, under the shared folder path.
        removeFolder(context, temp_text_path);

        String temp_stamp_path = Constants.folderPath + Constants.stampPath;
        removeFolder(context, temp_stamp_path);
    }

    /**
     * Recursively deletes a folder and its contents.
     *
     * @param context
     * @param directory
     */
    private static void removeFolder(Context context, String directory) {

        // Works depth-first: files are deleted and subfolders handled recursively before the
        // folder itself, because File.delete removes only empty directories. Results of delete are
        // not checked, so a file that stays behind leaves its folder in place with no error.
        File remove_folder = new File(directory);

        if (remove_folder.exists()) {

            File[] files = remove_folder.listFiles();

            for (File file : files) {

                if (file.isDirectory()) {
                    removeFolder(context, file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
            remove_folder.delete();
        }
    }

    /**
     * Ignores the edit mode argument and returns the stamp layout's index.
     */
    public int getSelectedItemIndex(EditActivity.EditMode current_page) {
        return stamp_layout.getSelectedItemIndex();
    }

    private int getCurrentSelectedItemIndex() {
        return stamp_layout.selected_item;
    }

    // Forwards touches to the stamp layout in stamp and frame mode.
    class DecoTouchListener implements View.OnTouchListener {

        /**
         * While interaction is disabled it returns false, so the touch is not consumed here. On
         * the Stamp and Frame pages the stamp layout handles the event and decides the result. On
         * other pages the touch is consumed and nothing happens.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Ignore touches while interaction is disabled.
            if (isInteractionEnabled == false) {
                return false;
            }

            if (EditActivity.current_main_page == EditActivity.EditMode.Stamp || EditActivity.current_main_page == EditActivity.EditMode.Frame) {
                return stamp_layout.deco_item_listener(event);
            }

            return true;
        }
    }

    /**
     * The main attach path. It adds the overlay to the controller's wrapView and restores the item
     * layout after a cleanUp. It then sets the touch listener, turns on clipping and builds a new
     * StampLayout wired back to this object for touch, upgrade and clear callbacks.
     */
    public void setController(Context context, LayoutViewController controller) {
        this.context = context;

        controller.wrapView.addView(deco_layout);

        // After a cleanUp has nulled the shared item layout, this overlay's own one is taken again.
        if (deco_item_layout == null) {
            deco_item_layout = (DecoParentLayout) deco_layout.findViewById(R.id.deco_item_layout);
        }

        // On Touch Event Setting.
        if (deco_item_layout != null) {
            deco_item_layout.setOnTouchListener(deco_layout_listener);
        }

        // Runs after the null recovery above, so here the field holds this overlay's own item
        // layout or the one left by an earlier instance.
        deco_item_layout.toggleClippingFlag(true);

        // 호출 시 현재 deco 프레임 크기 갱신.
        viewW = controller.wrapView.getWidth();
        viewH = controller.wrapView.getHeight();

        // stamp_layout.
        stamp_layout = new StampLayout(context, deco_item_layout, controller);

        // Delegate connection for touch.
        stamp_layout.setDelegate(this);
        // Upgrade clicks from the stamp layout pass through onClickStampUpgrade to
        // upgradeStampDelegate.
        stamp_layout.setStampUpgradeDelegate(this);
        stamp_layout.setClearStampDelegate(this);
    }

    public void setStampUpgradeDelegate(StampLayout.UpgradeStampDelegate delegate) {
        this.upgradeStampDelegate = delegate;
    }


    @Override
    public void onDecoItemTouchBegin(int position) {
        if (delegate != null) {
            delegate.onDecoItemTouchBegin(position);
        }
    }

    @Override
    public void onDecoItemTouchEnd(int position) {
        if (delegate != null) {
            delegate.onDecoItemTouchEnd(position);
        }
    }

    /**
     * A long press starts the push animation from the selected item.
     */
    public void onLongPress() {
        pushCollageItem();
    }

    @Override
    public void onCollageDoubleTap(int position) {
        if (delegate != null) {
            delegate.onCollageDoubleTap(position);
        }
    }

    /**
     * With no delegate it returns false, so no position counts as a remove position.
     */
    @Override
    public boolean isRemovePosition(int position) {
        if (delegate != null) {
            return delegate.isRemovePosition(position);
        }
        return false;
    }

    public void pushCollageItem() {
        // animation starts from selected item.
        stamp_layout.startPushAction(getCurrentSelectedItemIndex());
    }

    @Override
    public void onDecoItemDragging(DecoControlView decoItem, Point touchPoint, int w, int h) {
        if (delegate != null) {
            delegate.onDecoItemDragging(decoItem, touchPoint, w, h);
        }
    }


    public void setDelegate(DecoLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Posted from the constructor, so the overlay remeasures and redraws once it is in a view
     * tree.
     */
    class LayoutRefreshRunnable implements Runnable {
        @Override
        public void run() {
            deco_layout.requestLayout();
            deco_layout.invalidate();
        }
    }

    // making the view toward one point.
    public void stitchScrollToLast(float ly, float baseline) {

        for (int i = 0; i < deco_list.size(); i++) {
            DecoControlView decoControlView = deco_list.get(i);

            if (decoControlView.item_type == DecoControlView.COLLAGE_ITEM) {
                continue;
            } else if (decoControlView.item_type == DecoControlView.STAMP_ITEM) {
                // The stamp y is truncated to whole pixels. An item below baseline is placed (ly -
                // y) above the baseline: with baseline 800, ly 1000 and y 900, the new y is 800 -
                // 100 = 700. A result above clipRect.top snaps to the clip's vertical center, and
                // the x position is kept.
                float dy = (int) decoControlView.getStampY();
                if (dy > baseline) {
                    dy = baseline - (ly - dy);
                    if (dy < DecoParentLayout.clipRect.top) {
                        dy = DecoParentLayout.clipRect.centerY();
                    }
                    decoControlView.setStampXY(decoControlView.getStampX(), dy);
                }
            } else {
                // Text and any other non-collage items follow the same rule as stamps.
                float dy = (int) decoControlView.getStampY();
                if (dy > baseline) {
                    dy = baseline - (ly - dy);
                    if (dy < DecoParentLayout.clipRect.top) {
                        dy = DecoParentLayout.clipRect.centerY();
                    }
                    decoControlView.setStampXY(decoControlView.getStampX(), dy);
                }
            }
        }
    }

    public void setOffStampShop() {
    }

    public void onClearText() {
        stamp_layout.updateSelectedItemIndex(true);
    }

    @Override
    public void onClearStamp() {
    }

    /**
     * The flag is static, so one switch covers every instance's touch listener.
     */
    public static void setInteractionEnabled(boolean isInteractionEnabled) {
        DecoLayout.isInteractionEnabled = isInteractionEnabled;
    }

    public static boolean isInteractionEnabled() {
        return DecoLayout.isInteractionEnabled;
    }


    public boolean isShownStampShop() {

        return false;
    }

    public boolean isShownTextSubMenu() {

        return false;
    }

    @Override
    public void onClickStampUpgrade() {
        upgradeStampDelegate.onClickStampUpgrade();
    }

    /**
     * Static so that an item can be removed without an instance, and the null checks let it run
     * after cleanUp. It detaches the view, drops it from the list and disposes it, then asks the
     * stamp layout to update its selected index against the shorter list.
     */
    public static void removeDecoItem(DecoControlView decoControlView) {

        // remove it from [[deco_item_layout]].
        if (deco_item_layout != null) {
            deco_item_layout.removeView(decoControlView);
        }

        // remove it from [[deco_list]].
        deco_list.remove(decoControlView);

        // release the memory
        decoControlView.dispose();

        // update the deco list.
        if (stamp_layout != null) {
            stamp_layout.updateSelectedItemIndex(true);
        }
    }

    /**
     * Acts only on tablets. The overlay, the item layout and every item get one shared
     * LayoutParams sized to the full display, then the stamp layout and each item run their own
     * setConfigurationChange. On other devices nothing changes.
     */
    public void setConfigurationChange() {
        if (JBDevice.getScreenType().isTablet()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);

            deco_layout.setLayoutParams(params);
            deco_item_layout.setLayoutParams(params);
            stamp_layout.setConfigurationChange();

            for (int i = 0; i < deco_list.size(); i++) {
                DecoControlView decoControlView = deco_list.get(i);
                decoControlView.setLayoutParams(params);
                decoControlView.setConfigurationChange();
            }
        }
    }

    /**
     * Sets the item layout's clipping flag once for each item and redraws each item. With an empty
     * list the flag is not touched.
     */
    private void setDecoItemsClippingToggle(boolean flag) {

        for (int i = 0; i < deco_list.size(); i++) {
            deco_item_layout.toggleClippingFlag(flag);
            deco_list.get(i).invalidate();
        }
    }

}
