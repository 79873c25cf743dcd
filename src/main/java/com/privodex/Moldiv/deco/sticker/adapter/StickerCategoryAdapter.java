/*
 * Supplies one square icon cell per sticker category from the static
 * StickerObject.stickerCategoryList and marks the cell whose index equals
 * StickerCategoryLayout.selectedCategory. Cells are recycled: getView reuses any
 * StickerCategoryIconLayout passed back in, so it sets the icon, border visibility, alpha and
 * padding on every bind. Sizes come from named dimension resources read once in the constructor.
 */
package com.privodex.Moldiv.deco.sticker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.deco.sticker.StickerBorderView;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.sticker.StickerObject;
import com.privodex.Util.old.Utils;
import com.privodex.lib.others.JBResource;

public class StickerCategoryAdapter extends BaseAdapter {

    private final String TAG = "StickerAdapter";

    private Context context;
    private int itemSize, spacing;

    /**
     * Icon opacity is full when unselected and half when its category is selected, with the border
     * view shown over it.
     */
    private final float defaultAlpha = 1f;
    private final float selectedAlpha = .5f;

    public StickerCategoryAdapter(Context context) {

        this.context = context;

        // Both dimensions are truncated to whole pixels; getView also halves spacing for the top
        // padding.
        this.itemSize = (int) JBResource.getDimension("sticker_category_item_size");
        this.spacing = (int) JBResource.getDimension("sticker_category_item_spacing");

    }

    @Override
    public int getCount() {
        // Returns zero when the static list is null or empty, so getView only runs with indexes
        // into a non-empty list.
        return (StickerObject.stickerCategoryList != null && StickerObject.stickerCategoryList.isEmpty() == false) ? StickerObject.stickerCategoryList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StickerCategoryIconLayout iconLayout;

        if (convertView == null) {

            iconLayout = new StickerCategoryIconLayout(context);

        } else {

            iconLayout = (StickerCategoryIconLayout) convertView;
        }

        // The small icon name is resolved to a drawable id on every bind rather than stored, so a
        // recycled cell always shows the icon of its new position.
        int iconId = Utils.getResourceIdFromFileName(context, StickerObject.stickerCategoryList.get(position).getSmallIconName(), "drawable");
        iconLayout.icon.setImageResource(iconId);

        // Both branches set visibility and alpha, because a recycled cell may still carry the
        // previous selection state.
        if (StickerCategoryLayout.selectedCategory == position) {

            iconLayout.selectedIcon.setVisibility(View.VISIBLE);
            iconLayout.icon.setAlpha(selectedAlpha);

        } else {

            iconLayout.selectedIcon.setVisibility(View.INVISIBLE);
            iconLayout.icon.setAlpha(defaultAlpha);
        }

        // Only the last cell gets right padding, and only when it is not also the first: with five
        // categories, positions 0 to 3 get left and half-top spacing and position 4 also gets
        // spacing on the right, while a single category gets none on the right.
        if (position == 0 || position != (StickerObject.stickerCategoryList.size() - 1)) {
            iconLayout.setPadding(spacing, spacing / 2, 0, 0);

        } else {
            iconLayout.setPadding(spacing, spacing / 2, spacing, 0);

        }

        return iconLayout;
    }

    class StickerCategoryIconLayout extends RelativeLayout {

        public ImageView icon;
        public StickerBorderView selectedIcon;

        public StickerCategoryIconLayout(Context context) {
            super(context);

            this.init(context);
        }

        private void init(Context context) {

            // The border view is added after the icon so it draws on top, and both fill the same
            // itemSize square.
            this.setLayoutParams(new RelativeLayout.LayoutParams(itemSize, itemSize));

            this.icon = new ImageView(context);
            this.icon.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));

            this.selectedIcon = new StickerBorderView(context);
            this.selectedIcon.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));

            this.addView(this.icon);
            this.addView(this.selectedIcon);
        }
    }
}
