package com.privodex.Moldiv.edit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Util.Executor;
import com.privodex.Util.animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.Util.animation.ViewScaleTranslateAnimation;
import com.privodex.Util.animation.ViewTranslateThenScaleAnimation;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBDevice;
import com.privodex.social.ui.JBSocialViewManager;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

public class EditActivity extends JBCActivity implements FilterThemeLayout.EventListener, DecoLayoutDelegate, StampLayout.UpgradeStampDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate, EditArea, SaveMenuController.SaveMenuDelegate, SubviewController.OnSubButtonClickListener, EmptyViewDelegate, TextInfoDelegate, LayoutViewController.LayoutViewControllerDelegate, WrapView.WrapViewEventDelegate, SlotManager.SlotManagerDelegate, ShopView.OnListener, JBCAbstractInAppView.OnInAppViewListener, JBSocialViewManager.OnEventListener {

    public enum EditMode {
        Frame,
        Text,
        Stamp
    }


    // LAYOUT
    public RelativeLayout layout_area;


    // LAYOUT CONTROLLER
    public LayoutViewController controller = null;


    // VIEW TOUCH BLOCKER
    public ImageView mainTouchBlockerView;


    // SUB VIEW
    public static SubviewController subviewController = null;


    // FILTER EFFECT TIMING (shared by all filter effect tasks)
    private long startTime;
    private long waitTime;




    public enum TouchBlockArea {
        ALL, BottomMenu
    };


    // WRAP VIEW
    private RelativeLayout zoomWrapView;
    private Point offset;

    /**
     * Lifts the selected slot out of its layout into a new ZoomInSlotBaseView and animates that
     * view to fill the current edit area. The whole screen stays touch-blocked until the zoom
     * animation ends.
     */
    public void zoomInSelectedSlot() {

        mainTouchBlock(true, TouchBlockArea.ALL);

        subviewController.setShuffleButtonHidden(true, true);
        subviewController.setAdjustResetButtonHidden(true, true);

        final Layout layout = LayoutManager.sharedInstance().getCurrentLayout();

        final Layout.LayoutType layoutType = layout.getType();
        final int viewWidth = controller.view.getWidth();
        final int viewHeight = controller.view.getHeight();
        final int shortSide = (viewWidth < viewHeight) ? viewWidth : viewHeight;

        // Long touch and single tap are turned off here and none of the listeners below turn them
        // back on. Only interaction is restored when the zoom ends.
        SlotManager.sharedInstance().setSlotLongTouchEnabled(false);
        SlotManager.sharedInstance().setSlotSingleTapEnabled(false);
        final SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
        slotView.setShadowOn(false);
        slotView.setInteractionEnabled(false);
        slotView.setDrawingCache(false);

        RelativeLayout paren = (RelativeLayout) slotView.getParent();

        float selectedSlotParentX, selectedSlotParentY, selectedSlotParentWidth, selectedSlotParentHeight, selectedSlotX, selectedSlotY;
        int zoomedSlotIndex;

        // When the slot has no parent, every position and size is zero. Nothing is removed, and
        // index 0 is recorded.
        if ( slotView.getParent() != null ) {
            selectedSlotParentX = paren.getX();
            selectedSlotParentY = paren.getY();
            selectedSlotParentWidth = paren.getWidth();
            selectedSlotParentHeight = paren.getHeight();

            // The slot view carries 20 px around its content on each side, so +20 gives the
            // content origin. The same inset appears as -40 in the base view size and as -20 when
            // the slot is placed inside the base view.
            selectedSlotX = slotView.getX() + 20;
            selectedSlotY = slotView.getY() + 20;

            if (layoutType == Layout.LayoutType.Stitch) {
                Point offset = ((BaseViewStitch)controller.view).getOffset();

                // In Stitch layouts the scroll offset is added, so the position follows what is
                // currently on screen.
                selectedSlotX += offset.x;
                selectedSlotY += offset.y;
            }

            // The index must be read before removeView, because afterwards indexOfChild would
            // return -1. The slot also has to leave its parent before zoomBaseView.addView takes
            // it, since a View can have only one parent.
            zoomedSlotIndex = paren.indexOfChild(slotView);
            paren.removeView(slotView);
        } else {
            selectedSlotParentX = 0;
            selectedSlotParentY = 0;
            selectedSlotParentWidth = 0;
            selectedSlotParentHeight = 0;

            selectedSlotX = 0;
            selectedSlotY = 0;
            zoomedSlotIndex = 0;
        }

        final ZoomInSlotBaseView zoomBaseView = new ZoomInSlotBaseView(getApplicationContext());
        SlotManager.sharedInstance().setZoomedSlotView(slotView);
        SlotManager.sharedInstance().setZoomedSlotBaseView(zoomBaseView);
        SlotManager.sharedInstance().setZoomedSlotIndex(zoomedSlotIndex);

        Animation scaleAnim = null;
        Animation.AnimationListener animListener = null;

        if (layoutType == Layout.LayoutType.Collage) {

            final CollageControlView collageControlView = slotView.getCollageSlot();

            float loadRatio = collageControlView.getItemLoadRatio();
            float baseRatio = DecoParentLayout.savedFrameRatio;
            // For example, loadRatio 0.5 and a saved frame ratio 0.8 give 0.4. The same ratio
            // scales both the spacing and the slot view.
            float imageMatrixRatio = loadRatio * baseRatio;

            // Margin ( spacing )
            int onSlotSpacing2 = (int)Math.ceil( 20 * imageMatrixRatio );

            // Margin ( border )
            float borderMargin = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

            // Region
            RectF imgSetRegion = new RectF( collageControlView.getItemRect() );

            float x = imgSetRegion.left + onSlotSpacing2;
            float y = imgSetRegion.top + onSlotSpacing2;
            // When there is no border margin, 2 px more are taken off. For example, a 300 px item
            // with spacing 10 gives 300 - 20 - 2 = 278.
            float width = imgSetRegion.width() - onSlotSpacing2 * 2 - ( borderMargin > 0 ? 0 : 2 );
            float height = imgSetRegion.height() - onSlotSpacing2 * 2  - ( borderMargin > 0 ? 0 : 2 );
            float scale = collageControlView.getScale();

            // On tablets the control's scale is multiplied by the current configuration ratio.
            if ( JBDevice.getScreenType().isTablet() ) {
                scale = scale * DecoParentLayout.getCurrentConfigurationRatio();
            }

            float rotate = collageControlView.getAngle();

            slotView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams paramsBaseView = new RelativeLayout.LayoutParams((int) width, (int) height);
            paramsBaseView.rightMargin = (int)-width;
            paramsBaseView.bottomMargin = (int)-height;
            zoomBaseView.setLayoutParams(paramsBaseView);

            zoomBaseView.setOriginalPosition(new PointF(x, y));
            zoomBaseView.setBackgroundColor(Color.WHITE);
            layout_area.addView(zoomBaseView);
            zoomBaseView.setX(x);
            zoomBaseView.setY(y);
            zoomBaseView.setScaleX(scale);
            zoomBaseView.setScaleY(scale);
            zoomBaseView.setRotation(rotate);

            // The position is stored truncated to int, while the view itself is placed at the
            // float x and y.
            zoomBaseView.setCollageZoomInPrevStatus((int)x, (int)y, scale, rotate);

            zoomBaseView.addView(slotView);

            // This centers the slot inside the base view before scaling. For example, a 400 px
            // slot in a 278 px base sits at x = -61.
            slotView.setX((width - slotView.getWidth()) / 2.0f);
            slotView.setY((height - slotView.getHeight()) / 2.0f);

            slotView.setScaleX(imageMatrixRatio);
            slotView.setScaleY(imageMatrixRatio);

            final float zoomedImageWidth = width;
            final float zoomedImageHeight = height;

            // This first animation runs on the layout's wrap view. Its start launches the zoom of
            // the base view, and its end hides the wrap view.
            scaleAnim = new ViewScaleTranslateAnimation(controller.wrapView, 0f, 0f, 0f, 0f);
            scaleAnim.setDuration(900);
            animListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;

                    collageControlView.setVisibility(View.INVISIBLE);

                    Animation scaleTransAnim = null;

                    Rect currentRect = getCurrentArea(true);

                    // The smaller ratio makes the image fit the area. For example, a 1080x1400
                    // area and a 278x278 image give min(3.88, 5.04) = 3.88.
                    final float zoomedScaleX = (float)currentRect.width() / zoomedImageWidth;
                    final float zoomedScaleY = (float)currentRect.height() / zoomedImageHeight;
                    final float zoomScale = (zoomedScaleX < zoomedScaleY) ? zoomedScaleX : zoomedScaleY;

                    // This centers the unscaled image box inside the area. The scale is then
                    // applied on top.
                    final float translateX = currentRect.left + (currentRect.width() - zoomedImageWidth) / 2;
                    final float translateY = currentRect.top + (currentRect.height() - zoomedImageHeight) / 2;

                    slotView.setScaleOfOuterView(zoomScale);

                    scaleTransAnim = new ViewRotateTranslateThenScaleAnimation(zoomBaseView, 0, translateX, translateY, zoomScale, zoomScale);
                    scaleTransAnim.setInterpolator(new DecelerateInterpolator(0.8f));
                    scaleTransAnim.setDuration(1350);
                    scaleTransAnim.setAnimationListener( new SlotZoomInEndListener() );

                    zoomBaseView.startAnimation(scaleTransAnim);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    controller.wrapView.setVisibility(View.INVISIBLE);
                    // This flag is cleared when the 900 ms wrap animation ends, while the 1350 ms
                    // zoom started above may still be running. Touch stays blocked until
                    // SlotZoomInEndListener runs.
                    Common.isAnimationWorking = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                class SlotZoomInEndListener implements Animation.AnimationListener {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        slotView.setInteractionEnabled(true);
                        slotView.invalidate();

                        mainTouchBlock(false, TouchBlockArea.ALL);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }

            };
        } else {
            int zoomInSlotBaseViewX, zoomInSlotBaseViewY;
            int zoomInSlotBaseViewWidth, zoomInSlotBaseViewHeight;

            float stitchMagazineOriginalSlotSpaceScale = 0.1f;

            // For example, border spacing 0.05 on a 1000 px short side gives 0.05 * 0.1 * 1000 * 2
            // = 10 px of spacing, so 5 px on each side.
            float zoomedSlotSpacing = layout.getBorderSpacing() * stitchMagazineOriginalSlotSpaceScale * shortSide * 2.0f;
            float zoomedSlotSpacingMargin = zoomedSlotSpacing / 2.0f;

            PointF originalPosition = null;

            zoomInSlotBaseViewX = (int)(selectedSlotParentX + (selectedSlotX - zoomedSlotSpacingMargin));
            zoomInSlotBaseViewY = (int)(selectedSlotParentY + (selectedSlotY - zoomedSlotSpacingMargin));
            // For example, a 440 px slot with 10 px spacing gives 440 - 40 + 10 = 410. With zero
            // spacing, 2 px more are taken off.
            zoomInSlotBaseViewWidth = (int)(slotView.getWidth() - 40 + zoomedSlotSpacing) - (zoomedSlotSpacing > 0 ? 0 : 2);
            zoomInSlotBaseViewHeight = (int)(slotView.getHeight() - 40 + zoomedSlotSpacing) - (zoomedSlotSpacing > 0 ? 0 : 2);

            /**
             * Magazine start
             */
            if (layout.getType() == Layout.LayoutType.Magazine) {

                // Magazine adds back the 2 px, which cancels the zero-spacing shrink and widens
                // the box by 2 otherwise.
                zoomInSlotBaseViewWidth += 2;
                zoomInSlotBaseViewHeight += 2;

                // 매거진 Style 인 경우 해당 Slot 에 SlotBackgroundColor 가 있다면 그 값을 졍하준다.
                ArrayList<MagazineElement> magazineElements = LayoutManager.sharedInstance().getCurrentLayout().getMagazineElements();
                int currentSlotNumber = SlotManager.sharedInstance().getCurrentSelectedSlotNumber();

                for (MagazineElement magazineElement :magazineElements) {

                    // Only the first element with a matching slot number is used. If none matches,
                    // the slot background is left as it was.
                    if (magazineElement.getSlotNumber() == currentSlotNumber) {
                        slotView.setSlotBackgroundColor(magazineElement.getBGColorForZoomIn());
                        break;
                    }
                }
            }
            /**
             * Magazine end
             */

            zoomBaseView.setBGView(controller.view);
            zoomBaseView.setBGPosition(new Point((int) (selectedSlotX - zoomedSlotSpacingMargin), (int) (selectedSlotY - zoomedSlotSpacingMargin)));


            if (layout.isOutsideClipped()) {
                Rect viewRect = controller.getViewRect();
                // For example, border margin 0.1 on a 1000 px long side gives 0.1 * 0.15 * 1000 =
                // 15 px. It is truncated to int first.
                float clippingPathPadding = (int)(layout.getBorderMargin() * 0.15f * Math.max(viewRect.width(), viewRect.height()));

                float clipPathScale = 1;
                float clipPathScale2D = 2 * clipPathScale;

                // clipMove
                SVGSmartPath clippingPath = new SVGSmartPath(layout.getOutsideClippingPath());
                // The path is fitted to the layout view rect, given the negative padding, and
                // moved up and left by that padding. The base view gets the same padding as its
                // offset, so both stay in step.
                clippingPath.a(new RectF(0, 0, viewRect.width(), viewRect.height()));
                clippingPath = clippingPath.a(-clippingPathPadding, SVGSmartPath.d.b, SVGSmartPath.b.b, clipPathScale2D);
                clippingPath.a(-clippingPathPadding, -clippingPathPadding);
                zoomBaseView.setClippingPath(clippingPath);
                zoomBaseView.setClippingPathOffset(clippingPathPadding);
            }

            // A wrap view left from an earlier zoom is detached first, so repeated zoom-ins do not
            // stack views in layout_area.
            if (zoomWrapView != null) {
                ViewGroup parent = (ViewGroup)zoomWrapView.getParent();
                if (parent != null) parent.removeView(zoomWrapView);
                zoomWrapView = null;
            }

            zoomWrapView = new RelativeLayout(this);
            // The software layer is drawn with bitmap filtering, so scaled content is smoothed.
            zoomWrapView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.FILTER_BITMAP_FLAG));
            RelativeLayout.LayoutParams paramsWrapView = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            paramsWrapView.addRule(RelativeLayout.CENTER_IN_PARENT);
            zoomWrapView.setLayoutParams(paramsWrapView);

            // 화면 비율 처리 ratio 가 중앙으로 모이게 zoomInOut 시작전 translation, scale 값을 저장하여 중앙으로 모이게 처리함.
            zoomWrapView.setTranslationX(controller.wrapView.getTranslationX());
            zoomWrapView.setTranslationY(controller.wrapView.getTranslationY());
            zoomWrapView.setScaleX(controller.wrapView.getScaleX());
            zoomWrapView.setScaleY(controller.wrapView.getScaleY());

            layout_area.addView(zoomWrapView);

            RelativeLayout.LayoutParams paramsBaseView = new RelativeLayout.LayoutParams(zoomInSlotBaseViewWidth, zoomInSlotBaseViewHeight);
            paramsBaseView.rightMargin = -zoomInSlotBaseViewWidth;
            paramsBaseView.bottomMargin = -zoomInSlotBaseViewHeight;

            zoomBaseView.setLayoutParams(paramsBaseView);

            zoomWrapView.addView(zoomBaseView);
            zoomBaseView.setX(zoomInSlotBaseViewX);
            zoomBaseView.setY(zoomInSlotBaseViewY);

            // The position is stored as a fraction of the parent size. For example, x 120 in a 600
            // px parent gives 0.2.
            originalPosition = new PointF(selectedSlotX / selectedSlotParentWidth, selectedSlotY / selectedSlotParentHeight);

            if (layoutType == Layout.LayoutType.Stitch) {

                // Image scrolling is re-enabled in SlotRestoreEndListener, for Stitch only.
                slotView.setImageScrollingEnabled(false);
                controller.view.setStitchLocationIndicatorVisible(false);

                // This keeps the stitch offset in the field, because the one read earlier was a
                // local.
                offset = ((BaseViewStitch)controller.view).getOffset();

                Rect contentRect = ((BaseViewStitch)controller.view).getContentRect();

                // Stitch takes off the scroll offset added earlier and measures against the
                // content rect rather than the parent.
                originalPosition.set((selectedSlotX - offset.x - contentRect.left) / contentRect.width(),
                        (selectedSlotY - offset.y - contentRect.top) / contentRect.height());

            }

            zoomBaseView.setOriginalPosition(originalPosition);
            zoomBaseView.addView(slotView);
            // The -20 cancels the slot's own inset, so its content starts exactly at the spacing
            // margin.
            slotView.setX(zoomedSlotSpacingMargin - 20);
            slotView.setY(zoomedSlotSpacingMargin - 20);

            final float zoomedImageWidth = (float) zoomInSlotBaseViewWidth;
            final float zoomedImageHeight = (float) zoomInSlotBaseViewHeight;

            scaleAnim = new ViewScaleTranslateAnimation(controller.wrapView, 0f, 0f, 0f, 0f);
            scaleAnim.setDuration(450);

            final SlotView zoomedSlot = slotView;

            final Layout.LayoutType lt = layoutType;

            animListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;

                    Rect currentRect = getCurrentArea(true);

                    final float zoomedScaleX = (float) currentRect.width() / zoomedImageWidth;
                    final float zoomedScaleY = (float) currentRect.height() / zoomedImageHeight;
                    final float zoomScale = (zoomedScaleX < zoomedScaleY) ? zoomedScaleX : zoomedScaleY;

                    final float translateX = currentRect.left + (currentRect.width() - zoomedImageWidth) / 2;
                    final float translateY = currentRect.top + (currentRect.height() - zoomedImageHeight) / 2;

                    zoomedSlot.setScaleOfOuterView(zoomScale);
                    // Any rotation is cleared, so the zoomed slot is axis-aligned.
                    zoomedSlot.setRotation(0);

                    Animation scaleTransAnim = null;

                    if (lt != Layout.LayoutType.Stitch) {

                        // Outside Stitch, a wrap view that still carries a screen-ratio transform
                        // is animated back to scale 1 and no translation, alongside the zoom.
                        if (zoomWrapView.getScaleX() != 1 ||
                                zoomWrapView.getScaleY() != 1 ||
                                zoomWrapView.getTranslationX() != 0 ||
                                zoomWrapView.getTranslationY() != 0) {
                            // 화면 비율 적용시 ZoomInSlot 에서 기본 스케일로 변형 이후 애니메이션 실행.
                            scaleTransAnim = new ViewScaleTranslateAnimation(zoomWrapView, 1f, 1f, 0f, 0f);

                            scaleTransAnim.setInterpolator(new DecelerateInterpolator(0.8f));
                            scaleTransAnim.setDuration(900);
                            zoomWrapView.startAnimation(scaleTransAnim);
                        }
                    }

                    scaleTransAnim = new ViewTranslateThenScaleAnimation(zoomBaseView, translateX, translateY, zoomScale, zoomScale);
                    scaleTransAnim.setInterpolator(new DecelerateInterpolator(0.8f));
                    scaleTransAnim.setDuration(900);
                    scaleTransAnim.setAnimationListener(new SlotRestoreEndListener());

                    zoomBaseView.startAnimation(scaleTransAnim);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    controller.wrapView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                class SlotRestoreEndListener implements Animation.AnimationListener {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (lt == Layout.LayoutType.Stitch) {
                            zoomedSlot.setImageScrollingEnabled(true);
                        }

                        zoomedSlot.setInteractionEnabled(true);
                        zoomedSlot.invalidate();

                        Common.isAnimationWorking = false;

                        mainTouchBlock(false, TouchBlockArea.ALL);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }
            };
        }

        scaleAnim.setAnimationListener(animListener);
        controller.wrapView.startAnimation(scaleAnim);
    }



    // FILTER EFFECT TASK
    class FilterEffectTask extends AsyncTask<Object, Integer, Bitmap> {

        private int position;
        private int slotCount;
        private SlotView slot;
        private ImageSet imgSet;
        private int filterNumber;

        /**
         * position and slotCount drive the progress bar. The run is finished once position reaches
         * slotCount. A null imgSet turns the task into a no-op.
         */
        public FilterEffectTask(int position, int slotCount, SlotView slot, ImageSet imgSet, int filterNumber) {
            this.position = position;
            this.slotCount = slotCount;
            this.slot = slot;
            this.imgSet = imgSet;
            this.filterNumber = filterNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // This is the minimum time the filter step should appear to take: 250 ms, or 600 ms
            // for Stitch.
            int processTime = 250;

            // default 600 to stitch
            if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                processTime = 600;
            }

            Bitmap filteredBitmap = null;

            if (imgSet != null) {
                try {

                    if (startTime < 0) {
                        startTime = System.currentTimeMillis();
                    }

                    // Gets ImageSet's preview image
                    Bitmap resource = imgSet.getPreview();

                    // Applies filter effect
                    if (filterNumber > 0) {
                        // Only filter numbers above 0 are applied. Any other value leaves the
                        // result null. The preview is copied into a new mutable ARGB_8888 bitmap
                        // before filtering.
                        filteredBitmap = FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).getFilteredBitmap(JBImage.createBitmapInfoWithBitmap(resource.copy(Bitmap.Config.ARGB_8888, true))).getBitmap();
                    }

                    // makes wait time
                    if (waitTime < 0 && imgSet != null) {
                        // The Normal filter (-1) always waits 200 ms. Otherwise the wait pads the
                        // elapsed time up to processTime. For example, 90 ms passed of 250 ms
                        // gives a 160 ms wait.
                        if (filterNumber == -1) {
                            waitTime = 200;
                        } else {
                            long currentTime = System.currentTimeMillis();
                            long passedTime = currentTime - startTime;
                            if (passedTime < processTime) {
                                waitTime = processTime - passedTime;
                            } else {
                                waitTime = 0;
                            }
                        }
                    }

                    if (waitTime > 0) {
                        synchronized (this) {
                            try {
                                // This waits on the task's own monitor as a timed pause. An
                                // interrupt just ends the pause early.
                                wait(waitTime);
                            } catch (InterruptedException e) {

                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure yields a null bitmap. onPostExecute still runs and stores that
                    // null as the filtered preview.
                    return null;
                }
            }

            return filteredBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (imgSet != null) {
                // The name is taken from the ImageSet's own filter number. The category and name
                // lookups in the else branch use the task's filterNumber.
                if (imgSet.getFilterNumber() == -1) {
                    imgSet.setFilterCategoryName(null);
                    imgSet.setFilterName("Normal");
                } else {
                    imgSet.setFilterCategoryName(FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).getTheme().name);
                    imgSet.setFilterName(FilterService.getService().photoAndNormalPresetFilters.get(filterNumber).name);
                }

                // Sets ImageSet's filter bitmap
                imgSet.setFilteredPreview(result);

                // Collage slots need their drawing cache dropped and the whole view refreshed.
                // Other layouts only redraw the slot.
                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                    slot.setDrawingCache(false);

                    controller.refreshView();
                } else {
                    slot.invalidate();
                }

                // For example, position 2 of 4 gives 50. The bar reaches 100 only when position
                // equals slotCount.
                subviewController.setLoadProgressValue((int) ((position * 100.0f) / (float) slotCount));

                Executor postEffect = new PostEffectExecutor();
                if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                    // In Stitch layouts the view first scrolls to the slot over 400 ms, and
                    // PostEffectExecutor runs after the scroll.
                    controller.view.stitchScrollTo(-slot.getY(), 400, postEffect, false);
                } else {
                    postEffect.execute();
                }
            }
        }

        class PostEffectExecutor implements Executor {
            @Override
            public void execute() {
                // Only the task whose position reaches slotCount finishes the run. It hides
                // progress, restores shadows, redraws all slots and unblocks touch.
                if (position >= slotCount) {
                    subviewController.setLoadProgressVisibility(View.INVISIBLE, 400);
                    SlotManager.sharedInstance().setSlotShadowVisible(true);
                    SlotManager.sharedInstance().allSlotInvalidate();

                    // Reload a slot
                    if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                        slot.setDrawingCache(false);

                        controller.refreshView();
                    }

                    // Touch is unblocked 450 ms later, after the 400 ms progress fade has
                    // finished.
                    mainTouchBlockerView.postDelayed(new UnblockAfterDelayRunnable(), 450);
                }
            }

            class UnblockAfterDelayRunnable implements Runnable {
                @Override
                public void run() {
                    mainTouchBlock(false, TouchBlockArea.ALL);
                }
            }
        }
    };

}
