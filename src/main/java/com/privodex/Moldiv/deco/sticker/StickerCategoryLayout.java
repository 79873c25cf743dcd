/*
 * Builds the sticker panel in code: a cancel button at the top right, the category row along the
 * bottom and the sticker grid filling the space between them. Only one panel lives at a time:
 * newSharedCategoryLayout releases the previous panel before it makes a new one. The static
 * selectedCategory survives that swap, so a new panel opens on the last category. A category tap
 * rebuilds the grid through showCategory. A sticker tap either opens the shop, when the category
 * is locked, or goes to the delegate. The shop can be shown only once until its close callback
 * clears shopView.
 */
package com.privodex.Moldiv.deco.sticker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.MoldivInfo;
import com.privodex.Moldiv.deco.sticker.adapter.StickerCategoryAdapter;
import com.privodex.Moldiv.deco.sticker.adapter.StickerItemAdapter;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBResource;

import java.util.HashMap;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * The sticker panel of the edit screen: a grid of the selected category's stickers over a row of
 * category icons (StickerObject.stickerCategoryList). A tap on a sticker reports the category and
 * item to the delegate; a premium category stays locked until the sticker pack is owned, and a
 * tap there opens the shop instead.
 */
public class StickerCategoryLayout extends RelativeLayout implements ShopView.OnListener {

    /**
     * categoryIndex is the category position in StickerObject.stickerCategoryList and index is the
     * sticker within it. The cancel callback fires from the top button.
     */
    public interface StickerCategoryDelegate {
        void stickerCategoryItemClickListener(int categoryIndex, int index);

        void stickerCategoryCancelListener();
    }

    // The category shown first the next time the panel opens.
    public static int selectedCategory = 0;

    /**
     * Holds the panel made by newSharedCategoryLayout; releaseSharedCategoryLayout releases it and
     * sets it to null.
     */
    private static StickerCategoryLayout sharedCategoryLayout;

    private StickerCategoryDelegate delegate;

    private HorizontalListView categoryListView;
    private StickerCategoryAdapter categoryAdapter;

    private GridView itemGridView;
    private StickerItemAdapter itemAdapter;

    /**
     * Non-null from presentStickerShop until the shop's dismissal finishes, and it blocks a second
     * presentation in that time.
     */
    private ShopView shopView;

    // Set when the panel was opened on the way back to the filter menu.
    private boolean returnToFilterController = false;

    public static StickerCategoryLayout newSharedCategoryLayout(Context context) {
        // The old panel is released first, so its adapters are detached, the sticker memory cache
        // is freed and its delegate no longer gets clicks.
        releaseSharedCategoryLayout();
        sharedCategoryLayout = new StickerCategoryLayout(context);
        return sharedCategoryLayout;
    }

    public static void releaseSharedCategoryLayout() {
        if (sharedCategoryLayout != null) {
            sharedCategoryLayout.release();
            sharedCategoryLayout = null;
        }
    }

    public StickerCategoryLayout(Context context) {
        super(context);

        // Clamps the remembered category. If the list is missing, or now holds fewer entries
        // (index 7 with 5 categories), the panel falls back to category 0.
        if (StickerObject.stickerCategoryList == null
                || selectedCategory >= StickerObject.stickerCategoryList.size()) {
            selectedCategory = 0;
        }

        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Alpha 235 of 255, so the panel is nearly opaque.
        setBackgroundColor(Color.argb(235, 30, 30, 30));
        // A clickable panel consumes touches on its empty parts, so they do not reach the views
        // below it.
        setClickable(true);
        // Hidden until toggleLayoutState(…, true) shows it.
        setVisibility(View.INVISIBLE);

        int categoryItemSize = (int) JBResource.getDimension("sticker_category_item_size");
        int categorySpacing = (int) JBResource.getDimension("sticker_category_item_spacing");

        // Cancel
        TextView cancelButton = new TextView(context);
        // The ids of the cancel button and the category row are needed by the grid's BELOW and
        // ABOVE rules further down.
        cancelButton.setId(R.id.sticker_category_cancel);
        cancelButton.setText(R.string.jb_m_cancel);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setPadding(categorySpacing * 2, categorySpacing, categorySpacing * 2, categorySpacing);
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelButton.setLayoutParams(cancelParams);
        cancelButton.setOnClickListener(new CancelClickListener());
        addView(cancelButton);

        // Category icons
        categoryAdapter = new StickerCategoryAdapter(context);
        categoryListView = new HorizontalListView(context);
        categoryListView.setId(R.id.sticker_category_list);
        // The row height is one icon size plus one spacing.
        RelativeLayout.LayoutParams categoryParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, categoryItemSize + categorySpacing);
        categoryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        categoryListView.setLayoutParams(categoryParams);
        categoryListView.setBackgroundColor(Color.rgb(20, 20, 20));
        categoryListView.setAlign(HorizontalListView.LIST_ALIGN.CENTER_SELF);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new CategoryClickListener());
        addView(categoryListView);

        // Sticker grid
        itemGridView = new GridView(context);
        itemGridView.setId(R.id.sticker_item_grid);
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Together with the ABOVE rule, this fits the grid between the cancel button and the
        // category row.
        gridParams.addRule(RelativeLayout.BELOW, R.id.sticker_category_cancel);
        gridParams.addRule(RelativeLayout.ABOVE, R.id.sticker_category_list);
        itemGridView.setLayoutParams(gridParams);
        itemGridView.setGravity(Gravity.CENTER);
        // Columns keep the set width instead of stretching; showCategory sets the column count for
        // each category.
        itemGridView.setStretchMode(GridView.NO_STRETCH);
        itemGridView.setColumnWidth((int) JBResource.getDimension("sticker_grid_item_size"));
        itemGridView.setHorizontalSpacing((int) JBResource.getDimension("sticker_grid_item_horizontal_spacing"));
        itemGridView.setVerticalSpacing((int) JBResource.getDimension("sticker_grid_item_vertical_spacing"));
        itemGridView.setOnItemClickListener(new ItemClickListener());
        addView(itemGridView);

        // With an empty or missing category list, showCategory returns at once and the grid gets
        // no adapter.
        showCategory(selectedCategory);
    }

    public void setOnStickerCategoryDelegate(StickerCategoryDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows or hides the panel; hidden it stays INVISIBLE so isShown() turns false.
     */
    public void toggleLayoutState(boolean animated, boolean show) {
        clearAnimation();
        if (show) {
            setVisibility(View.VISIBLE);
            if (animated) {
                // The fade runs from transparent to opaque over 200 ms; hiding is immediate and
                // has no fade.
                setAlpha(0f);
                animate().alpha(1f).setDuration(200).start();
            } else {
                setAlpha(1f);
            }
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    public ShopView getShopView() {
        return shopView;
    }

    public boolean isReturnToFilterController() {
        return returnToFilterController;
    }

    /**
     * True when the category is premium (and not free) and the sticker pack is not owned.
     */
    private boolean isLockedCategory(int categoryIndex) {
        // All three conditions must hold, so a free category, or an owned sticker pack, is never
        // locked.
        return StickerObject.isPremiumSticker(categoryIndex)
                && !StickerObject.isFreeSticker(categoryIndex)
                && !JBCInAppService.getOwnedInApp(MoldivInfo.IAB_STICKER_KEY);
    }

    private void showCategory(int categoryIndex) {
        // With no categories, neither selectedCategory nor the grid changes.
        if (StickerObject.stickerCategoryList == null || StickerObject.stickerCategoryList.isEmpty()) {
            return;
        }

        selectedCategory = categoryIndex;

        // The old adapter is dismissed before it is replaced.
        if (itemAdapter != null) {
            itemAdapter.dismiss();
        }

        // The deco line category is matched by id, ignoring case, and gets 3 columns; every other
        // category gets 4. The adapter also gets the count, so its cells match the grid.
        boolean isDecoLine = StickerObject.getStickerCategoryId(categoryIndex).equalsIgnoreCase("STICKER.DECOLINE");
        int columnCount = isDecoLine ? 3 : 4;

        itemGridView.setNumColumns(columnCount);
        itemAdapter = new StickerItemAdapter(getContext(), categoryIndex, columnCount);
        itemGridView.setAdapter(itemAdapter);

        // Rebinds the category row after selectedCategory has changed.
        categoryAdapter.notifyDataSetChanged();
    }

    private void presentStickerShop() {
        if (shopView != null) {
            return;
        }

        // The options tell the shop where it was opened from and which in-app key to offer.
        HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", "Stickers");
        options.put("targetInAppKey", MoldivInfo.IAB_STICKER_KEY);

        // The shop is presented on this panel, and its purchase and close events come back through
        // the ShopView.OnListener methods below.
        shopView = ShopView.presentInAppShopView(this, options, null, null);
        shopView.setOnListener(this);
    }

    @Override
    public void onInAppShopViewPurchased(View view, String[] inAppKeys) {
        // Only the category row is rebound. isLockedCategory reads ownership again on every tap,
        // so no other state needs resetting.
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInAppShopViewClosed(View view) {
        // shopView is cleared only in the dismissal's completion runnable; until then
        // presentStickerShop ignores further taps on locked stickers.
        ShopView.dismissInAppShopView((ShopView) view, null, new Runnable() {
            @Override
            public void run() {
                shopView = null;
            }
        });
    }

    /**
     * release also empties the static StickerItemAdapter memory cache and drops the delegate, so
     * later taps on this panel report nothing.
     */
    private void release() {
        if (itemAdapter != null) {
            itemAdapter.dismiss();
        }
        itemGridView.setAdapter(null);
        categoryListView.setAdapter(null);
        StickerItemAdapter.releaseMemCache();
        delegate = null;
    }

    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (delegate != null) {
                delegate.stickerCategoryCancelListener();
            }
        }
    }

    class CategoryClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap on the category already shown does not rebuild the grid.
            if (position != selectedCategory) {
                showCategory(position);
            }
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In every other category, the grid position is the sticker index.
            int index = position;

            // Deco line cells carry the item index as their tag; -1 marks an empty cell.
            if (itemAdapter.isDecoLineCategory()) {
                if (!(view.getTag() instanceof Integer) || (Integer) view.getTag() < 0) {
                    return;
                }
                index = (Integer) view.getTag();
            }

            // A locked category still shows its stickers, but every tap on one opens the shop
            // instead of reporting it.
            if (isLockedCategory(selectedCategory)) {
                presentStickerShop();
                return;
            }

            // The delegate is null after release or before setOnStickerCategoryDelegate, and then
            // the tap is dropped.
            if (delegate != null) {
                delegate.stickerCategoryItemClickListener(selectedCategory, index);
            }
        }
    }
}
