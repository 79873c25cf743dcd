/*
 * Provides the base RelativeLayout for collage and stitch layouts. It stores the background type
 * and its data, plus an outside-clip flag, a clip path and two paints for masking. Most methods
 * are empty hooks that return 0 or null, for subclasses such as BaseViewCollage to override. Every
 * constructor goes through init, which sets up the software layer and the mask paints.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Util.Executor;
import com.larvalabs.svgandroid.SVGSmartPath;

public class BaseView extends RelativeLayout {

    // Paint
    protected Paint backBufferPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    // Background
    protected Layout.LayoutBGType bgType = Layout.LayoutBGType.Color;
    /**
     * Its type depends on bgType: BaseViewCollage reads a decimal color String for Color and a
     * Bitmap for Pattern and Image.
     */
    protected Object bgInfo = null;

    /**
     * Fills the clip path with opaque black to build the mask bitmap in
     * BaseViewCollage.clipOutside.
     */
    protected Paint maskPathPaint = null;
    /**
     * Composites the mask with DST_IN, keeping the existing pixels only where the mask is opaque.
     */
    protected Paint xferPaint = null;
    /**
     * When true, BaseViewCollage masks everything it has drawn with outsideClipPath after the
     * children are drawn.
     */
    protected boolean isOutsideClipped = false;
    protected SVGSmartPath outsideClipPath = null;

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public BaseView(Context context) {
        super(context);
        this.init(context);
    }

    private void init(Context context) {
        // The software layer gives the view its own offscreen bitmap, so the DST_IN pass in
        // clipOutside clears pixels of this view only and not those of whatever lies behind it.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.FILTER_BITMAP_FLAG));
    	
        // A transparent background lets the areas cut away by the clip show what lies beneath the
        // view.
        this.setBackgroundColor(Color.TRANSPARENT);

        maskPathPaint = new Paint();
        maskPathPaint.setAntiAlias(true);
		maskPathPaint.setStyle(Paint.Style.FILL);
        maskPathPaint.setColor(Color.BLACK);
        
        xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
		xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * A no-op here; BaseViewCollage overrides it to apply the mask.
     */
    protected void clipOutside(Canvas canvas) {

    }

    public void setBGType(Layout.LayoutBGType type) {
        bgType = type;
    }

    public void setBGInfo(Object info) {
        bgInfo = info;
    }

    public void drawBackground(Canvas canvas) {
        // Override
    }

    public void drawBackgroundForKitkat(Canvas canvas) {
        // Override
    }

    public void animateHideAddPhotoButton() {
        // Override
    }

    public Layout.LayoutBGType getBGType() {
        return bgType;
    }

    public Object getBGInfo() {
        return bgInfo;
    }

    public void refreshOffset() {
        // Override
    }

    public Rect getDecoClippingRect() {
        // Override
        return null;
    }

    // Scroll to
    public void stitchScrollTo(float relativeY, int duration, Executor executor) {
        // Override
    }

    /**
     * Like the other stitch hooks, this does nothing in the base class, so calling it on a view
     * that is not a stitch view is harmless.
     */
    public void stitchScrollToLast(int duration, Executor executor) {
        // Override
    }

    public void stitchScrollTo(float relativeY, int duration, Executor executor, boolean isAccumulate) {
        // Override
    }

    public void stitchRemoveSlot(SlotView slotView) {
        // Override
    }

    /**
     * Returns neutral values (0 here, null for the rect getters), so callers must not read these
     * as real positions unless a subclass overrides them.
     */
    public float getStitchRelativeOffsetY() {
        // Override
        return 0;
    }

    public float getStitchContentRelativeOffsetY() {
        // Override
        return 0;
    }

    public void setStitchRelativeOffsetY(float y) {
        // Override
    }

    public int getStitchOffsetY() {
        // Override
        return 0;
    }

    public void setStitchOffsetY(int y) {
        // Override
    }

    public void setStitchLocationIndicatorVisible(boolean visible) {
        // Override
    }

    public void setAddPhotoButtonShow(boolean show) {
        // Override
    }

    /**
     * When clipping is off, the path is dropped, so turning clipping back on needs a new
     * setOutsideClipPath call. The invalidate then redraws the background and the clip.
     */
    public void refreshBackground() {
        if (!isOutsideClipped) {
            outsideClipPath = null;
        }
        this.invalidate();
    }

    public Rect getInnerArea() {
        // Returns the full view bounds in local coordinates, which are empty before layout gives
        // the view a size.
        return new Rect(0, 0, this.getWidth(), this.getHeight());
    }

    public Rect getStitchShowingRect() {
        // Override
        return null;
    }

    /**
     * Neither setter redraws; call refreshBackground afterwards. Set the path before turning the
     * flag on, because BaseViewCollage builds its mask from the path whenever the flag is true.
     */
    public void setIsOutsideClipped(boolean isClipped) {
        this.isOutsideClipped = isClipped;
    }

    public void setOutsideClipPath(SVGSmartPath clipPath) {
        this.outsideClipPath = clipPath;
    }
}
