/*
 * A thumbnail button layout that stacks a normal content view, a selected-state content view, a
 * translucent dark overlay and an optional accessory view. init adds the overlay first, and
 * setContentView inserts the selected view beneath it and the normal view beneath that, so the
 * overlay draws above both. refreshSubViews sizes both content views to the drawing rect and shows
 * the selected view only while selected. It also centres the accessory relative to the top-right
 * corner and places the overlay inset by the highlight insets. Pressing shows the overlay, and
 * release clears the view references.
 */
package com.privodex.lib.ui.thumbnailbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.others.geometry.JBSize;

public class JBThumbnailItemButton extends JBCBaseLayout {

    /**
     * Set to true at the end of init, so it is already true once the constructor returns.
     */
    public boolean initialized = false;

    protected View contentView,
                   selectedContentView;
    protected View accessoryView;

    /**
     * Offset from the drawing rect's top-right corner at which the accessory view's centre is
     * placed.
     */
    protected Point accessoryViewOffset;
    protected ImageView highLightedView;
    /**
     * Held as a copy made in setHighlightedViewInsets; each side shrinks the overlay rect by that
     * many pixels.
     */
    protected Rect highlightedViewInsets;

    /**
     * Makes release run its clearing only once.
     */
    protected boolean release = false;

    /**
     * Builds a plain view filled with backgroundColor, with fixed layout params of the given size;
     * it is not attached to any parent here.
     */
    public static View badgeAccessoryView(Context context, JBSize<Integer> size, int backgroundColor) {

        ViewGroup.LayoutParams
                params = new ViewGroup.LayoutParams(size.width, size.height);
        View view = new View(context);
        view.setLayoutParams(params);
        view.setBackgroundColor(backgroundColor);

        return view;
    }

    public JBThumbnailItemButton(Context context) {
        super(context);
        init();
    }

    /**
     * Shrinks rect in place and returns the same object. For example, rect (0,0,100,80) with
     * insets (4,6,4,6) becomes (4,6,96,74). Insets wider than the rect give a negative width,
     * since nothing clamps it.
     */
    protected Rect getEdgeInsetsInsetRect(Rect rect, Rect insets) {

        int originX = rect.left + insets.left;
        int originY = rect.top + insets.top;
        rect.set(originX, originY,
                (rect.width() - (insets.left + insets.right)) + originX, (rect.height() - (insets.top + insets.bottom)) + originY);

        return rect;
    }

    protected void init() {

        // 하이라이트뷰 생성
        highLightedView = new ImageView(getContext());
        // Integer arithmetic gives 255*4/10 = 102, roughly 40 percent opaque black.
        highLightedView.setBackgroundColor(Color.argb(255*4/10, 0, 0, 0));
        highLightedView.setVisibility(View.INVISIBLE);
        // Added before any content view, so content views inserted at its index end up below it.
        addView(highLightedView);

        initialized = true;
    }

    /**
     * Needs the content views and highlight insets set; any of them null throws
     * NullPointerException, including after release(). The accessory view is optional.
     */
    public void refreshSubViews() {

        Rect globalViewRect = new Rect();
        // The drawing rect is in this view's own coordinates and moves with its scroll offset.
        getDrawingRect(globalViewRect);

        // 서브 이미지 크기 적용
        contentView.getLayoutParams().width = globalViewRect.width();
        contentView.getLayoutParams().height = globalViewRect.height();

        // Layout params are edited in place; the new sizes take effect on the next layout pass.
        selectedContentView.getLayoutParams().width = globalViewRect.width();
        selectedContentView.getLayoutParams().height = globalViewRect.height();
        // The selected view stays attached and is shown or hidden only through alpha, so toggling
        // selection never changes the child order.
        selectedContentView.setAlpha(isSelected() ? 1f : 0f);

        // 악세서리 뷰 위치 적용
        if (accessoryView != null) {
            // With width 100, offset (-4, 6) and a 20x20 accessory, the centre is (96, 6) and the
            // view goes to (86, -4). Before the accessory is laid out its size is 0, so the first
            // placement puts its top-left corner on that point.
            int accessoryPositionX = globalViewRect.width() + accessoryViewOffset.x,
                    accessoryPositionY = accessoryViewOffset.y;
            accessoryView.setX(accessoryPositionX - accessoryView.getWidth()/2);
            accessoryView.setY(accessoryPositionY - accessoryView.getHeight()/2);
        }

        // 하이라이트 뷰
        Rect highlightRect = getEdgeInsetsInsetRect(globalViewRect, highlightedViewInsets);
        // The previous call shrank globalViewRect in place, so the content and accessory steps
        // above have to run before it.
        highLightedView.setX(highlightRect.left);
        highLightedView.setY(highlightRect.top);
        highLightedView.getLayoutParams().width = highlightRect.width();
        highLightedView.getLayoutParams().height = highlightRect.height();
    }

    public void release() {

        if (!release) {
            release = true;

            // The views stay attached as children; only the fields are cleared.
            contentView = null;
            selectedContentView = null;
            accessoryView = null;
        }
    }

    public void setAccessoryView(View view, Point offset) {

        // A null offset with a non-null view makes the following refreshSubViews throw.
        if (accessoryView != null) {
           removeView(accessoryView);
            accessoryView = null;
        }

        accessoryViewOffset = offset;
        accessoryView = view;
        addView(view);

        // Content views and highlight insets must already be set before this call.
        refreshSubViews();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection changes re-run layout so the selected view's alpha follows; this has the same
        // preconditions as setAccessoryView.
        refreshSubViews();
    }

    public void setContentView(View contentView, View selectedContentView) {

        if (this.selectedContentView != null) {
            removeView(this.selectedContentView);
            this.selectedContentView = null;
        }

        this.selectedContentView = selectedContentView;
        // Inserting at the overlay's index places the selected view beneath the overlay. The
        // normal content view then goes beneath the selected view.
        addView(this.selectedContentView, indexOfChild(highLightedView));

        if (this.contentView != null) {
            removeView(this.contentView);
            this.contentView = null;
        }

        this.contentView = contentView;
        // The resulting child order is content, selected, overlay, then any accessory appended on
        // top.
        addView(this.contentView, indexOfChild(this.selectedContentView));

    }

    public void setHighlightedViewInsets(Rect insets) {
        highlightedViewInsets = new Rect(insets);

        // 하이라이트 뷰
        Rect globalViewRect = new Rect();
        getDrawingRect(globalViewRect);

        // Places the overlay right away, using the same inset math as refreshSubViews.
        Rect highlightRect = getEdgeInsetsInsetRect(globalViewRect, insets);
        highLightedView.setX(highlightRect.left);
        highLightedView.setY(highlightRect.top);
        highLightedView.getLayoutParams().width = highlightRect.width();
        highLightedView.getLayoutParams().height = highlightRect.height();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        highLightedView.setVisibility(pressed ? View.VISIBLE : View.INVISIBLE);
    }

}
