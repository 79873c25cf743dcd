/*
 * Holds the capture screen's layout state as a static shared instance: the list of layout
 * collections, the layout the user selected, the layout being captured, and the index of the slot
 * to be shot next. setDefaults or setLayoutKeys fill the collections and pick the first layout.
 * The refresh methods then read capturingLayout and capturingLayoutSlotIndex to size the camera's
 * fit view, set the crop and black mask, and redraw the layout button through
 * JBGLCaptureViewManager. Layouts passed to the setters are stored as the result of clone(), not
 * as the passed object. The refresh calls expect JBGLCamera and JBGLCaptureViewManager to exist
 * already.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.layout.JBLayoutManager;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureLayoutManager {

    private final String TAG = "JBGLCaptureLayoutMan.";

    /**
     * Created by newManager and cleared by releaseManager; getManager returns null outside that
     * span.
     */
    private static JBGLCaptureLayoutManager sharedInstance;

    private JBLayout capturingLayout;
    private JBLayout selectedLayout;
    private JBLayout cachingLayout;

    /**
     * Zero-based slot of capturingLayout to be shot next. countUpCapturingLayoutSlotIndex advances
     * it, and the mask and view refreshes act only while it is below the layout's slotCount.
     */
    private int capturingLayoutSlotIndex;

    /**
     * Keys last passed to setLayoutKeys, in order; each key that JBLayoutManager resolves adds one
     * entry to layoutCollections.
     */
    private List<String> layoutKeys = new ArrayList<>();
    private List<JBLayoutCollection> layoutCollections = new ArrayList<>();


    /**
     * The context is not used.
     */
    public JBGLCaptureLayoutManager(Context context) {
    }

    public static JBGLCaptureLayoutManager getManager() {
        return sharedInstance;
    }

    public static void newManager(Context context) {
        sharedInstance = new JBGLCaptureLayoutManager(context);
    }

    /**
     * newManager must have run first, since release is called on the shared instance before it is
     * dropped.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    public void countUpCapturingLayoutSlotIndex() {
        this.capturingLayoutSlotIndex++;
    }

    public JBLayout getCachingLayout() {
        return cachingLayout;
    }

    public JBLayout getCapturingLayout() {
        return capturingLayout;
    }

    public int getCapturingLayoutSlotIndex() {
        return capturingLayoutSlotIndex;
    }

    /**
     * Returns the live list, so setDefaults and setLayoutKeys, which clear it, also empty any list
     * a caller still holds.
     */
    public List<JBLayoutCollection> getLayoutCollections() {
        return layoutCollections;
    }

    /**
     * Renders layout into a bitmap drawn with line width 0; only the first element of outputSizes
     * and checkLargeSizes is read.
     */
    public Bitmap getLayoutImage(
            JBLayout layout,
            List<String> thumbnailPaths,
            List<Bitmap> thumbnailImages,
            List<JBSize<Float>> outputSizes,
            List<Boolean> checkLargeSizes
    ) {

        JBLayoutDrawer.DrawingOptions layoutImageDrawingOptions = new JBLayoutDrawer.DrawingOptions();
        layoutImageDrawingOptions.lineWidth = 0;
        layoutImageDrawingOptions.standardType = JBLayoutDrawer.StandardType.SIZE_LIMIT_PIXELS;

        // A JOIN layout takes its requested output size as it is, replacing the options' size
        // object. Other types get a square pixel limit: 2048 by 2048 when checkLargeSizes says so,
        // and 99999 by 99999 otherwise. JBLayoutDrawer.getSize then turns this limit into the
        // drawn size.
        if (layout.type == JBLayout.Type.JOIN) {
            layoutImageDrawingOptions.size = outputSizes.get(0);
        }
        else {
            if (checkLargeSizes.get(0)) {
                layoutImageDrawingOptions.size.set(2048.0f, 2048.0f);
            }
            else {
                layoutImageDrawingOptions.size.set(99999.0f, 99999.0f);
            }
        }

        return JBLayoutDrawer.getLayoutBitmap(layout, thumbnailPaths, thumbnailImages, JBLayoutDrawer.getSize(layout, layoutImageDrawingOptions));
    }

    public JBLayout getSelectedLayout() {
        return selectedLayout;
    }

    /**
     * Order matters: both layouts and the slot index must be set before the refresh calls, which
     * read capturingLayout and capturingLayoutSlotIndex.
     */
    public void refreshAfterSettingSelectedLayoutAndCapturingLayout(JBLayout selectedLayout) {
        setSelectedLayout(selectedLayout);
        setCapturingLayout(selectedLayout);
        resetCapturingLayoutSlotIndex();

        refreshLayoutCameraViews();
        refreshLayoutCameraMask();
        refreshLayoutButtonViewImage();
    }

    public void refreshLayoutButtonAnimation() {

        JBGLCaptureViewManager captureViewManager = JBGLCaptureViewManager.getManager();

        // Drops the old blink first, so repeated refreshes do not stack animators on the overlay.
        captureViewManager.getOptionLayout().getLayoutView().removeAllAnimations();

        // The overlay blinks for any multi-slot layout and for every MAGAZINE layout; a
        // single-slot layout of another type hides it. The layout is read from the shared
        // instance.
        if (getManager().capturingLayout.slotCount != 1 || getManager().capturingLayout.type == JBLayout.Type.MAGAZINE) {

            // Alpha falls from 1 to 0 in 1000 ms, then reverses, without end, giving a 2-second
            // fade cycle.
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    captureViewManager.getOptionLayout().getLayoutView().overlayImageView
                            .setAlpha((float) animation.getAnimatedValue());
                }
            });

            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(1000);
            captureViewManager.getOptionLayout().getLayoutView().addAnimation(animator);

            captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.VISIBLE);

        }
        else {
            captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void refreshLayoutButtonViewImage() {

        JBLayout capturingLayout = getCapturingLayout();

        JBLayoutDrawer.DrawingOptions thumbnailDrawingOptions = JBLayoutDrawer.getMainThumbnailDrawingOptions(capturingLayout);

        JBGLCaptureViewManager captureViewManager = JBGLCaptureViewManager.getManager();

        // While the first slot of a layout that needs an aspect change is up, the button transform
        // is switched off and applied once in that state; in every other case it stays on.
        if (capturingLayout.needChangeAspect() && capturingLayoutSlotIndex == 0) {
            JBGLCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(false);
            JBGLCaptureViewManager.getManager().getOptionLayout().getLayoutView().applyButtonTransform();
        }
        else {
            JBGLCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);
        }

        // The same layout, slot and options draw both images; the boolean picks the overlay
        // variant that the animation fades.
        captureViewManager.getOptionLayout().getLayoutView().imageView.setImageBitmap(JBLayoutDrawer.getMainThumbnailBitmap(capturingLayout, capturingLayoutSlotIndex, false, thumbnailDrawingOptions));
        captureViewManager.getOptionLayout().getLayoutView().overlayImageView.setImageBitmap(JBLayoutDrawer.getMainThumbnailBitmap(capturingLayout, capturingLayoutSlotIndex, true, thumbnailDrawingOptions));

        refreshLayoutButtonAnimation();
    }

    public void refreshLayoutCameraMask() {
        refreshLayoutCameraMask(capturingLayout);
    }

    /**
     * Sets camera cropping and the black mask for the current slot of layout, in the mask view's
     * size for the current screen orientation.
     */
    public void refreshLayoutCameraMask(JBLayout layout) {

        JBSize<Integer> size = JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(JBGLCamera.getCamera().getScreenOrientation());
        int capturingLayoutSlotIndex = this.capturingLayoutSlotIndex;

        // Past the last slot nothing here changes, though the grid leveler view is still refreshed
        // below.
        if (layout.slotCount > this.capturingLayoutSlotIndex) {

            JBRect<Float> rect = JBLayoutDrawer.getFrame(layout, capturingLayoutSlotIndex, size.toFloatSize());

            // A full-screen slot needs no crop, so the ratio is 0 and the mask path is cleared.
            if (layout.isFullScreenLayout(capturingLayoutSlotIndex, JBGLCamera.getCamera().getScreenOrientation())) {
                JBGLCamera.getCamera().crop = false;
                JBGLCamera.getCamera().cropRatio = 0;
                JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(null, false);
            }
            else {
                Path path = JBLayoutDrawer.getMaskPath(layout, capturingLayoutSlotIndex, size.toFloatSize());
                boolean useTransparent = JBLayoutDrawer.getUseTransparentMask(layout, capturingLayoutSlotIndex);

                JBGLCamera.getCamera().crop = true;
                // Crop ratio is the slot frame's height over its width; a frame 1080 wide and 540
                // high gives 0.5.
                JBGLCamera.getCamera().cropRatio = (float)rect.size.height/(float)rect.size.width;
                JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(path, useTransparent);
            }
        }

        JBGLCaptureViewManager.getManager().refreshGridLevelerView();
    }

    public void refreshLayoutCameraViews() {
        refreshLayoutCameraViews(capturingLayout);
    }

    /**
     * Resizes and moves the camera's fit interface layout onto the frame of the current slot of
     * layout.
     */
    public void refreshLayoutCameraViews(JBLayout layout) {

        JBSize<Integer> size = JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(JBGLCamera.getCamera().getScreenOrientation());
        int capturingLayoutSlotIndex = this.capturingLayoutSlotIndex;

        // A zero-sized mask view gives no usable frame, so nothing is changed.
        if (size.width == 0 || size.height == 0) {
            return;
        }

        if (layout.slotCount > this.capturingLayoutSlotIndex) {

            JBRect<Float> rect = JBLayoutDrawer.getFrame(layout, capturingLayoutSlotIndex, size.toFloatSize());

            RelativeLayout fitLayout = JBGLCamera.getCamera().previewLayout.getFitInterfaceLayout();

            if (layout.isFullScreenLayout(capturingLayoutSlotIndex, JBGLCamera.getCamera().getScreenOrientation())) {
                fitLayout.getLayoutParams().width = JBGLCamera.getCamera().previewLayout.getWidth();
                fitLayout.getLayoutParams().height = JBGLCamera.getCamera().previewLayout.getHeight();
                fitLayout.setTranslationX(0);
                fitLayout.setTranslationY(0);
                fitLayout.requestLayout();
            }
            else {

                RectF rectF = rect.getRectF();

                // In landscape the frame's axes are swapped. A frame at left 0 and top 200, 1080
                // wide and 540 high, gives width 540, height 1080, translation x 200 and y 0. In
                // portrait the same frame gives width 1080, height 540 and translation y 200. The
                // int casts truncate.
                if (JBGLCamera.getCamera().getScreenOrientation().isLandscape()) {
                    fitLayout.getLayoutParams().width = (int)rectF.height();
                    fitLayout.getLayoutParams().height = (int)rectF.width();
                    fitLayout.setTranslationX(rectF.top);
                    fitLayout.setTranslationY(rectF.left);
                }
                else {
                    fitLayout.getLayoutParams().width = (int)rectF.width();
                    fitLayout.getLayoutParams().height = (int)rectF.height();
                    fitLayout.setTranslationX(rectF.left);
                    fitLayout.setTranslationY(rectF.top);
                }

                fitLayout.requestLayout();
            }
        }
    }

    /**
     * Leaves both lists null, so setLayoutKeys cannot run until setDefaults has rebuilt them.
     */
    public void release() {

        setCapturingLayout(null);
        setSelectedLayout(null);
        setCachingLayout(null);
        this.layoutKeys = null;
        this.layoutCollections = null;
    }

    /**
     * Replaces the capturing layout with a fresh clone of the same-named layout from its
     * collection, then changes that copy's aspect for orientation and restarts at slot 0. If
     * several layouts share the name, the last one wins.
     */
    public void resetCapturingLayout(JBOrientation orientation) {
        JBLayout originalCapturingLayout = null;
        for (JBLayout copyLayout : capturingLayout.getCollection().getLayouts()) {
            if (copyLayout.name.equals(capturingLayout.name)) {
                originalCapturingLayout = copyLayout;
            }
        }
        setCapturingLayout(originalCapturingLayout);
        capturingLayout.changeAspect(orientation);

        resetCapturingLayoutSlotIndex();
    }

    public void resetCapturingLayoutSlotIndex() {
        capturingLayoutSlotIndex = 0;
    }

    public void setCachingLayout(JBLayout cachingLayout) {
        // Stores a clone, or null; the same holds for the capturing and selected setters.
        this.cachingLayout = cachingLayout != null ? cachingLayout.clone() : null;
    }

    public void setCapturingLayout(JBLayout capturingLayout) {
        this.capturingLayout = capturingLayout != null ? capturingLayout.clone() : null;
    }

    /**
     * Builds one collection holding the default and the default square layout, then selects the
     * first for both selection and capture. layoutKeys is left empty.
     */
    public void setDefaults() {

        if (layoutKeys != null) {
            layoutKeys.clear();
            layoutKeys = null;
        }
        if (layoutCollections != null) {
            layoutCollections.clear();
            layoutCollections = null;
        }

        List<JBLayoutCollection> collections = new ArrayList<>();

        {
            JBLayoutCollection collection = new JBLayoutCollection();

            JBLayout layout = JBLayout.getDefaultLayout();
            layout.setCollection(collection);
            collection.getLayouts().add(layout);

            layout = JBLayout.getDefaultSquareLayout();
            layout.setCollection(collection);
            collection.getLayouts().add(layout);

            collections.add(collection);
        }

        layoutCollections = collections;
        layoutKeys = new ArrayList<>();

        // Selection and capture each get their own clone of the first layout of the first
        // collection, the default layout.
        setSelectedLayout(getLayoutCollections().get(0).getLayouts().get(0));
        setCapturingLayout(getLayoutCollections().get(0).getLayouts().get(0));
    }

    /**
     * Replaces the keys and rebuilds the collections in the same lists; keys with no collection in
     * JBLayoutManager are skipped. At least one key must resolve, or get(0) below throws
     * IndexOutOfBoundsException. The argument must not be the manager's own key list, since that
     * list is cleared first.
     */
    public void setLayoutKeys(List<String> layoutKeys) {

        this.layoutKeys.clear();
        this.layoutCollections.clear();

        this.layoutKeys.addAll(layoutKeys);

        for (String key : this.layoutKeys) {

            JBLayoutCollection collection = JBLayoutManager.getManager().getCollection(key);
            if (collection != null) {
                layoutCollections.add(collection);
            }
        }

        setSelectedLayout(layoutCollections.get(0).getLayouts().get(0));
        setCapturingLayout(layoutCollections.get(0).getLayouts().get(0));
    }

    public void setSelectedLayout(JBLayout selectedLayout) {
        this.selectedLayout = selectedLayout != null ? selectedLayout.clone() : null;
    }
}
