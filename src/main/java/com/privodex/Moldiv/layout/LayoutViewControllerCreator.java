/*
 * Builds the view controller that lays out the photo slots of one layout and keeps their frames,
 * clip paths and shadows in step with the layout's settings. createLayoutView first resets every
 * slot view held by the shared SlotManager and detaches it from its old parent, then picks one
 * nested controller by layout type. Each controller wraps a base view in a WrapView and adds the
 * slot views, plus pivot views when the layout has pivots. Each refreshView call turns the
 * layout's margin, spacing, roundness and shadow values into a position and path for each slot,
 * registering the slots with the refresh-finish observer before running the optional completion.
 * The public statics polyPath and slotRect are reassigned inside several of these loops.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.engine.JBImage;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.edit.BottomMenuController;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.layout.model.Pivot;
import com.privodex.Moldiv.layout.model.Polygon;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.Size;
import com.privodex.Util.animation.ViewAlphaAnimation;
import com.privodex.lib.others.JBDevice;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LayoutViewControllerCreator {

    private static final String TAG = "LayoutVCCreator";

    /**
     * Pixel inset used by the stitch controller to keep its drawing frame off the screen edges; it
     * stays 30 until setLayoutViewMargin replaces it with a density-scaled value.
     */
    public static int LAYOUT_VIEW_MARGIN = 30;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Creator
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static LayoutViewController createLayoutView(Context context, Layout layout) {

        // These flags live on the shared SlotManager, so a previous layout's settings would carry
        // over. Tapping and image scrolling are switched back on, the stitch delegate is cleared
        // and the collage flag is cleared. The stitch constructor and the collage controller's
        // first refresh set their own flag again.
        SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
        SlotManager.sharedInstance().setSlotImageScrollingEnabled(true);

        SlotManager.sharedInstance().setSlotStitchDelegate(null);
        SlotManager.sharedInstance().setSlotIsCollage(false);

        // Centre exceptions are cleared for every slot; the shape and circle controllers set them
        // again per slot when the layout supplies a list.
        SlotManager.sharedInstance().setCenterExceptionNull();

        // angles may be null or shorter than the slot count. Missing or zero entries give rotation
        // 0; for example, angles [5, 0] with three slots rotates slot 0 by 5 and leaves slots 1
        // and 2 at 0.
        ArrayList<Float> angles = layout.getAngles();

        for (int i = 0; i < SlotManager.sharedInstance().getSlotCount(); i++) {
            SlotView slotView = SlotManager.sharedInstance().getSlot(i);
            if (slotView != null) {
                if (angles != null && angles.size() > i && angles.get(i) != 0) {
                    slotView.setRotation(angles.get(i));
                } else {
                    slotView.setRotation(0);
                }
                // Shadow and background are zeroed here so that a slot keeps no look from its last
                // layout; each controller's refresh sets the shadow values again.
                slotView.setShadowPosition(0);
                slotView.setShadowRadius(0);
                slotView.setSlotBackgroundColor(Color.TRANSPARENT);
                slotView.setVisibility(View.VISIBLE);
                // A View can have only one parent, and every controller constructor calls addView
                // on these same slot instances, so they must be detached first. The cast assumes
                // the old parent is a RelativeLayout.
                if (slotView.getParent() != null) {
                    RelativeLayout layoutParent = (RelativeLayout) slotView.getParent();
                    layoutParent.removeView(slotView);
                }
            }
        }

        // The switch has no default branch, so a layout type not listed here falls through and the
        // method returns null.
        switch (layout.getType()) {
            case Shape:
                return createShapeLayoutView(context, layout);
            case Polygon:
                return createPolygonLayoutView(context, layout);
            case Curve:
                return createCurveLayoutView(context, layout);
            case Stack:
                return createStackLayoutView(context, layout);
            case Stitch:
                return createStitchLayoutView(context, layout);
            case Collage:
                return createCollageLayoutView(context, layout);
            case Circle:
                return createCircleLayoutView(context, layout);
            case Magazine:
                return createMagazineLayoutView(context, layout);
        }

        return null;
    }

    private static LayoutViewController createCircleLayoutView(Context context, Layout layout) {
        return new CircleLayoutViewController(context, layout);
    }

    private static LayoutViewController createCollageLayoutView(Context context, Layout layout) {
        return new CollageLayoutViewController(context, layout);
    }

    private static LayoutViewController createCurveLayoutView(Context context, Layout layout) {
        return new CurveLayoutViewController(context, layout);
    }

    private static LayoutViewController createMagazineLayoutView(Context context, Layout layout) {
        return new MagazineLayoutViewController(context, layout);
    }

    private static LayoutViewController createPolygonLayoutView(Context context, Layout layout) {
        return new PolygonLayoutViewController(context, layout);
    }

    private static LayoutViewController createShapeLayoutView(Context context, Layout layout) {
        return new ShapeLayoutViewController(context, layout);
    }

    private static LayoutViewController createStackLayoutView(Context context, Layout layout) {
        return new StackLayoutViewController(context, layout);
    }

    private static LayoutViewController createStitchLayoutView(Context context, Layout layout) {
        return new StitchLayoutViewController(context, layout);
    }

    /**
     * Tablets get 40 dp and other devices 20 dp, converted to pixels. This must run before a
     * stitch refresh to take effect, because StitchLayoutViewController.refreshView reads the
     * field on every call.
     */
    public static void setLayoutViewMargin(Context context) {
        LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN = (int) Util.changeDipToPixels(context, (JBDevice.getScreenType().isTablet() ? 40 : 20));
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Sub Classes
    //////////////////////////////////////////////////////////////////////////////////////////////////

    static class StitchLayoutViewController extends LayoutViewController implements BaseViewStitch.BaseViewStitchDelegate {

        /**
         * The scrolling base view. Slots are added to it, and each slot is given it as stitch
         * delegate, so scroll and touch events come back through the delegate methods below.
         */
        BaseViewStitch stitchView = null;
        /**
         * Drawing frame in wrap coordinates, recomputed on every refreshView from either the edit
         * base area (tablet) or the wrap view's bounds (phone).
         */
        private Rect viewArea;

        public StitchLayoutViewController(Context context, Layout layout) {
            super(context, layout);

            // The stitch view fills the wrap view (MATCH_PARENT); slot placement is done in
            // refreshView rather than by layout parameters.
            wrapView = new WrapView(context);

            stitchView = new BaseViewStitch(context);
            stitchView.setDelegate(this);

            view = stitchView;
            wrapView.addView(view);

            RelativeLayout.LayoutParams baseViewParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(baseViewParam);

            SlotView slotView;
            // Every managed slot is added here, filled or not; refreshView later positions only
            // the slots that hold an image.
            for (int i = 0; i < SlotManager.sharedInstance().getSlotCount(); i++) {
                slotView = SlotManager.sharedInstance().getSlot(i);
                view.addView(slotView);
                stitchView.addSlot(slotView);
            }

            // Registered on the SlotManager after the slots are added; createLayoutView clears
            // this again when the next layout is built.
            SlotManager.sharedInstance().setSlotStitchDelegate(stitchView);
        }

        @Override
        public void addNewSlotToView(int slotNumber, Executor completion) {
            SlotView slotView = SlotManager.sharedInstance().getSlot(slotNumber);

            // Only a slot that already holds an image (key non-zero) is moved into the stitch
            // view. The completion runs either way, so callers are always called back.
            if (slotView.getImageKey() != 0) {

                // The slot may still sit in another parent; it is removed before being re-added,
                // because addView fails for a view that already has a parent.
                ViewGroup parentView = (ViewGroup) slotView.getParent();
                if (slotView.getParent() != null) {
                    parentView.removeView(slotView);
                }

                view.addView(slotView);
                stitchView.addSlot(slotView);

                slotView.setStitchDelegate(stitchView);
            }

            if (completion != null) {
                completion.execute();
            }
        }

        @Override
        public void addPhotoButtonOn(Point touchPoint) {
            if (delegate != null) {
                delegate.requestShowPopupMenuAt(touchPoint, -1);
            }
        }

        @Override
        public Size<Integer> getViewSizeForSave() {
            Size<Integer> contentSize = stitchView.getContentSize();
            return new Size<Integer>(contentSize.width, contentSize.height);
        }

        @Override
        public void onScrolling(Point scrollChanged, Rect showingRect) {
            // Decorations must move with the stitched content. The scroll change is published in
            // DecoLayout.stitchOffset, and each deco is told the rect now showing. Nothing happens
            // while the deco list is null.
            if (DecoLayout.deco_list != null) {

                DecoLayout.stitchOffset = scrollChanged;

                for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
                    DecoControlView deco = DecoLayout.deco_list.get(i);
                    deco.scrollByForStitch(showingRect);
                }
            }
        }

        @Override
        public void onTouchDownOnBase() {
            if (delegate != null) {
                delegate.onLayoutBaseTouchDown();
            }
        }

        @Override
        public void onTouchUpOnBase() {
            if (delegate != null) {
                delegate.onLayoutBaseTouchUp();
            }
        }

        @Override
        public void refreshDecoLayoutClipArea() {
            // The deco layer is clipped to the stitch content rect that refreshView last set; a
            // null argument is passed to getDecoClipPath here, while the magazine controller
            // passes its view rect.
            Rect clipRect = stitchView.getContentRect();

            if (DecoLayout.deco_item_layout != null) {

                Path clipPath = getDecoClipPath(null);

                DecoLayout.deco_item_layout.setClipRect(clipRect);
                DecoLayout.deco_item_layout.setClipPath(clipPath);

                DecoLayout.deco_item_layout.invalidate();
            }
        }

        @Override
        public void refreshView() {
            refreshView(false, null);
        }

        @Override
        public void refreshView(Executor completion) {
            refreshView(false, completion);
        }

        /**
         * Places each image-filled slot in a single column, full frame width, keeping each image's
         * aspect ratio. It then records the total content height as the stitch content rect.
         */
        public void refreshView(boolean animation, Executor completion) {

            Rect boundsRatioRect;

            // On tablets the frame is a centred column whose width is the shorter side of the base
            // area minus four margins. Example: area 1200x1800, margin 40 gives a frame 1040 wide
            // and 1720 tall at (80, 40). On phones the wrap view's bounds are inset by one margin
            // on every side.
            if (JBDevice.getScreenType().isTablet()) {
                int insetWidth = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
                int insetHeight = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;

                Rect area = editArea.getBaseArea();
                boundsRatioRect = new Rect(0, 0, area.width(), area.height());

                int frameWidth = Math.min(boundsRatioRect.width(), boundsRatioRect.height()) - (insetWidth * 2);
                int frameHeight = boundsRatioRect.height() - (insetHeight * 2);
                int posX = (int) ((boundsRatioRect.width() - frameWidth) / 2.0f);
                int posY = (int) ((boundsRatioRect.height() - frameHeight) / 2.0f);
                Rect drawFrame = new Rect(posX, posY, posX + frameWidth, posY + frameHeight);
                viewArea = drawFrame;
            } else {
                int insetWidth = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
                int insetHeight = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;
                Rect frame = new Rect(wrapView.getLeft() + insetWidth, wrapView.getTop() + insetHeight,
                        wrapView.getRight() - insetWidth, wrapView.getBottom() - insetHeight);
                viewArea = frame;
            }

            float baseViewWidth = viewArea.width();

            // Margin and spacing are fractions scaled by the frame width. Example: width 1000,
            // border margin 0.2 and spacing 0.5 give frameWidth round(30.0) = 30 and spacingWidth
            // round(50.0) = 50.
            float frameWidth = Math.round(layout.getBorderMargin() * baseViewWidth * 0.15f);

            float spacingWidth = Math.round(layout.getBorderSpacing() * baseViewWidth * 0.1f);

            // shadow setting
            float shadowStrength = layout.getShadowStrength();
            float shadowPosition = Layout.getShadowPosition(shadowStrength);

            float shadowRadiusRatio = Layout.getShadowStrength(shadowStrength);
            int shadowRadius = Layout.getShadowRadius(shadowRadiusRatio, baseViewWidth);

            ArrayList<RectF> rects = new ArrayList<RectF>();
            ArrayList<SlotView> filledSlots = new ArrayList<SlotView>();

            // offsetY is the running top of the next slot relative to the frame, starting below
            // the top border; totalHeight starts with that same top border.
            int totalHeight = (int) frameWidth;
            int offsetY = (int) frameWidth;
            int offsetX = (int) frameWidth;

            int maxSideLength = 0;

            RectF slotRect = null;

            int slotSide;

            Bitmap removeBackgroundBitmap;

            // Slots without an image are skipped, so rects and filledSlots stay index-aligned and
            // hold only filled slots, in slot order.
            for (int i = 0; i < SlotManager.sharedInstance().getSlotCount(); i++) {

                int imageKey;

                SlotView slotView = SlotManager.sharedInstance().getSlot(i);
                imageKey = slotView.getImageKey();
                if (imageKey != 0) {
                    // The preview bitmap is used only for its aspect ratio; a missing image for a
                    // non-zero key would fail here.
                    removeBackgroundBitmap = ImageManager.sharedInstance().getImage(imageKey).getPreview();
                } else {
                    continue;
                }

                // Each slot spans the frame width less spacing and border on both sides, and its
                // height follows the preview's aspect. Example: width 1000, frame 30, spacing 50
                // gives slotWidth 840; a 400x300 preview then gets slotHeight round(300 * 2.1) =
                // 630.
                int slotWidth = (int) (baseViewWidth - spacingWidth * 2 - frameWidth * 2);
                int slotHeight = Math.round(removeBackgroundBitmap.getHeight() * (slotWidth / (float) removeBackgroundBitmap.getWidth()));

                // viewArea's origin is added so that slot rects are in wrap coordinates, while
                // offsetX and offsetY stay frame-relative.
                int slotX = (int) (offsetX + spacingWidth + viewArea.left);
                int slotY = (int) (offsetY + spacingWidth + viewArea.top);

                slotRect = new RectF(slotX, slotY, slotX + slotWidth, slotY + slotHeight);

                rects.add(slotRect);
                filledSlots.add(slotView);

                // Records the largest of each slot's shorter side; roundness is scaled by this one
                // value, so every slot gets the same corner radius.
                slotSide = (int) (slotRect.width() > slotRect.height() ? slotRect.height() : slotRect.width());
                maxSideLength = slotSide > maxSideLength ? slotSide : maxSideLength;

                // Moving the cursor by height plus one spacing leaves exactly one spacing between
                // slots. With one 630-high slot, frame 30 and spacing 50, the content height
                // becomes 30 + (30 + 630 + 50) + 50 = 790.
                offsetY += slotHeight + (spacingWidth);
            }

            // content height including the bottom frame
            totalHeight += (offsetY + spacingWidth);

            // use to rounded corner
            float roundRadius = maxSideLength * layout.getRoundness() / 2.0f;

            // The refresh-finish observer waits for exactly the filled slots registered in the
            // loop below, not for every managed slot.
            setNumberOfSlotsToCount(rects.size());

            SlotView slotView;
            for (int i = 0; i < rects.size(); i++) {
                slotView = filledSlots.get(i);
                setSlotRefreshFinishObserver(slotView);

                slotRect = rects.get(i);

                slotView.setPosition(slotRect);
                slotView.setShadowPosition(shadowPosition);
                slotView.setShadowRadius(shadowRadius);

                // The path starts at 0,0 with the slot's size, in the same slot-local coordinates
                // that the other controllers reach by shifting their paths by the negated left and
                // top of the rect.
                SVGSmartPath slotPath = new SVGSmartPath(new RectF(0, 0, slotRect.width(), slotRect.height()));
                // With zero spacing the extra a(1, …, 9999.9f) call is applied, as in the
                // zero-spacing branch of every other controller here.
                if (spacingWidth <= 0) {
                    slotPath = slotPath.a(1, SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
                }
                // Rounding is applied only for a positive radius, and g() is called on the result
                // as in the other controllers.
                if (roundRadius > 0) {
                    slotPath = slotPath.c(roundRadius);
                    slotPath.g();
                }
                slotView.setPath(slotPath);
                slotView.invalidate();
            }

            // With no filled slots nothing is registered to report a finished refresh, so the
            // finish is reported once here directly.
            if (rects.size() == 0) {
                slotRefreshFinished(null);
            }

            // The content rect keeps viewArea's left, top and width, but its height is the
            // accumulated totalHeight and can exceed the visible frame.
            Rect contentRect = new Rect(viewArea.left, viewArea.top, viewArea.left + (int) baseViewWidth, viewArea.top + totalHeight);
            stitchView.setContentRect(contentRect);

            if (completion != null) {
                completion.execute();
            }
        }

        @Override
        public void refreshViewSize() {
        }

        @Override
        public Point requestScrollBy(Point scrollValue) {
            // Returns whatever the stitch view reports for the requested scroll.
            return stitchView.requestScrollBy(scrollValue);
        }

        @Override
        public void requestShowPopupMenuAt(SlotView slotView) {
            // The popup point is the slot's position plus its centre point plus the stitch view's
            // current offset. Example: a slot at (60, 400) with centre (420, 315) and offset (0,
            // -200) gives (480, 515).
            if (delegate != null) {

                PointF slotCenterPoint = slotView.getCenterPoint();

                Point offset = stitchView.getOffset();

                Point changedTouch = new Point((int) slotView.getX() + (int) slotCenterPoint.x
                        + offset.x, (int) slotView.getY() + (int) slotCenterPoint.y + offset.y);

                delegate.requestShowPopupMenuAt(changedTouch, SlotManager.sharedInstance()
                        .findSlotNumber(slotView));

            }
        }

        @Override
        public void setViewInteractionEnabled(boolean enabled) {
            // Only the stitch view is toggled; unlike the collage controller, the deco layer's
            // interaction state is left as it is.
            stitchView.setInteractionEnabled(enabled);
        }
    }

    static class StackLayoutViewController extends LayoutViewController {

        /**
         * Stays null when the layout has no pivots; refreshView checks for null before touching
         * pivot views.
         */
        private ArrayList<PivotView> pivotViews = null;

        public StackLayoutViewController(Context context, Layout layout) {
            super(context, layout);

            wrapView = new WrapView(context);

            view = new BaseViewDefault(context);
            wrapView.addView(view);

            // Only the first getNumberOfSlots() managed slots are added, and refreshView then
            // fills them by polygon index.
            for (int i = 0; i < layout.getNumberOfSlots(); i++) {
                view.addView(SlotManager.sharedInstance().getSlot(i));
            }

            // Each pivot view shares the layout's points list and gets an executor that calls
            // refreshView, so moving a pivot rebuilds every slot path from the updated points.
            ArrayList<Pivot> pivots = layout.getPivots();
            if (pivots != null) {

                pivotViews = new ArrayList<PivotView>();
                PivotView pivotView;

                for (int i = 0; i < pivots.size(); i++) {
                    pivotView = new PivotView(context, pivots.get(i));
                    pivotView.setPoints(layout.getPoints());

                    pivotView.setRefreshLayoutViewExecutor(new StackRefreshExecutor());

                    pivotViews.add(pivotView);
                    wrapView.addView(pivotView);
                }
            }

            // The outside clipping flag and path come straight from the layout; the base view
            // applies them.
            view.setIsOutsideClipped(layout.isOutsideClipped());
            view.setOutsideClipPath(layout.getOutsideClippingPath());
        }

        @Override
        public void refreshView() {
            refreshView(null);
        }

        @Override
        public void refreshView(Executor completion) {

            // Fits each polygon of the layout into the frame-inset view rect. Every slot after the
            // first is shrunk by the spacing, and shown pivots are kept on the same area.
            Rect baseViewRatioRect = getViewRect();

            ArrayList<PointF> points = layout.getPoints();

            ArrayList<Polygon> polygons = layout.getPolygons();

            SVGSmartPath path;

            RectF rect;

            // Here baseViewWidth is the longer side of the view rect, so margin and spacing scale
            // with the larger dimension.
            float baseViewWidth = baseViewRatioRect.width() < baseViewRatioRect.height() ? baseViewRatioRect.height() : baseViewRatioRect.width();

            // The frame is truncated to whole pixels and doubled before spacing is derived from
            // the remaining length, then both are halved to per-side values. Example: longer side
            // 1000, margin 0.2, spacing 0.5 gives frame 30 (60 doubled), spacing (int)(0.05 * 940)
            // = 47, then 30 and 23.5.
            float frameWidth = (int) (layout.getBorderMargin() * 0.15f * baseViewWidth);
            frameWidth *= 2.0f;

            float spacingWidth = (int) (layout.getBorderSpacing() * 0.1f * (baseViewWidth - frameWidth));

            frameWidth /= 2.0f;
            spacingWidth /= 2.0f;

            // shadow setting
            float shadowStrength = layout.getShadowStrength();
            float shadowPosition = Layout.getShadowPosition(shadowStrength);

            float baseViewPreviewSize = baseViewRatioRect.width() > baseViewRatioRect.height() ? baseViewRatioRect.width() : baseViewRatioRect.height();
            float shadowRadiusRatio = Layout.getShadowStrength(shadowStrength);
            int shadowRadius = Layout.getShadowRadius(shadowRadiusRatio, baseViewPreviewSize);

            // Polygons are scaled into the area inside the frame only; unlike the polygon and
            // curve controllers, spacing is not subtracted here.
            float width = baseViewRatioRect.width() - (frameWidth * 2);
            float height = baseViewRatioRect.height() - (frameWidth * 2);

            ArrayList<SVGSmartPath> paths = new ArrayList<SVGSmartPath>();

            // Despite the name, maxSize keeps the smallest shorter side among paths for which d()
            // is true, using -1 as the not-yet-set marker; if no path qualifies it stays -1.
            int maxSize = -1;
            int size;
            for (int i = 0; i < polygons.size(); i++) {
                path = polygons.get(i).getSmartPath(points, width, height);
                paths.add(path);

                if (path.d()) {
                    rect = path.b();
                    size = (int) (rect.width() > rect.height() ? rect.height() : rect.width());
                    if (size < maxSize || maxSize == -1) {
                        maxSize = size;
                    }
                }
            }

            float cornerRadius = (maxSize * layout.getRoundness() / 2.0f);

            setNumberOfSlotsToCount(polygons.size());

            SlotView slotView;
            for (int i = 0; i < polygons.size(); i++) {
                polyPath = paths.get(i);
                // Every path is moved by the per-side frame. Only slots after slot 0 are also
                // passed through b(-spacingWidth) when spacing is positive, so slot 0 keeps its
                // full outline.
                if (i == 0) {
                    polyPath.a(frameWidth, frameWidth);
                } else {
                    polyPath.a(frameWidth, frameWidth);
                    if (spacingWidth > 0) {
                        polyPath = polyPath.b(-spacingWidth);
                    }
                }
                if (layout.getRoundness() > 0) {
                    // Paths for which d() is true get the shared cornerRadius through c(); the
                    // others get d() with the raw roundness value instead.
                    polyPath = polyPath.d() ? polyPath.c(cornerRadius) : polyPath.d(layout.getRoundness());
                    polyPath.g();
                }
                if (spacingWidth <= 0) {
                    polyPath = polyPath.a(1, SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
                }

                // The rect from b() becomes the slot's position, and its negated left and top are
                // passed to a() so the path matches the slot-local coordinates expected by
                // setPath.
                slotRect = polyPath.b();
                polyPath.a(-slotRect.left, -slotRect.top);
                slotView = SlotManager.sharedInstance().getSlot(i);
                setSlotRefreshFinishObserver(slotView);
                slotView.setPosition(slotRect);
                slotView.setShadowPosition(shadowPosition);
                slotView.setShadowRadius(shadowRadius);
                slotView.setPath(polyPath);
                slotView.invalidate();
            }

            if (polygons.size() == 0) {
                slotRefreshFinished(null);
            }

            // Pivots are shown only while isPivotOn. Their draggable area is the frame-inset rect
            // in wrap coordinates, matching the width and height the polygons were scaled into.
            if (pivotViews != null) {

                if (isPivotOn) {
                    float pivotViewX = baseViewRatioRect.left + frameWidth;
                    float pivotViewY = baseViewRatioRect.top + frameWidth;

                    RectF draggableRect = new RectF(pivotViewX, pivotViewY, pivotViewX + width, pivotViewY + height);

                    for (PivotView pivotView : pivotViews) {
                        pivotView.setVisibility(View.VISIBLE);

                        pivotView.refreshView(draggableRect);
                    }

                } else {
                    for (PivotView pivotView : pivotViews) {
                        pivotView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            if (completion != null) {
                completion.execute();
            }
        }

        @Override
        public void refreshViewSize() {
            // Re-applies the view rect through the base class whenever the available size changes;
            // the slot paths are not rebuilt here.
            changeViewRect(getViewRect());
        }

        /**
         * Inner (non-static) class, so each executor holds its controller and always refreshes the
         * instance that created it.
         */
        class StackRefreshExecutor implements Executor {
            @Override
            public void execute() {
                StackLayoutViewController.this.refreshView();
            }
        }
    }

    static class ShapeLayoutViewController extends LayoutViewController {

        public ShapeLayoutViewController(Context context, Layout layout) {
            super(context, layout);

            wrapView = new WrapView(context);

            view = new BaseViewDefault(context);
            wrapView.addView(view);

            for (int i = 0; i < layout.getNumberOfSlots(); i++) {
                view.addView(SlotManager.sharedInstance().getSlot(i));
            }

            // Slot 0 holds the shape itself and is brought above slot 1, which in multi-slot
            // layouts fills the area around the shape.
            SlotManager.sharedInstance().getSlot(0).bringToFront();

            view.setIsOutsideClipped(layout.isOutsideClipped());
            view.setOutsideClipPath(layout.getOutsideClippingPath());
        }

        @Override
        public void refreshView() {
            refreshView(null);
        }

        /**
         * Places the layout's shape in a square sized to the shorter inner side and gives it to
         * slot 0. In multi-slot layouts slot 1 gets the surrounding area derived from the
         * frame-inset background.
         */
        @Override
        public void refreshView(Executor completion) {

            RectF slotRect;

            Rect baseViewRatioRect = getViewRect();

            // Unlike the other controllers, baseViewWidth here is the shorter side of the view
            // rect, and frameWidth holds the border of both sides until it is halved below.
            float baseViewWidth = baseViewRatioRect.width() > baseViewRatioRect.height() ? baseViewRatioRect.height() : baseViewRatioRect.width();
            float frameWidth = (int) (layout.getBorderMargin() * 0.15f * baseViewWidth);
            frameWidth *= 2.0f;

            // shadow setting
            float shadowStrength = layout.getShadowStrength();
            float shadowPosition = Layout.getShadowPosition(shadowStrength);

            float shadowRadiusRatio = Layout.getShadowStrength(shadowStrength);
            int shadowRadius = Layout.getShadowRadius(shadowRadiusRatio, baseViewWidth);

            // Example: view 800x1000, margin 0.2 gives frameWidth (int)24 doubled to 48, so width
            // 752, height 952, sideLength 752, and after halving a per-side frame of 24.
            int width = baseViewRatioRect.width() - (int) frameWidth;
            int height = baseViewRatioRect.height() - (int) frameWidth;

            int sideLength = Math.min(width, height);

            // from here on frameWidth is the offset on one side
            frameWidth /= 2.0f;

            SVGSmartPath shapePath;

            SVGSmartPath outsideClipRect = null;

            // The outside clip path is copied and fitted by a(RectF) into the frame-inset rect; it
            // is combined with the background only when the layout is not single-slot.
            if (layout.isOutsideClipped()) {
                shapePath = new SVGSmartPath(layout.getOutsideClippingPath());
                shapePath.a(new RectF(frameWidth, frameWidth, frameWidth + width, frameWidth + height));

                outsideClipRect = shapePath;
            }

            setNumberOfSlotsToCount(layout.getNumberOfSlots());

            // When the layout provides centre exceptions, index 0 goes to the shape slot and index
            // 1 to the fill slot, so the list must have at least that many entries.
            ArrayList<PointF> centerException = layout.getCenterException();
            RectF shapeRect = layout.getShapeRect();
            float shapeStartX;
            float shapeStartY;

            // Center centres the square inside the inset area, TopLeft pins it to the inset
            // corner, and any other arrange type pins it top-right. Example: 752x952 with Center
            // gives start (24, 124).
            if (layout.getShapeArrangeType() == Layout.ShapeArrangeType.Center) {
                shapeStartX = frameWidth + (width - sideLength) / 2.0f;
                shapeStartY = frameWidth + (height - sideLength) / 2.0f;
            } else if (layout.getShapeArrangeType() == Layout.ShapeArrangeType.TopLeft) {
                shapeStartX = frameWidth;
                shapeStartY = frameWidth;
            } else { // TopRight
                shapeStartX = width - sideLength + frameWidth;
                shapeStartY = frameWidth;
            }

            // shapeRect is given as fractions of the square. Example: fractions (0.1, 0.1, 0.9,
            // 0.9), side 752 and start (24, 124) give (99.2, 199.2, 625.6, 725.6).
            RectF usingShapeRect = new RectF(shapeStartX + (shapeRect.left * sideLength),
                    shapeStartY + (shapeRect.top * sideLength),
                    shapeStartX + (shapeRect.right * sideLength),
                    shapeStartY + (shapeRect.bottom * sideLength));

            shapePath = layout.getShapePath();
            shapePath.a(usingShapeRect);

            SlotView slotView;

            // Slot 1 starts from the frame-inset background rectangle, first combined with the
            // outside clip when there is one, then with the shape path. An untouched copy of the
            // background is shifted by the same offset so both stay aligned.
            if (!layout.getIsSingleSlot()) {

                // draw bg area
                int backgroundAreaRectX = (int) frameWidth;
                int backgroundAreaRectY = (int) frameWidth;
                int backgroundAreaRectWidth = width;
                int backgroundAreaRectHeight = height;

                SVGSmartPath backgroundRect = new SVGSmartPath(new RectF(backgroundAreaRectX, backgroundAreaRectY, backgroundAreaRectX + backgroundAreaRectWidth, backgroundAreaRectY + backgroundAreaRectHeight));

                if (layout.isOutsideClipped()) {
                    backgroundRect = backgroundRect.a(outsideClipRect, SVGSmartPath.a.a, SVGSmartPath.c.a, SVGSmartPath.c.a);
                }

                SVGSmartPath backgroundInverseShape = new SVGSmartPath(backgroundRect);

                // get fill area according fill ordering;
                SVGSmartPath fillShape = backgroundRect.a(shapePath, SVGSmartPath.a.b, SVGSmartPath.c.a, SVGSmartPath.c.a).a(1, SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);

                slotRect = fillShape.b();
                fillShape.a(-slotRect.left, -slotRect.top);
                backgroundInverseShape.a(-slotRect.left, -slotRect.top);

                slotView = SlotManager.sharedInstance().getSlot(1);
                slotView.setPosition(slotRect);
                slotView.setShadowPosition(shadowPosition);
                slotView.setShadowRadius(shadowRadius);
                slotView.setPath(fillShape);
                // The three-argument setPath also hands the slot the background copy alongside the
                // fill path.
                slotView.setPath(fillShape, backgroundInverseShape, null);
                slotView.invalidate();
                setSlotRefreshFinishObserver(slotView);

                if (centerException != null) {
                    slotView.setCenterException(centerException.get(1));
                }
            }

            // Slot 0 always receives the shape path, whether the layout is single-slot or not.
            slotRect = shapePath.b();
            shapePath.a(-slotRect.left, -slotRect.top);

            slotView = SlotManager.sharedInstance().getSlot(0);
            slotView.setPosition(slotRect);
            slotView.setShadowPosition(shadowPosition);
            slotView.setShadowRadius(shadowRadius);
            slotView.setPath(shapePath);
            slotView.invalidate();
            setSlotRefreshFinishObserver(slotView);

            if (centerException != null) {
                slotView.setCenterException(centerException.get(0));
            }

            if (completion != null) {
                completion.execute();
            }
        }

        @Override
        public void refreshViewSize() {
            changeViewRect(getViewRect());
        }
    }

    static class PolygonLayoutViewController extends LayoutViewController {

        /**
         * Stays null when the layout has no pivots; refreshView checks for null before touching
         * pivot views.
         */
        private ArrayList<PivotView> pivotViews = null;

        public PolygonLayoutViewController(Context context, Layout layout) {
            super(context, layout);

            wrapView = new WrapView(context);

            view = new BaseViewDefault(context);
            wrapView.addView(view);

            for (int i = 0; i < layout.getNumberOfSlots(); i++) {
                view.addView(SlotManager.sharedInstance().getSlot(i));
            }

            ArrayList<Pivot> pivots = layout.getPivots();

            if (pivots != null) {

                pivotViews = new ArrayList<PivotView>();
                PivotView pivotView;

                for (int i = 0; i < pivots.size(); i++) {
                    pivotView = new PivotView(context, pivots.get(i));
                    pivotView.setPoints(layout.getPoints());
                    // Only this controller gives pivot views a reference back to itself; the stack
                    // and curve pivots get just the refresh executor.
                    pivotView.setControllerRef(this);
                    pivotView.setRefreshLayoutViewExecutor(new PolygonRefreshExecutor());

                    pivotViews.add(pivotView);
                    wrapView.addView(pivotView);
                }
            }

            view.setIsOutsideClipped(layout.isOutsideClipped());
            view.setOutsideClipPath(layout.getOutsideClippingPath());
        }

        @Override
        public void refreshView() {
            refreshView(null);
        }

        /**
         * Scales each polygon into the area inside the frame and spacing, then applies optional
         * rounding, outside clip and per-slot angle before placing the slots and pivots.
         */
        @Override
        public void refreshView(Executor completion) {
            Rect baseViewRatioRect = getViewRect();

            ArrayList<PointF> points = layout.getPoints();

            ArrayList<Polygon> polygons = layout.getPolygons();
            ArrayList<Float> angles = layout.getAngles();

            SVGSmartPath path;
            RectF rect;

            // The margin and spacing math is the same as in the stack controller: longer side,
            // truncated frame doubled, spacing from the remainder, both halved to per-side values.
            float baseViewWidth = baseViewRatioRect.width() < baseViewRatioRect.height() ? baseViewRatioRect.height() : baseViewRatioRect.width();
            float frameWidth = (int) (layout.getBorderMargin() * 0.15f * baseViewWidth);
            frameWidth *= 2.0f;

            float spacingWidth = (int) (layout.getBorderSpacing() * 0.1f * (baseViewWidth - frameWidth));

            frameWidth /= 2.0f;
            spacingWidth /= 2.0f;

            // shadow setting
            float shadowStrength = layout.getShadowStrength();
            float shadowPosition = Layout.getShadowPosition(shadowStrength);

            float baseViewPreviewSize = baseViewRatioRect.width() > baseViewRatioRect.height() ? baseViewRatioRect.width() : baseViewRatioRect.height();
            float shadowRadiusRatio = Layout.getShadowStrength(shadowStrength);
            int shadowRadius = Layout.getShadowRadius(shadowRadiusRatio, baseViewPreviewSize);

            // A shape-type outside clip drops the spacing, and the roundness step below is skipped
            // for it too, so slots meet the clip edge directly.
            if (layout.getOutsideClipType() == Layout.OutsideClippingType.Shape) {
                spacingWidth = 0;
            }

            // Spacing is taken off both sides as well, and the paths are later moved by frame plus
            // spacing into that inner area.
            float width = baseViewRatioRect.width() - (frameWidth * 2) - spacingWidth * 2;
            float height = baseViewRatioRect.height() - (frameWidth * 2) - spacingWidth * 2;

            ArrayList<SVGSmartPath> paths = new ArrayList<SVGSmartPath>();

            int maxSize = 0;
            int size;

            SVGSmartPath outsideClipRect = null;

            // The outside clip is fitted to the whole view rect, then passed through a() with the
            // negated frame plus twice the spacing; for example, frame 30 and spacing 23.5 give
            // -77.
            if (layout.isOutsideClipped()) {
                outsideClipRect = new SVGSmartPath(layout.getOutsideClippingPath());
                outsideClipRect.a(new RectF(0, 0, baseViewRatioRect.width(), baseViewRatioRect.height()));
                outsideClipRect = outsideClipRect.a(-(frameWidth + spacingWidth * 2), SVGSmartPath.d.b, SVGSmartPath.b.b, 2);
            }

            // Here maxSize keeps the largest shorter side among paths for which d() is true,
            // starting at 0, unlike the stack controller's smallest-side rule.
            for (int i = 0; i < polygons.size(); i++) {
                path = polygons.get(i).getSmartPath(points, width, height);
                paths.add(path);
                if (path.d()) {
                    rect = path.b();
                    size = (int) (rect.width() > rect.height() ? rect.height() : rect.width());
                    if (size > maxSize) {
                        maxSize = size;
                    }
                }
            }

            float cornerRadius = (maxSize * layout.getRoundness() / 2.0f);

            setNumberOfSlotsToCount(polygons.size());

            SlotView slotView;
            for (int i = 0; i < polygons.size(); i++) {

                polyPath = paths.get(i);

                polyPath.a(frameWidth + spacingWidth, frameWidth + spacingWidth);
                if (spacingWidth > 0) {
                    polyPath = polyPath.b(-spacingWidth);
                }
                if (layout.getRoundness() > 0 && layout.getOutsideClipType() != Layout.OutsideClippingType.Shape) {
                    polyPath = polyPath.d() ? polyPath.c(cornerRadius) : polyPath.d(layout.getRoundness());
                    polyPath.g();
                }

                // With outside clipping, each polygon is combined with the same prepared clip path
                // before the zero-spacing step.
                if (layout.isOutsideClipped()) {
                    polyPath = polyPath.a(outsideClipRect);
                }

                if (spacingWidth <= 0) {
                    polyPath = polyPath.a(1, SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
                }

                slotRect = polyPath.b();
                polyPath.a(-slotRect.left, -slotRect.top);
                slotView = SlotManager.sharedInstance().getSlot(i);
                setSlotRefreshFinishObserver(slotView);
                slotView.setPosition(slotRect);
                slotView.setShadowPosition(shadowPosition);
                slotView.setShadowRadius(shadowRadius);

                // When angles exist, a copy of the path passed through a() with the slot's angle
                // goes in as the third argument. A non-null list must then have an entry for every
                // polygon, because get(i) is not bounds-checked here.
                if (angles != null && angles.get(i) != 0) {
                    slotView.setPath(polyPath, null, new SVGSmartPath(polyPath).a(angles.get(i)));
                } else {
                    slotView.setPath(polyPath);
                }
                slotView.invalidate();
            }

            if (polygons.size() == 0) {
                slotRefreshFinished(null);
            }

            if (pivotViews != null) {
                if (isPivotOn) {
                    float pivotViewX = baseViewRatioRect.left + frameWidth + spacingWidth;
                    float pivotViewY = baseViewRatioRect.top + frameWidth + spacingWidth;

                    RectF draggableRect = new RectF(pivotViewX, pivotViewY, pivotViewX + width, pivotViewY + height);

                    for (PivotView pivotView : pivotViews) {

                        // Visibility is changed only when it differs. Pivots are brought to the
                        // front on becoming visible so they sit above the slot views.
                        if (pivotView.getVisibility() != View.VISIBLE) {
                            pivotView.setVisibility(View.VISIBLE);
                            pivotView.bringToFront();
                        }

                        pivotView.refreshView(draggableRect);
                    }
                } else {
                    for (PivotView pivotView : pivotViews) {
                        if (pivotView.getVisibility() != View.INVISIBLE) {
                            pivotView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            // Rotation is applied again to every managed slot with the same rules as
            // createLayoutView, but only when the layout has angles; otherwise current rotations
            // are left alone.
            for (int i = 0; i < SlotManager.sharedInstance().getSlotCount(); i++) {
                slotView = SlotManager.sharedInstance().getSlot(i);
                if (angles != null) {
                    if (angles.size() > i && angles.get(i) != 0) {
                        slotView.setRotation(angles.get(i));
                    } else {
                        slotView.setRotation(0);
                    }
                }
            }

            if (completion != null) {
                completion.execute();
            }
        }

        @Override
        public void refreshViewSize() {
            changeViewRect(getViewRect());
        }

        class PolygonRefreshExecutor implements Executor {
            @Override
            public void execute() {
                PolygonLayoutViewController.this.refreshView();
            }
        }
    }

    static class MagazineLayoutViewController extends LayoutViewController {

        /**
         * Holds the context weakly so the controller does not keep it alive. Refresh and drawing
         * return early once it has been collected.
         */
        private WeakReference<Context> cashedContext = null;

        /**
         * Every drawable created for image elements is kept here so that cleanUp can recycle its
         * bitmap.
         */
        private ArrayList<Drawable> imageDrawables = null;

        public MagazineLayoutViewController(Context context, Layout layout) {
            super(context, layout);

            cashedContext = new WeakReference<Context>(context);
            imageDrawables = new ArrayList<Drawable>();

            wrapView = new WrapView(context);

            view = new BaseViewDefault(context);
            wrapView.addView(view);

            SlotView slotView;
            // Null slots are skipped here, unlike the other constructors, which add every slot up
            // to the count.
            for (int i = 0; i < layout.getNumberOfSlots(); i++) {
                slotView = SlotManager.sharedInstance().getSlot(i);
                if (slotView != null) {
                    view.addView(slotView);
                }
            }

            view.setIsOutsideClipped(layout.isOutsideClipped());
            view.setOutsideClipPath(layout.getOutsideClippingPath());
        }

        /**
         * Second fade phase: only slot elements marked to animate, fading to full alpha over 400
         * ms. Only the first animation started gets the listener that runs the completion, which
         * relies on all fades sharing one duration. With nothing to fade, the completion runs at
         * once.
         */
        private void animateAppearSlots(final Executor completion) {
            View elementView = null;
            boolean event = false;
            ArrayList<MagazineElement> magazineElements = layout.getMagazineElements();

            for (MagazineElement element : magazineElements) {
                if (!element.isAnimateAppear()) {
                    continue;
                }

                elementView = null;

                if (element.getType() == MagazineElement.Type.Slot) {
                    if (element.isViewMade()) {
                        elementView = view.findViewWithTag(element.getTag());
                    }
                }

                if (elementView != null) {

                    ViewAlphaAnimation animation = new ViewAlphaAnimation(elementView, 1.0f);
                    animation.setDuration(400);

                    if (!event) {
                        event = true;

                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (completion != null) {
                                    completion.execute();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }

                    elementView.startAnimation(animation);
                }
            }

            if ((!event) && completion != null) {
                completion.execute();
            }
        }

        /**
         * First fade phase for shape and image elements. When the first of these fades ends, the
         * slot phase starts. With none to fade, a Handler on the current thread's Looper starts
         * the slot phase after the same 400 ms. The stamp attachments are shown immediately rather
         * than after the fades.
         */
        @Override
        public void animateAppear(final Executor completion) {
            View elementView = null;
            boolean event = false;
            ArrayList<MagazineElement> magazineElements = layout.getMagazineElements();

            for (MagazineElement element : magazineElements) {
                if (!element.isAnimateAppear()) {
                    continue;
                }

                elementView = null;

                if (element.getType() == MagazineElement.Type.Shape
                        || element.getType() == MagazineElement.Type.Image) {
                    if (element.isViewMade()) {
                        elementView = view.findViewWithTag(element.getTag());
                    }
                }

                if (elementView != null) {

                    ViewAlphaAnimation animation = new ViewAlphaAnimation(elementView, 1.0f);
                    animation.setDuration(400);

                    if (!event) {

                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                MagazineLayoutViewController.this.animateAppearSlots(completion);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        event = true;
                    }

                    elementView.startAnimation(animation);
                }
            }

            if (!event) {
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        MagazineLayoutViewController.this.animateAppearSlots(completion);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 400);
            }

            DecoLayout.stamp_layout.magazineAttachmentShow(true);
        }

        @Override
        protected void changeViewRect(Rect newViewRect) {
            // The base view gets the rect's size and position, and the deco layer is clipped to
            // the same rect so decorations cannot draw outside the page.
            view.setLayoutParams(new RelativeLayout.LayoutParams(newViewRect.width(), newViewRect.height()));
            view.setX(newViewRect.left);
            view.setY(newViewRect.top);

            Path clipPath;

            if (DecoLayout.deco_item_layout != null) {

                clipPath = getDecoClipPath(newViewRect);

                DecoLayout.deco_item_layout.setClipRect(newViewRect);
                DecoLayout.deco_item_layout.setClipPath(clipPath);

                DecoLayout.deco_item_layout.invalidate();
            }

            // The wrap view is scaled by the smaller of the two ratios so the page fits the edit
            // area without distortion, and it is moved to the area's centre. Example: area
            // 1080x1500 and rect 900x1200 give ratios 1.2 and 1.25, scale 1.2, and a translation
            // from the centre difference.
            Rect editBaseArea = editArea.getArea(true, EditActivity.EditMode.Frame, EditActivity.DetailEditMode.None, BottomMenuController.BottomMenuMode.Main);
            float widthRatio = editBaseArea.width() / (float) newViewRect.width();
            float heightRatio = editBaseArea.height() / (float) newViewRect.height();
            float useRatio = widthRatio < heightRatio ? widthRatio : heightRatio;

            float translateX = editBaseArea.centerX() - newViewRect.centerX();
            float translateY = editBaseArea.centerY() - newViewRect.centerY();

            wrapView.setScaleX(useRatio);
            wrapView.setScaleY(useRatio);
            wrapView.setTranslationX(translateX);
            wrapView.setTranslationY(translateY);
        }

        @Override
        public void cleanUp() {

            // release bitmap
            for (Drawable drawable : imageDrawables) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }

            imageDrawables.clear();
            imageDrawables = null;
        }

        @Override
        public Rect getViewRect() {
            // Fits the layout's ratio (height over width) inside the edit area and centres it.
            // Example: area 1000x1200 and ratio 1.5 give height 1500, which is too tall, so height
            // becomes 1200 and width 800, centred 100 px in from the left.
            Rect viewRect = editArea.getArea(true, true, EditActivity.EditMode.Frame, EditActivity.DetailEditMode.None, BottomMenuController.BottomMenuMode.Main);
            float sideRatio = layout.getRatio();

            int newWidth = viewRect.width();
            int newHeight = (int) (newWidth * sideRatio);

            if (newHeight > viewRect.height()) {
                newHeight = viewRect.height();
                newWidth = (int) (newHeight / sideRatio);
            }

            int posX = viewRect.left + (int) ((viewRect.width() - newWidth) / 2.0f);
            int posY = viewRect.top + (int) ((viewRect.height() - newHeight) / 2.0f);
            return new Rect(posX, posY, posX + newWidth, posY + newHeight);
        }

        @Override
        public void refreshView() {
            refreshView(null);
        }

        @Override
        public void refreshView(Executor completion) {
            // If the context has been collected the method returns without placing anything and
            // without running the completion.
            Context context = cashedContext.get();
            if (context == null) {
                return;
            }

            Rect photoViewRatioRect = getViewRect();

            float photoViewWidth = photoViewRatioRect.width();
            float photoViewHeight = photoViewRatioRect.height();

            int integralX, integralY, integralRight, integralBottom;

            ArrayList<MagazineElement> magazineElements = layout.getMagazineElements();
            RectF frame;
            MagazineElement element;

            View elementView;

            // Each element's frame is a fraction of the page. Left and top are truncated and right
            // and bottom rounded up, so neighbours overlap rather than leave a gap. Example: width
            // 900, left 0.333 gives 299 and right 0.667 gives ceil(600.3) = 601.
            for (int i = 0; i < magazineElements.size(); i++) {

                element = magazineElements.get(i);

                if (element.getType() == MagazineElement.Type.Slot) {
                    frame = element.getFrame();

                    integralX = (int) (frame.left * photoViewWidth);
                    integralY = (int) (frame.top * photoViewHeight);
                    integralRight = (int) Math.ceil(frame.right * photoViewWidth);
                    integralBottom = (int) Math.ceil(frame.bottom * photoViewHeight);

                    RectF drawRect = new RectF(integralX, integralY, integralRight, integralBottom);

                    // Elements asking for pixel correction are grown by one pixel on every side.
                    if (element.useViewPXCorrection()) {
                        // grow the slot by one pixel on each side
                        drawRect.set(drawRect.left - 1f, drawRect.top - 1f, drawRect.right + 1f, drawRect.bottom + 1f);
                    }

                    int slotNumber = element.getSlotNumber();

                    SlotView slotView = SlotManager.sharedInstance().getSlot(slotNumber);

                    // Slots are marked made here, because the continue below skips the shared
                    // marking at the end of the loop.
                    if (!element.isViewMade() || slotNumber == -1) {
                        element.setIsViewMade(true);
                    }

                    // The element's tag is set on the slot so that animateAppearSlots can find it
                    // with findViewWithTag.
                    slotView.setTag(element.getTag());

                    setSlotRefreshFinishObserver(slotView);
                    slotView.setPosition(drawRect);

                    // Rotation is set only for a non-zero degree; otherwise the slot keeps the
                    // rotation createLayoutView gave it.
                    if (element.getDegree() != 0) {
                        slotView.setRotation(element.getDegree());
                    }

                    slotView.setPath(element.pathWithFrame(context, new RectF(0, 0, drawRect.width(), drawRect.height())));
                    slotView.setSlotBackgroundColor(element.getBackgroundColor());

                    // Bringing each element to the front in list order makes the magazine element
                    // list decide the stacking order of slots, shapes and images.
                    slotView.bringToFront();
                    slotView.invalidate();
                    continue;
                } else if (element.getType() == MagazineElement.Type.Shape) {
                    frame = element.getFrame();

                    integralX = (int) (frame.left * photoViewWidth);
                    integralY = (int) (frame.top * photoViewHeight);
                    integralRight = (int) Math.ceil(frame.right * photoViewWidth);
                    integralBottom = (int) Math.ceil(frame.bottom * photoViewHeight);

                    RectF magazineRect = new RectF(integralX, integralY, integralRight, integralBottom);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Math.ceil(magazineRect.width()), (int) Math.ceil(magazineRect.height()));
                    params.rightMargin = -(int) magazineRect.width();
                    params.bottomMargin = -(int) magazineRect.height();

                    MagazineShapeView magazineView;
                    // An existing shape view is found by tag and updated in place. The loop moves
                    // on even when the lookup fails, so no replacement view is created for a
                    // shape.
                    if (element.isViewMade()) {
                        magazineView = (MagazineShapeView) view.findViewWithTag(element.getTag());
                        if (magazineView != null) {
                            magazineView.setLayoutParams(params);
                            magazineView.setX(magazineRect.left);
                            magazineView.setY(magazineRect.top);
                            magazineView.bringToFront();

                            // A masking path is set only when the source is not "rectangle"; the
                            // e() result of the fitted path is handed to the shape view.
                            if (!element.getMaskingPathSource().equalsIgnoreCase("rectangle")) {
                                SVGSmartPath sPath = element.pathWithFrame(context, new RectF(0, 0, magazineRect.width(), magazineRect.height()));
                                magazineView.setPath(sPath.e());
                            }
                        }
                        continue;
                    } else {
                        magazineView = new MagazineShapeView(context);
                        magazineView.setLayoutParams(params);
                        magazineView.setX(magazineRect.left);
                        magazineView.setY(magazineRect.top);
                        magazineView.setTag(element.getTag());
                        magazineView.setBGColor(element.getBackgroundColor());
                        magazineView.setUseOnePXCorrection(element.useViewPXCorrection());
                        view.addView(magazineView);

                        if (!element.getMaskingPathSource().equalsIgnoreCase("rectangle")) {
                            SVGSmartPath sPath = element.pathWithFrame(context, new RectF(0, 0, magazineRect.width(), magazineRect.height()));
                            magazineView.setPath(sPath.e());
                        }
                    }
                } else if (element.getType() == MagazineElement.Type.Image) {
                    frame = element.getFrame();

                    integralX = (int) (frame.left * photoViewWidth);
                    integralY = (int) (frame.top * photoViewHeight);
                    integralRight = (int) Math.ceil(frame.right * photoViewWidth);
                    integralBottom = (int) Math.ceil(frame.bottom * photoViewHeight);

                    RectF imageRect = new RectF(integralX, integralY, integralRight, integralBottom);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Math.ceil(imageRect.width()), (int) Math.ceil(imageRect.height()));
                    params.rightMargin = -(int) imageRect.width();
                    params.bottomMargin = -(int) imageRect.height();

                    // An existing image view found by tag is only moved and re-fronted. If the
                    // lookup fails, a new ImageView is built and added as for a new element.
                    if (element.isViewMade()) {
                        elementView = view.findViewWithTag(element.getTag());
                        if (elementView != null) {
                            elementView.setLayoutParams(params);
                            elementView.setX(imageRect.left);
                            elementView.setY(imageRect.top);
                            elementView.bringToFront();

                            continue;
                        }

                        elementView = new ImageView(context);
                    } else {
                        elementView = new ImageView(context);
                    }

                    elementView.setLayoutParams(params);
                    elementView.setX(imageRect.left);
                    elementView.setY(imageRect.top);
                    elementView.setTag(element.getTag());

                    elementView.setBackgroundColor(element.getBackgroundColor());

                    // The drawable is recorded before being shown so that cleanUp can later
                    // recycle its bitmap.
                    Drawable drawable = element.sourceImage(context);
                    imageDrawables.add(drawable);
                    ((ImageView) elementView).setImageDrawable(drawable);

                    view.addView(elementView);
                } else {
                    continue;
                }

                // Reached only after a shape or image view has been newly created and added; the
                // update branches leave with continue before this point.
                element.setIsViewMade(true);
            }

            if (completion != null) {
                completion.execute();
            }
        }

        @Override
        public void refreshViewSize() {
            changeViewRect(getViewRect());
        }

        @Override
        public void willAnimateAppear() {
            // Sets alpha 0 on every element that animateAppear will fade in, so nothing shows at
            // full alpha before its fade starts; the stamp attachments are hidden here and shown
            // again by animateAppear.
            for (MagazineElement element : layout.getMagazineElements()) {

                if (!element.isAnimateAppear()) {
                    continue;
                }

                if (element.getType() == MagazineElement.Type.Slot) {

                    SlotView slotView = null;
                    // A slot element is hidden only once its view is made and its slot number is
                    // not -1; shape and image views are assumed to be found by their tags.
                    if (element.isViewMade()) {
                        int slotNumber = element.getSlotNumber();
                        if (slotNumber != -1) {
                            slotView = SlotManager.sharedInstance().getSlot(slotNumber);
                        }
                    }

                    if (slotView != null) {
                        slotView.setAlpha(0.0f);
                    }

                } else if (element.getType() == MagazineElement.Type.Shape) {
                    if (element.isViewMade()) {
                        view.findViewWithTag(element.getTag()).setAlpha(0.0f);
                    }
                } else if (element.getType() == MagazineElement.Type.Image) {
                    if (element.isViewMade()) {
                        view.findViewWithTag(element.getTag()).setAlpha(0.0f);
                    }
                }
            }

            DecoLayout.stamp_layout.magazineAttachmentHide(false);
        }
    }

    static class CurveLayoutViewController extends LayoutViewController {

        private ArrayList<PivotView> pivotViews = null;

        public CurveLayoutViewController(Context context, Layout layout) {
            super(context, layout);

            wrapView = new WrapView(context);

            view = new BaseViewDefault(context);
            wrapView.addView(view);

            for (int i = 0; i < layout.getNumberOfSlots(); i++) {
                view.addView(SlotManager.sharedInstance().getSlot(i));
            }

            ArrayList<Pivot> pivots = layout.getPivots();
            if (pivots != null) {
                pivotViews = new ArrayList<PivotView>();
                PivotView pivotView;

                for (int i = 0; i < pivots.size(); i++) {
                    pivotView = new PivotView(context, pivots.get(i));
                    pivotView.setPoints(layout.getPoints());

                    pivotView.setRefreshLayoutViewExecutor(new CurveRefreshExecutor());

                    pivotViews.add(pivotView);
                    wrapView.addView(pivotView);
                }
            }
        }

        @Override
        public void refreshView() {
            refreshView(null);
        }

        /**
         * Curve slots are built like the polygon ones, but each path is first rounded with the
         * layout's roundness at the polygon's own rounding-point indices.
         */
        @Override
        public void refreshView(Executor completion) {
            Rect baseViewRatioRect = getViewRect();

            ArrayList<PointF> points = layout.getPoints();

            ArrayList<Polygon> polygons = layout.getPolygons();

            // Holds one index list per polygon; the second loop reads it with get(i), so it needs
            // at least as many entries as there are polygons.
            ArrayList<ArrayList<Integer>> roundingPoint = layout.getRoundingPoint();

            SVGSmartPath path;
            RectF rect;

            // The margin and spacing math is the same as in the stack controller: longer side,
            // truncated frame doubled, spacing from the remainder, both halved to per-side values.
            float baseViewWidth = baseViewRatioRect.width() < baseViewRatioRect.height() ? baseViewRatioRect.height() : baseViewRatioRect.width();

            float frameWidth = (int) (layout.getBorderMargin() * 0.15f * baseViewWidth);
            frameWidth *= 2.0f;

            float spacingWidth = (int) (layout.getBorderSpacing() * 0.1f * (baseViewWidth - frameWidth));

            frameWidth /= 2.0f;
            spacingWidth /= 2.0f;

            // shadow setting
            float shadowStrength = layout.getShadowStrength();
            float shadowPosition = Layout.getShadowPosition(shadowStrength);

            float baseViewPreviewSize = baseViewRatioRect.width() > baseViewRatioRect.height() ? baseViewRatioRect.width() : baseViewRatioRect.height();
            float shadowRadiusRatio = Layout.getShadowStrength(shadowStrength);
            int shadowRadius = Layout.getShadowRadius(shadowRadiusRatio, baseViewPreviewSize);

            // Width and height remove frame and spacing on both sides, and the paths are later
            // moved by frame plus spacing into that inner area.
            float width = baseViewRatioRect.width() - (frameWidth * 2) - spacingWidth * 2;
            float height = baseViewRatioRect.height() - (frameWidth * 2) - spacingWidth * 2;

            ArrayList<SVGSmartPath> paths = new ArrayList<SVGSmartPath>();

            int size;
            for (int i = 0; i < polygons.size(); i++) {

                path = polygons.get(i).getSmartPath(points, width, height);

                paths.add(path);

                rect = path.b();
                size = (int) (rect.width() > rect.height() ? rect.height() : rect.width());
            }

            setNumberOfSlotsToCount(polygons.size());

            SlotView slotView;
            for (int i = 0; i < polygons.size(); i++) {

                polyPath = paths.get(i);

                // create rounded path
                // reference path, roundingPointValue
                polyPath = polyPath.a(layout.getRoundness(), roundingPoint.get(i));
                polyPath.g();

                polyPath.a(frameWidth + spacingWidth, frameWidth + spacingWidth);
                // Here positive spacing and the zero-spacing a(1, …, 9999.9f) step are either-or,
                // so exactly one of them runs per slot.
                if (spacingWidth > 0) {
                    polyPath = polyPath.b(-spacingWidth);
                } else {
                    polyPath = polyPath.a(1, SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
                }

                slotRect = polyPath.b();
                polyPath.a(-slotRect.left, -slotRect.top);
                slotView = SlotManager.sharedInstance().getSlot(i);
                setSlotRefreshFinishObserver(slotView);
                slotView.setPosition(slotRect);
                slotView.setShadowPosition(shadowPosition);
                slotView.setShadowRadius(shadowRadius);
                slotView.setPath(polyPath);
                slotView.invalidate();
            }

            if (polygons.size() == 0) {
                slotRefreshFinished(null);
            }

            // Pivots are shown only while isPivotOn and are refreshed with the same inset area the
            // polygons were scaled into.
            if (pivotViews != null) {
                if (isPivotOn) {
                    float pivotViewX = baseViewRatioRect.left + frameWidth + spacingWidth;
                    float pivotViewY = baseViewRatioRect.top + frameWidth + spacingWidth;

                    RectF draggableRect = new RectF(pivotViewX, pivotViewY, pivotViewX + width, pivotViewY + height);

                    for (PivotView pivotView : pivotViews) {
                        pivotView.setVisibility(View.VISIBLE);

                        pivotView.refreshView(draggableRect);
                    }

                } else {
                    for (PivotView pivotView : pivotViews) {
                        pivotView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            if (completion != null) {
                completion.execute();
            }
        }

        @Override
        public void refreshViewSize() {
            changeViewRect(getViewRect());
        }

        class CurveRefreshExecutor implements Executor {
            @Override
            public void execute() {
                CurveLayoutViewController.this.refreshView();
            }
        }
    }

    /**
     * Working values for the slot currently being processed, reassigned inside several refresh
     * loops; after a refresh they hold the last slot's path and rect.
     */
    public static SVGSmartPath polyPath;
    public static RectF slotRect;
    private static int[] rightArcIndices;

    static class CollageLayoutViewController extends LayoutViewController implements BaseViewCollage.BaseViewCollageDelegate {

        private WeakReference<Context> cashedContext = null;

        /**
         * Base view for free-placed collage items; this controller is its delegate for double taps
         * and base touches.
         */
        private BaseViewCollage collageView = null;

        // 1회만 slot view 를 초기화 시키기 위한 변수
        private boolean needSlotInitialize = false;

        public CollageLayoutViewController(Context context, Layout layout) {
            super(context, layout);

            cashedContext = new WeakReference<Context>(context);

            wrapView = new WrapView(context);

            collageView = new BaseViewCollage(context);
            collageView.setDelegate(this);

            view = collageView;
            wrapView.addView(view);

            // The first refreshView call takes the one-time setup branch, and later calls render
            // the slot bitmaps.
            needSlotInitialize = true;
        }

        /**
         * Returns a padded copy of the bitmap with an optional white border and shadow, or null
         * once the context is gone. Example: a 400x300 bitmap with frame 12 gives a 424x324 image
         * on a 464x364 canvas, with the bitmap drawn at (32, 32).
         */
        private Bitmap createCollageImage(Bitmap bitmap, int frameWidth, boolean shadowOn, float shadowOffsetX, int shadow_size) {
            Context context = cashedContext.get();
            if (context == null) {
                return null;
            }

            final int backSize = 20;

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Paint backpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backpaint.setStyle(Paint.Style.FILL);

            // The backing rect is white only when a frame is wanted; with no frame it is
            // transparent, so the padding stays see-through.
            if (frameWidth <= 0) {
                backpaint.setColor(Color.TRANSPARENT);
            } else {
                backpaint.setColor(Color.WHITE);
            }

            int imageW = bitmap.getWidth() + frameWidth * 2;
            int imageH = bitmap.getHeight() + frameWidth * 2;
            int canvasW = imageW + backSize * 2;
            int canvasH = imageH + backSize * 2;

            Bitmap canvasImage = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
            BitmapDrawable canvasImageDrawable = new BitmapDrawable(context.getResources(), canvasImage);

            Canvas canvas = new Canvas(canvasImage);
            canvas.drawRect(backSize, backSize, imageW + backSize, imageH + backSize, backpaint);

            float frameBackDx = (float) frameWidth + backSize;
            float frameBackDy = (float) frameWidth + backSize;
            canvas.drawBitmap(bitmap, frameBackDx, frameBackDy, paint);

            // Frame 과 함께 Shadow Image 생성
            if (shadowOn && !(shadow_size <= 0)) {

                // The shadow is built from a half-size copy and drawn back at twice the shadow
                // bitmap's size, moved by the shadow offset on both axes. The framed image is then
                // drawn over it, and both intermediate bitmaps are recycled.
                Bitmap tempBitmap = JBImage.resizeByRatio(canvasImage, 0.5f);
                Bitmap shadowImage = JBImage.createShadowImage(tempBitmap, shadow_size);

                BitmapDrawable shadowImageDrawable = new BitmapDrawable(context.getResources(), shadowImage);

                Bitmap returnImage = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
                Canvas returnCanvas = new Canvas(returnImage);

                int ox = (int) shadowOffsetX;
                shadowImageDrawable.setBounds(ox, ox, ox + shadowImage.getWidth() * 2, ox + shadowImage.getHeight() * 2);
                shadowImageDrawable.draw(returnCanvas);

                shadowImage.recycle();
                shadowImage = null;

                canvasImageDrawable.setBounds(0, 0, canvasImage.getWidth(), canvasImage.getHeight());
                canvasImageDrawable.draw(returnCanvas);

                canvasImage.recycle();
                canvasImage = null;

                return returnImage;
            } else {
                return canvasImage;
            }
        }

        /**
         * Convenience form of refreshViewBody with no completion, used after every slot has
         * reported that its refresh is finished.
         */
        private void refreshViewBody() {
            refreshViewBody(null);
        }

        /**
         * Draws each filled slot into a bitmap, wraps it with frame and shadow, and installs or
         * updates the matching collage item in DecoLayout.deco_list.
         */
        private void refreshViewBody(Executor completion) {
            Context context = cashedContext.get();
            if (context == null) {
                return;
            }

            SlotView slotView;

            // shadow setting
            float shadowStrength = layout.getShadowStrength();
            float shadowRadiusRatio = Layout.getShadowStrength(shadowStrength);
            float shadowOffsetX = Layout.getShadowPosition(shadowStrength);
            // Shadow radius is scaled from the collage item standard size rather than from a view
            // rect, so every item gets the same shadow whatever its size.
            int shadowRadius = Layout.getShadowRadius(shadowRadiusRatio, Common.getCollageItemStandardSize());

            for (int i = 0; i < layout.getNumberOfSlots(); i++) {

                slotView = SlotManager.sharedInstance().getSlot(i);

                // The loop stops at the first slot without an image, so any filled slots after an
                // empty one are not rendered.
                if (slotView.getImageKey() == 0) {
                    break;
                }

                // The slot view's size, less the same 20 px per side used as backSize in
                // createCollageImage, is clamped to at least 1 so createBitmap never gets zero.
                int slotWidth = slotView.getWidth() - 20 * 2;
                if (slotWidth <= 0) {
                    slotWidth = 1;
                }
                int slotHeight = slotView.getHeight() - 20 * 2;
                if (slotHeight <= 0) {
                    slotHeight = 1;
                }

                // The frame width comes from the standard item size, floored to whole pixels; for
                // example, standard 300 and margin 0.2 give floor(9.0) = 9.
                float frameWidth = (float) Math.floor(Common.getCollageItemStandardSize() * layout.getBorderMargin() * 0.15f);

                // offscreen bitmap 에 slot view 내용 draw
                Bitmap bitmap = Bitmap.createBitmap(frameWidth <= 0 ? Math.max(1, slotWidth - 1) : slotWidth, frameWidth <= 0 ? Math.max(1, slotHeight - 1) : slotHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                if (frameWidth <= 0) {

                    Paint filledPaint = new Paint();
                    filledPaint.setColor(Color.WHITE);
                    filledPaint.setStyle(Paint.Style.FILL);

                    canvas.drawPaint(filledPaint);
                }
                slotView.drawCanvasForCollage(canvas);

                // 생성된 Bitmap 위에 Frame 및 Shdaow Image 생성
                Bitmap collageBitmap = createCollageImage(bitmap, (int) frameWidth, slotView.isShadowOn(), shadowOffsetX, shadowRadius);
                // The intermediate bitmap is recycled once createCollageImage has drawn it into
                // the returned image.
                bitmap.recycle();
                BitmapDrawable returnBitmap = new BitmapDrawable(context.getResources(), collageBitmap);

                CollageControlView bitmapSlot = slotView.getCollageSlot();
                // The first render creates the collage item with the application context and
                // inserts it into the deco list at the slot index. Later renders only swap the
                // drawable and padding.
                if (bitmapSlot == null) {

                    bitmapSlot = new CollageControlView(context.getApplicationContext(), DecoControlView.COLLAGE_ITEM, returnBitmap, frameWidth + 20);
                    bitmapSlot.setSlotKey(i);

                    slotView.setCollageSlot(bitmapSlot);

                    DecoLayout.deco_list.add(i, bitmapSlot);
                } else {
                    bitmapSlot.changeDrawable(returnBitmap, frameWidth + 20);
                    bitmapSlot.setSlotKey(i);
                }
            }

            collageView.invalidate();

            if (completion != null) {
                completion.execute();
            }
        }

        /**
         * Sizes the new slot so its longer side equals the collage standard size, keeping the
         * image's aspect. Example: preview 1200x800 and standard 300 give ratio 0.25 and a 300x200
         * slot. The slot is added hidden.
         */
        @Override
        public void addNewSlotToView(int slotNumber, final Executor completion) {

            final SlotView slotView = SlotManager.sharedInstance().getSlot(slotNumber);

            Bitmap fillableBitmap = ImageManager.sharedInstance().getImage(slotView.getImageKey()).getPreview();

            int longerLength = fillableBitmap.getWidth() > fillableBitmap.getHeight() ? fillableBitmap.getWidth() : fillableBitmap.getHeight();

            float standardSize = Common.getCollageItemStandardSize();

            float ratio = standardSize / longerLength;

            float itemWidth = fillableBitmap.getWidth() * ratio;
            float itemHeight = fillableBitmap.getHeight() * ratio;

            RectF slotRect = new RectF(0, 0, itemWidth, itemHeight);

            slotView.setPosition(slotRect);
            slotView.setPath(new SVGSmartPath(new RectF(0, 0, slotRect.width(), slotRect.height())));
            slotView.setIsCollage(true);
            slotView.setVisibility(View.INVISIBLE);

            ViewGroup parentView = (ViewGroup) slotView.getParent();
            if (slotView.getParent() != null) {
                parentView.removeView(slotView);
            }

            view.addView(slotView);

            // The completion waits for the first layout pass after the slot is added; the listener
            // removes itself first, so it fires only once.
            slotView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    OSVersionException.removeOnGlobalLayoutListener(slotView, this);

                    if (completion != null) {
                        completion.execute();
                    }
                }
            });
        }

        @Override
        public void onCollageDoubleTap(int index) {
            // The index refers to DecoLayout.deco_list; the slot is found from that collage item
            // and the popup opens at the item's centre.
            DecoControlView deco = DecoLayout.deco_list.get(index);
            SlotView slotView = SlotManager.sharedInstance().findSlotByCollageItem(deco);
            Point point = new Point((int) deco.getCenterX(), (int) deco.getCenterY());

            if (delegate != null) {
                delegate.requestShowPopupMenuAt(point, SlotManager.sharedInstance().findSlotNumber(slotView));
            }

        }

        @Override
        public void onTouchDownOnBase() {
            if (delegate != null) {
                delegate.onLayoutBaseTouchDown();
            }
        }

        @Override
        public void onTouchUpOnBase() {
            if (delegate != null) {
                delegate.onLayoutBaseTouchUp();
            }
        }

        @Override
        public void refreshView() {
            refreshView(null);
        }

        @Override
        public void refreshView(Executor completion) {

            // First call only: filled slots are sized and added hidden, the observer is set to
            // wait for the filled count, and the method returns without rendering. Rendering then
            // happens in slotRefreshFinished once every slot has reported.
            if (needSlotInitialize) {
                needSlotInitialize = false;

                SlotView slotView;

                // 실제 이미지가 들어있는 개수를 가져와야함
                int slotCount = SlotManager.sharedInstance().countImageFilledSlot();
                setNumberOfSlotsToCount(slotCount);

                int imageKey;
                for (int i = 0; i < layout.getNumberOfSlots(); i++) {
                    slotView = SlotManager.sharedInstance().getSlot(i);

                    imageKey = slotView.getImageKey();
                    // Slots without an image are skipped here, so the slots that are sized and
                    // registered match the count handed to the observer above.
                    if (imageKey == 0) {
                        continue;
                    }

                    slotView.setDrawingCache(false);

                    setSlotRefreshFinishObserver(slotView);

                    Bitmap fillableBitmap = ImageManager.sharedInstance().getImage(imageKey).getPreview();

                    int longerLength = fillableBitmap.getWidth() > fillableBitmap.getHeight() ? fillableBitmap.getWidth() : fillableBitmap.getHeight();

                    float standardSize = Common.getCollageItemStandardSize();

                    float ratio = standardSize / longerLength;

                    float itemWidth = fillableBitmap.getWidth() * ratio;
                    float itemHeight = fillableBitmap.getHeight() * ratio;

                    RectF slotRect = new RectF(0, 0, itemWidth, itemHeight);

                    slotView.setPosition(slotRect);
                    slotView.setPath(new SVGSmartPath(new RectF(0, 0, slotRect.width(), slotRect.height())));

                    slotView.setVisibility(View.INVISIBLE);

                    ViewGroup parentView = (ViewGroup) slotView.getParent();
                    if (slotView.getParent() != null) {
                        parentView.removeView(slotView);
                    }

                    view.addView(slotView);
                }

                SlotManager.sharedInstance().setSlotIsCollage(true);

                // With no filled slots nothing would report, so the finish is reported once
                // directly.
                if (slotCount == 0) {
                    slotRefreshFinished(null);
                }
                if (completion != null) {
                    completion.execute();
                }

                return;
            }

            refreshViewBody(completion);
        }

        @Override
        public void refreshViewSize() {
            changeViewRect(getViewRect());
        }

        @Override
        public void setViewInteractionEnabled(boolean enabled) {
            collageView.setInteractionEnabled(enabled);

            // The deco layer is toggled too, because the collage items live in DecoLayout rather
            // than in the base view.
            DecoLayout.setInteractionEnabled(enabled);
        }

        @Override
        public void showPopupMenuAt(Point touchPoint) {
            if (delegate != null) {
                delegate.requestShowPopupMenuAt(touchPoint, -1);
            }
        }

        @Override
        protected void slotRefreshFinished(SlotView slotView) {
            // Counts reports from slots. Once the expected count is reached and a finish executor
            // is set, both counters are reset, the items are rendered, the executor runs and is
            // cleared, and the items are rendered again. Without an executor the counter keeps
            // growing.
            slotRefreshFinishObserverCounter++;

            if (slotRefreshFinishObserverCounter >= numberOfSlotsToCount) {
                if (executorForSlotRefreshFinish != null) {
                    slotRefreshFinishObserverCounter = 0;
                    numberOfSlotsToCount = 0;

                    refreshViewBody();

                    executorForSlotRefreshFinish.execute();

                    executorForSlotRefreshFinish = null;

                    refreshViewBody();
                }
            }
        }

    }

    static class CircleLayoutViewController extends LayoutViewController {

        public CircleLayoutViewController(Context context, Layout layout) {
            super(context, layout);

            wrapView = new WrapView(context);

            view = new BaseViewDefault(context);
            wrapView.addView(view);

            for (int i = 0; i < layout.getNumberOfSlots(); i++) {
                view.addView(SlotManager.sharedInstance().getSlot(i));
            }

            // Outside clipping is always off for circle layouts, whatever the layout object says.
            view.setIsOutsideClipped(false);
        }

        @Override
        public void refreshView() {
            refreshView(null);
        }

        /**
         * Builds three slots from fixed geometry: a centre circle-like square plus left and right
         * halves each combined with it. It needs at least three managed slots, and a
         * centre-exception list, when present, needs three entries.
         */
        @Override
        public void refreshView(Executor completion) {

            Rect baseViewRatioRect = getViewRect();

            SVGSmartPath path;
            RectF slotRect;

            // Longer side, truncated to an int. Unlike the other controllers, frame and spacing
            // are not doubled; they already hold the total of both sides, and the per-side offsets
            // are their truncated halves.
            int baseViewWidth = baseViewRatioRect.width() < baseViewRatioRect.height() ? baseViewRatioRect.height() : baseViewRatioRect.width();

            float frameWidth = (int) (layout.getBorderMargin() * 0.15f * baseViewWidth);

            float spacingWidth = (int) (layout.getBorderSpacing() * 0.1f * (baseViewWidth - frameWidth));

            // offsets on one side, rounded down to whole pixels
            float frameOffset = (int) frameWidth / 2;
            float spacingOffset = (int) spacingWidth / 2;

            // shadow setting
            float shadowStrength = layout.getShadowStrength();
            float shadowPosition = Layout.getShadowPosition(shadowStrength);

            float baseViewPreviewSize = baseViewRatioRect.width() > baseViewRatioRect.height() ? baseViewRatioRect.width() : baseViewRatioRect.height();
            float shadowRadiusRatio = Layout.getShadowStrength(shadowStrength);
            int shadowRadius = Layout.getShadowRadius(shadowRadiusRatio, baseViewPreviewSize);

            // Example: 1000x1000, margin 0.2, spacing 0.5 give frame 30 and spacing (int)(0.05 *
            // 970) = 48, so offsets 15 and 24, width and height 922, and cornerRadius 230.5 times
            // roundness.
            float width = baseViewRatioRect.width() - frameWidth - spacingWidth;
            float height = baseViewRatioRect.height() - frameWidth - spacingWidth;

            float sideLength = width > height ? height : width;

            float cornerRadius = sideLength / 4.0f * layout.getRoundness();

            setNumberOfSlotsToCount(layout.getNumberOfSlots());

            // The centre square is 60 percent of the shorter side and centred. In the example, 553
            // wide at (184, 184), passed to c() with 553 / 2 = 276 by integer division.
            int cutLength = (int) (sideLength * 0.6f);

            int cutWidth = (int) ((width - cutLength) / 2.0f);
            int cutHeight = (int) ((height - cutLength) / 2.0f);

            SVGSmartPath centerPath = new SVGSmartPath(new RectF(cutWidth, cutHeight, cutWidth + cutLength, cutHeight + cutLength));
            centerPath = centerPath.c(cutLength / 2);
            centerPath.g();

            // Exactly three slots are always placed, in the order centre, left, right, whatever
            // getNumberOfSlots() returns.
            int renderSlotCount = 3;

            SVGSmartPath leftPath = new SVGSmartPath(new RectF(0, 0, width / 2.0f, height));

            // The halves are split at width / 2, and with a positive radius each is passed through
            // a() with its own index pair, {2, 3} for the left and {0, 1} for the right.
            if (cornerRadius > 0) {
                leftPath = leftPath.a(cornerRadius, new int[] {2, 3});
                leftPath.g();
            }

            SVGSmartPath leftArcPath = leftPath;

            // Each half is combined with the centre path using the same a(…, a.b, c.a, c.a) form
            // as the shape controller's fill area.
            SVGSmartPath leftRectPath = leftArcPath.a(centerPath, SVGSmartPath.a.b, SVGSmartPath.c.a, SVGSmartPath.c.a);

            SVGSmartPath rightPath = new SVGSmartPath(new RectF(width / 2.0f, 0, width, height));

            if (cornerRadius > 0) {
                rightArcIndices = new int[2];
                rightPath = rightPath.a(cornerRadius, new int[] {0, 1});
                rightPath.g();
            }

            SVGSmartPath rightArcPath = rightPath;
            SVGSmartPath rightRectPath = rightArcPath.a(centerPath, SVGSmartPath.a.b, SVGSmartPath.c.a, SVGSmartPath.c.a);

            SVGSmartPath[] paths = {centerPath, leftRectPath, rightRectPath};

            ArrayList<PointF> centerException = layout.getCenterException();

            SlotView slotView;
            for (int i = 0; i < renderSlotCount; i++) {

                path = paths[i];

                // Each path is moved by the per-side frame and spacing offsets. Positive spacing
                // applies b(-spacingOffset); otherwise the zero-spacing a(1, …, 9999.9f) step
                // runs.
                path.a(frameOffset + spacingOffset, frameOffset + spacingOffset);
                if (spacingWidth > 0) {
                    path = path.b(-spacingOffset);
                } else {
                    path = path.a(1, SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
                }

                // The rect from b() is the slot position, and the path is given the negated left
                // and top so it starts in slot-local coordinates.
                slotRect = path.b();
                path.a(-slotRect.left, -slotRect.top);
                slotView = SlotManager.sharedInstance().getSlot(i);

                if (centerException != null) {
                    slotView.setCenterException(centerException.get(i));
                }

                setSlotRefreshFinishObserver(slotView);
                slotView.setPosition(slotRect);
                slotView.setShadowPosition(shadowPosition);
                slotView.setShadowRadius(shadowRadius);
                slotView.setPath(path);
                slotView.invalidate();
            }

            if (completion != null) {
                completion.execute();
            }
        }

        @Override
        public void refreshViewSize() {
            // Re-applies the view rect through the base class whenever the available size changes;
            // the slot paths are not rebuilt here.
            changeViewRect(getViewRect());
        }
    }
}
