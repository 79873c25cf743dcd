package com.privodex.lib.ui.thumbnailbar;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A thumbnail button that heads a category: selecting it unfolds its item buttons beside it in
 * the thumbnail bar.
 */
public class JBThumbnailCategoryButton extends JBThumbnailItemButton {

    public List<JBThumbnailItemButton> itemButtonList = new ArrayList<>();

    /**
     * Whether the bar has asked its listener for this category's items yet. It hides the item
     * button's own flag, which only tells that the button's views were built.
     */
    public boolean initialized = false;

    public JBThumbnailCategoryButton(Context context) {
        super(context);
    }

    /**
     * The width the unfolded items take in the bar: each item's width plus the margin after it.
     */
    public float getItemButtonsWidthWithMargin(float margin) {
        float width = 0f;
        for (JBThumbnailItemButton itemButton : itemButtonList) {
            width += itemButton.getWidth() + margin;
        }
        return width;
    }
}
