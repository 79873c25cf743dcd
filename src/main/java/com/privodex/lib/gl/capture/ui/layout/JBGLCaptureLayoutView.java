/*
 * Builds and drives a bottom-anchored panel for choosing a capture layout: a strip of collection
 * buttons (collectionLayout), list views of layout buttons that slide up above it, an in-app
 * banner container aligned to the strip's top, and a magazine preview at the top. The constructor
 * derives sizes from the display and resources. initLayout then builds the containers and calls
 * initCollections. That call picks CATEGORY_PAGE for more than two collections, with one button
 * and one list view per collection, or ALL_LIST for exactly two, with one combined list placed
 * inside the strip; with fewer, neither branch runs. Later show, hide and selection calls read the
 * shared flags shown, listView.shown and layoutInAppBannerShown to build translationY animators.
 * Taps are forwarded to delegate through OnLayoutViewListener.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 *
 * JBGLCaptureLayoutView : 컬렉션 view와 리스트 view를 합쳐놓은 view
 *
 * - viewMode : 정해진 navigation UI 형태를 가진다.
 *
 *                    > 컬렉션 2개 - ALL_LIST, 2개 초과 - CATEGORY_PAGE
 *
 *     - ALL_LIST : 모든 layout을 리스팅한다.
 *     - CATEGORY_PAGE: collectionLayout(하단에 컬렉션 선택 image button)과 listView(하단에서 2번째에 해당 layout을 리스팅)을 가진다.
 *                            (현재 보여줄 listView는 selectedCollection에 의해서 결정된다.)
 *
 * - hideListViewWithAnimated(boolean animated, Runnable completion)
 * - showListViewWithAnimated(boolean animated, Runnable completion)
 * - showHideListViewAndInAppBannerWithAnimated(boolean animated, Runnable completion)
 * - setSelectedCollection(JBLayoutCollection collection, boolean animated, Runnable completion)
 */
public class JBGLCaptureLayoutView extends RelativeLayout implements JBGLCaptureLayoutListView.LayoutListItemClickListener {

    private final String TAG = "JBGLCaptureLayoutView";

    /**
     * Set and cleared by begin/endIgnoringInteractionEvents. Only CollectionButtonClickListener
     * checks it; list item taps in listItemClickListener are forwarded whether or not it is set.
     */
    private boolean blockEvent = false;

    /** Layout size */

    private JBSize<Integer> layoutViewSize; // 화면 전체 size.
    /**
     * Holds the size passed to the constructor, not a value derived here. It sets the strip's
     * width and height and the magazine preview's width.
     */
    private JBSize<Integer> collectionListSize; // 최하단 컬렉션 view의 size.
    private JBSize<Integer> layoutListSize; // 일반 layout list view의 size.

    /**
     * Used instead of layoutListSize whenever a collection's first layout type is MAGAZINE, both
     * for list height and for the distance list views and the banner slide.
     */
    private JBSize<Integer> magazineListSize; // magazine collection list view의 size.

    /**
     * Width is the display width; height comes from the premium service. The height is part of the
     * banner's shown offset in layoutInAppBannerFrameWithLayoutViewFrame.
     */
    private JBSize<Integer> inAppBannerLayoutSize; // in app banner

    /**
     * Size of every collection button except the first, which uses portraitMenuIconSize.
     */
    private JBSize<Integer> menuIconSize; // category type icon button size 제어
    private JBSize<Integer> portraitMenuIconSize;
    /**
     * Index i gives the left margin of button i, and the last button also takes index i + 1 as its
     * right margin. With the five entries filled below, n buttons read indices 0..n, so the strip
     * holds at most four collections.
     */
    private ArrayList<Integer> menuIconSpacingList; // category type icon button spacing 제어

    /** UI element */

    // 컬렉션 선택 버튼의 그룹
    public LinearLayout collectionLayout;
    // 컬렉션 선택 버튼에 따라서 리스트를 리스팅한다.
    public JBGLCaptureLayoutListView listView;
    // layout collection view mode
    public JBGLCaptureLayoutView.JBGLLayoutViewMode viewMode;
    /**
     * CATEGORY_PAGE is chosen when there are more than two collections, ALL_LIST when there are
     * exactly two; see initCollections.
     */
    public enum JBGLLayoutViewMode {CATEGORY_PAGE, ALL_LIST,} // viewMode의 타입값
    /**
     * In CATEGORY_PAGE this holds one list view per collection, in collection order, whether or
     * not it is attached; in ALL_LIST it holds the single combined list. listView always points at
     * one of these entries.
     */
    public ArrayList<JBGLCaptureLayoutListView> listViews; // 카테고리에 따른 리스트 view를 배열로 가지고 있음
    // magazine preview view
    public JBGLCaptureLayoutMagazinePreviewView magazinePreviewView;

    // inapp

    public RelativeLayout layoutInAppBannerLayout;
    /**
     * Created only when the LAYOUT in-app item is not owned at construction, so it stays null for
     * owners.
     */
    public View layoutInAppBanner;
    /**
     * Recomputed by nowLayoutInAppBannerShown whenever the selected collection changes or a
     * purchase completes. The show/hide animators read it to decide whether the banner slides up.
     */
    public boolean layoutInAppBannerShown = false; // 현재 캡쳐 layout이 선택된 collection의 미구매 premium layout인지 여부

    /** Select object state */

    // 선택된 컬렉션 타입
    public JBLayoutCollection selectedCollection;

    /**
     * Not assigned anywhere in this class. setSelectedCollection reads it to choose between
     * instant and animated switching, and refreshViewsForPurchased reads it to decide whether to
     * apply banner state at once.
     */
    public boolean shown = false;

    /** delegate  */

    // OnLayoutViewListener
    public JBGLCaptureLayoutView.OnLayoutViewListener delegate;
    /**
     * The collection overload fires on collection button taps, the layout overload on list item
     * taps. The view itself does not change selection in response.
     */
    public interface OnLayoutViewListener {
        public void onLayoutView(JBGLCaptureLayoutView layoutView, JBLayoutCollection collection);
        public void onLayoutView(JBGLCaptureLayoutView layoutView, JBLayout layout);
    }

    /**
     * Casts the clicked view to JBGLCaptureLayoutCollectionButton, so it must be attached only to
     * those buttons, as initCollections does.
     */
    class CollectionButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!blockEvent && delegate != null) {
                delegate.onLayoutView(JBGLCaptureLayoutView.this, ((JBGLCaptureLayoutCollectionButton) v).collection);
            }
        }
    }

    /**
     * One shared instance serves every collection button, since the button's collection is read
     * from the clicked view.
     */
    private View.OnClickListener collectionButtonListener = new CollectionButtonClickListener();

    /** Magazine layout type handler method */

    // 자동 숨김 요청의 순번, 마지막 요청만 preview를 숨긴다.
    private int magazinePreviewCount = 0;

    /**
     *
     * ##############################################################
     *
     * Initialize Methods
     *
     * - initLayout
     * - initLayoutListViewSize
     * - initCollectionViewSize
     *
     */

    public JBGLCaptureLayoutView(Context context, JBSize<Integer> collectionViewSize) {

        // The size argument is the bottom strip's size; the full panel size comes from the
        // display.
        super(context);

        // Order matters: initCollectionViewSize sets layoutViewSize, which initLayoutListViewSize
        // reads for widths, and both must run before initLayout, which sizes every child from
        // these fields.
        initCollectionViewSize(collectionViewSize);
        initLayoutListViewSize();

        initLayout(context);

        // initLayout has already added the current list view in CATEGORY_PAGE. Adding the banner
        // container and then the strip last keeps the strip drawn above the list and banner
        // resting behind it.
        addView(layoutInAppBannerLayout);
        addView(collectionLayout);
    }

    /**
     * The parameter shadows the field of the same name: the parameter becomes collectionListSize,
     * while the field layoutViewSize is set from the display size.
     */
    private void initCollectionViewSize(JBSize<Integer> layoutViewSize) {

        this.layoutViewSize = new JBSize<Integer>( JBDevice.getDisplaySize().width, JBDevice.getDisplaySize().height );

        this.collectionListSize = layoutViewSize;

        // Dimensions are cast to int, so fractional pixel values are truncated.
        this.menuIconSize = new JBSize<Integer>( (int) JBResource.getDimension("capture_layout_menu_icon_width"),
                                                    (int) JBResource.getDimension("capture_layout_menu_icon_height") );

        // Only the width differs from menuIconSize; the height reads the same resource key.
        this.portraitMenuIconSize = new JBSize<Integer>( (int) JBResource.getDimension("capture_layout_portrait_menu_icon_width"),
                                                            (int) JBResource.getDimension("capture_layout_menu_icon_height") );

        // Five spacing entries, consumed by index in initCollections (see menuIconSpacingList).
        this.menuIconSpacingList = new ArrayList<>();
        this.menuIconSpacingList.add( (int) JBResource.getDimension("capture_layout_menu_icon_spacing_1") );
        this.menuIconSpacingList.add( (int) JBResource.getDimension("capture_layout_menu_icon_spacing_2") );
        this.menuIconSpacingList.add( (int) JBResource.getDimension("capture_layout_menu_icon_spacing_3") );
        this.menuIconSpacingList.add( (int) JBResource.getDimension("capture_layout_menu_icon_spacing_4") );
        this.menuIconSpacingList.add( (int) JBResource.getDimension("capture_layout_menu_icon_spacing_5") );
    }

    /**
     * Each list and banner width spans the full display width computed in initCollectionViewSize,
     * so this must run after it.
     */
    private void initLayoutListViewSize() {

        this.layoutListSize = new JBSize<Integer>( this.layoutViewSize.width,
                                                    (int) JBResource.getDimension("capture_layout_sub_height") );

        this.magazineListSize = new JBSize<Integer>( this.layoutViewSize.width,
                                                        (int) JBResource.getDimension("capture_layout_magazine_height") );

        // Banner height is asked of the premium service for the LAYOUT in-app type, so it need not
        // match any resource dimension.
        this.inAppBannerLayoutSize = new JBSize<Integer>( this.layoutViewSize.width,
                                                            JBGLCapturePremiumService.getService().getInAppBannerHeight(JBGLCapturePremiumService.InAppType.LAYOUT) );
    }

    /**
     * Requires collectionLayout and listViews to exist already, and the manager to have a selected
     * layout with a collection, because the CATEGORY_PAGE branch compares each collection against
     * it.
     */
    private void initCollections(Context context) {

        // The cast requires the manager to return an ArrayList instance; any other List type
        // throws ClassCastException.
        ArrayList<JBLayoutCollection> collections = (ArrayList<JBLayoutCollection>) JBGLCaptureLayoutManager.getManager().getLayoutCollections();

        // viewMode에 따른 초기 뷰 프레임 조정
        // 1. 컬렉션이 2개를 넘으면 collection button과 컬렉션별 listView를 생성한다.
        // 2. 컬렉션이 2개이면 모든 컬렉션을 하나의 listView로 보여준다.

        if (collections.size() > 2) {

            // Each collection gets one button in the strip and one list view, but only the list of
            // the selected layout's collection is attached to the view now.
            this.viewMode = JBGLCaptureLayoutView.JBGLLayoutViewMode.CATEGORY_PAGE;

            for (int i = 0; i < collections.size(); i++) {

                JBLayoutCollection collection = collections.get(i);

                // create collection button

                JBGLCaptureLayoutCollectionButton collectionButton = new JBGLCaptureLayoutCollectionButton(context);
                // Buttons are added to the strip before their layout params are set, so
                // setChildExtraSpacing later sees every button with its final margins.
                collectionButton.reverseAlphaState();

                this.collectionLayout.addView(collectionButton);
                collectionButton.collection = collection;

                LinearLayout.LayoutParams linearLayoutParams = null;

                int collectionButtonWidth;
                int collectionButtonHeight;

                // The first button uses the portrait icon size and spacing[0] as its left margin.
                // With three collections the margins are: button 0 left s0, button 1 left s1,
                // button 2 left s2 and right s3.
                if (i == 0) {

                    linearLayoutParams = new LinearLayout.LayoutParams(

                            this.portraitMenuIconSize.width,
                            this.portraitMenuIconSize.height,
                            0
                    );

                    linearLayoutParams.leftMargin = this.menuIconSpacingList.get(i);

                    collectionButtonWidth = this.portraitMenuIconSize.width;
                    collectionButtonHeight = this.portraitMenuIconSize.height;

                } else if (i == collections.size() - 1) {

                    linearLayoutParams = new LinearLayout.LayoutParams(
                            this.menuIconSize.width,
                            this.menuIconSize.height,
                            0
                    );

                    // Only the last button gets a right margin, taken from the next spacing index,
                    // so the row ends with the same kind of gap it starts with.
                    linearLayoutParams.leftMargin = this.menuIconSpacingList.get(i);
                    linearLayoutParams.rightMargin = this.menuIconSpacingList.get(i + 1);

                    collectionButtonWidth = this.menuIconSize.width;
                    collectionButtonHeight = this.menuIconSize.height;

                } else {

                    linearLayoutParams = new LinearLayout.LayoutParams(
                            this.menuIconSize.width,
                            this.menuIconSize.height,
                            0
                    );

                    linearLayoutParams.leftMargin = this.menuIconSpacingList.get(i);

                    collectionButtonWidth = this.menuIconSize.width;
                    collectionButtonHeight = this.menuIconSize.height;
                }

                // The border bounds match the button's own size as chosen in the branch above.
                collectionButton.setBorderBounds(
                        0,
                        0,
                        collectionButtonWidth,
                        collectionButtonHeight
                );

                collectionButton.setLayoutParams(linearLayoutParams);
                collectionButton.setOnClickListener(this.collectionButtonListener);

                // list view may have magazine or plain layout

                RelativeLayout.LayoutParams relativeLayoutParams = null;
                JBGLCaptureLayoutListView collectionListView = null;

                // A collection whose first layout is MAGAZINE gets the taller magazine list; every
                // other collection gets the plain frame list sized by layoutListSize.
                if (collection.getFirstLayoutType() == JBLayout.Type.MAGAZINE) {

                    relativeLayoutParams = new RelativeLayout.LayoutParams(this.magazineListSize.width, this.magazineListSize.height);
                    // The ABOVE rule refers to collectionLayout's id, which initLayout assigned
                    // with generateViewId before calling this method.
                    relativeLayoutParams.addRule(RelativeLayout.ABOVE, this.collectionLayout.getId());

                    collectionListView = new JBGLCaptureLayoutMagazineListView(context, this.magazineListSize, collection);

                } else {

                    relativeLayoutParams = new RelativeLayout.LayoutParams(this.layoutListSize.width, this.layoutListSize.height);
                    relativeLayoutParams.addRule(RelativeLayout.ABOVE, this.collectionLayout.getId());

                    collectionListView = new JBGLCaptureLayoutFrameListView(context, this.layoutListSize, collection);
                }

                relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                collectionListView.setLayoutParams(relativeLayoutParams);
                // Setting this view as delegate routes item taps to listItemClickListener and from
                // there to the outer delegate.
                collectionListView.delegate = this;

                // Every list view is kept here, attached or not, so setSelectedCollection can find
                // and swap it later.
                this.listViews.add(collectionListView);

                // Reference equality: the list becomes current only if the manager returns the
                // same collection object.
                if (collection == JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection()) {

                    // 현재 선택된 레이아웃과 같은 컬렉션의 collectionListView를 listView로 둔다.

                    this.listView = collectionListView;

                    // by default, list view be hidden position

                    this.listView.setVisibility(INVISIBLE);
                    // Shifting the list down by its own height leaves it resting behind the strip.
                    // showHideListViewAndInAppBannerWithAnimated later animates translationY back
                    // to 0 to reveal it.
                    this.listView.setTranslationY(this.listViewHeightWithLayoutType(collection.getFirstLayoutType()));

                    // Added before the banner container and strip are added in the constructor, so
                    // it is drawn beneath both.
                    this.addView(this.listView);
                }
            }

            // Runs after the loop because it sums the widths and margins of all buttons to spread
            // the leftover width.
            this.setChildExtraSpacing(this.collectionLayout);

            // 현재 선택된 layout의 컬렉션을 selected collection으로 둔다.
            this.selectedCollection = JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection();

            // Resets the auto-hide counter so no earlier preview hide request matches.
            this.magazinePreviewCount = 0;

            // Marks the selected collection's button and the selected layout's button; the latter
            // may also load the magazine preview image.
            this.refreshSelectedCollectionButton();
            this.refreshSelectedLayoutButton();

        } else if (collections.size() == 2) {

            // No collection buttons are created here, so selectedCollection stays null in this
            // mode.
            this.viewMode = JBGLLayoutViewMode.ALL_LIST;

            // 2가지 컬렉션을 모두 하나의 collection list view로 보여준다.

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(this.layoutListSize.width, this.layoutListSize.height);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            JBGLCaptureLayoutCollectionsListView collectionListView = new JBGLCaptureLayoutCollectionsListView(context, this.layoutListSize, collections);
            collectionListView.setLayoutParams(relativeLayoutParams);
            collectionListView.delegate = this;

            // The combined list is placed inside the strip, not as a direct child, so it does not
            // slide. showHideListViewAndInAppBannerWithAnimated animates only the banner in this
            // mode, and onVisibilityChanged never detaches it.
            this.collectionLayout.addView(collectionListView);

            this.listView = collectionListView;
            this.listViews.add(this.listView);

            // refreshSelectedCollectionButton is not called here because the strip's only child is
            // the list view, not a collection button.
            this.refreshSelectedLayoutButton();
        }
    }

    /**
     * Builds the strip, the preview and the banner container in that order. initCollections needs
     * the strip and listViews, and the preview hide call needs magazinePreviewView.
     */
    private void initLayout(Context context) {

        // View

        this.listViews = new ArrayList<JBGLCaptureLayoutListView>();

        // Layout

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                    RelativeLayout.LayoutParams.MATCH_PARENT
        );

        // The panel fills its parent, anchored to the bottom, so children placed with
        // ALIGN_PARENT_BOTTOM sit at the screen's bottom edge.
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        this.setLayoutParams(relativeLayoutParams);

        // collection view container 생성

        relativeLayoutParams = new RelativeLayout.LayoutParams(this.collectionListSize.width, this.collectionListSize.height);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        this.collectionLayout = new LinearLayout(context);
        // A generated id is needed because list views use ABOVE and the banner uses ALIGN_TOP
        // against this id.
        this.collectionLayout.setId(JBFeature.generateViewId());

        this.collectionLayout.setLayoutParams(relativeLayoutParams);
        this.collectionLayout.setGravity(Gravity.CENTER);
        this.collectionLayout.setBackgroundColor( JBResource.getColor("capture_collage_layout") );

        // collection layout에 닿은 터치가 아래로 전달되지 않도록 모두 소비한다.
        this.collectionLayout.setOnTouchListener(noneListener);

        // magazine preview view

        relativeLayoutParams = new RelativeLayout.LayoutParams(
                                            this.collectionListSize.width,
                                            this.layoutViewSize.height - this.collectionListSize.height - this.magazineListSize.height
        );

        // The preview fills the space above the strip and a magazine list. For example, with a
        // 1920 px display, a 200 px strip and a 300 px magazine list, the preview is 1420 px tall,
        // starting at the top.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The preview is only created here; onVisibilityChanged attaches it when the panel becomes
        // visible.
        this.magazinePreviewView = new JBGLCaptureLayoutMagazinePreviewView(context);
        this.magazinePreviewView.setLayoutParams(relativeLayoutParams);

        // 선택된 layout의 콜렉션을 선택하고, 선택된 컬렉션에 따라서 이에 해당하는 리스트를 같이 보여주는 작업을 한다.

        this.initCollections(context);

        // Sets the preview's shown flag to false so it starts hidden.
        this.hideMagazinePreviewWithAnimated(false, null); // 단순 배치를 위해서 애니메이션 없이 바로 호출만 함.

        // in app banner layout

        relativeLayoutParams = new RelativeLayout.LayoutParams(
                                            this.inAppBannerLayoutSize.width,
                                            this.inAppBannerLayoutSize.height
        );

        // Aligned to the strip's top, the banner rests behind the strip at translationY 0. The
        // shown offset lifts it above the list.
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, this.collectionLayout.getId());

        this.layoutInAppBannerLayout = new RelativeLayout(context);
        this.layoutInAppBannerLayout.setLayoutParams(relativeLayoutParams);

        // Starts invisible; the banner animators switch it to VISIBLE at the start of a show and
        // back to INVISIBLE at the end of a hide.
        this.layoutInAppBannerLayout.setVisibility(INVISIBLE);

        // When the LAYOUT in-app item is already owned, the container stays empty and
        // layoutInAppBanner stays null.
        if (!JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT)) {

            this.layoutInAppBanner = JBGLCapturePremiumService.getService().getInAppBanner(context, JBGLCapturePremiumService.InAppType.LAYOUT);
            // The banner fills its container, whose size comes from inAppBannerLayoutSize.
            this.layoutInAppBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            this.layoutInAppBannerLayout.addView(this.layoutInAppBanner);
        }
    }

    /** State manage methods */

    public void beginIgnoringInteractionEvents() {

        // Only affects collection button clicks through CollectionButtonClickListener.
        this.blockEvent = true;
    }

    public void endIgnoringInteractionEvents() {

        this.blockEvent = false;
    }

    /**
     * Returns an unstarted animator on translationY; callers set the duration and start it. Hiding
     * moves the view down by the list height for its layout type, and showing moves it to 0.
     * useOffset adds an explicit start value (0 for hide, the height for show), so the slide
     * begins from the edge rather than from wherever the view currently is.
     */
    public Animator listViewFrameWithLayoutViewFrame(final View view, JBLayout.Type type, final boolean isHide, boolean useOffset) {

        JBSize<Integer> listViewSize = this.listViewSizeWithLayoutViewFrame(type);
        Animator animator;
        AnimatorListenerAdapter animatorListenerAdapter;

        if (isHide) {

            if (useOffset) {

                // For example, a 300 px magazine list animates from 0 to 300 when hidden with an
                // offset.
                animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0, listViewSize.height);

            } else {

                animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, listViewSize.height);
            }

            animatorListenerAdapter = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Invisibility is applied only at the end so the view stays drawn while
                    // sliding out.
                    view.setVisibility(INVISIBLE);
                }
            };

        } else {

            if (useOffset) {

                animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, listViewSize.height, 0);

            } else {

                animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0);
            }

            animatorListenerAdapter = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    // Made visible at the start so the whole slide-in can be seen.
                    view.setVisibility(VISIBLE);
                }
            };
        }

        animator.addListener(animatorListenerAdapter);

        return animator;
    }

    /**
     * Same size choice as listViewSizeWithLayoutViewFrame, returning only the height as a float
     * for setTranslationY.
     */
    private float listViewHeightWithLayoutType(JBLayout.Type type) {

        return (type == JBLayout.Type.MAGAZINE ? this.magazineListSize : this.layoutListSize).height;
    }

    /**
     * Shared by both animator builders, so the list and the banner move by the same list height
     * for a given layout type.
     */
    private JBSize<Integer> listViewSizeWithLayoutViewFrame(JBLayout.Type type) {

        JBSize<Integer> listViewSize = null;

        // magazine 타입이면 magazine list view의 size, 그 외에는 일반 list view의 size를 사용한다.

        if (type == JBLayout.Type.MAGAZINE) {

            listViewSize = this.magazineListSize;

        } else {

            listViewSize = this.layoutListSize;
        }

        return listViewSize;
    }

    /**
     * Returns an unstarted animator for the banner container. Hiding moves it to translationY 0,
     * behind the strip; showing lifts it by the list height plus its own height, placing its
     * bottom edge at the top of the list.
     */
    public Animator layoutInAppBannerFrameWithLayoutViewFrame(final View view, JBLayout.Type type, final boolean isHide, boolean useOffset) {

        JBSize<Integer> listViewSize = this.listViewSizeWithLayoutViewFrame(type);
        Animator animator;
        AnimatorListenerAdapter animatorListenerAdapter;

        if (isHide) {

            animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0);

            animatorListenerAdapter = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {

                    view.setVisibility(INVISIBLE);
                }
            };

        } else {

            // Example: with a 300 px list and a 120 px banner, translationY becomes -420. The
            // banner's top, aligned to the strip's top, rises 420 px, so its bottom sits 300 px
            // above the strip, where the list's top is.
            animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, -listViewSize.height - this.inAppBannerLayoutSize.height);

            animatorListenerAdapter = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    view.setVisibility(VISIBLE);
                }
            };
        }

        animator.addListener(animatorListenerAdapter);

        return animator;
    }

    /** Current action related method */

    public void hideListViewWithAnimated(boolean animated, final Runnable completion) {

        // The flag must be set before the call, because showHideListViewAndInAppBannerWithAnimated
        // reads listView.shown to choose the direction.
        this.listView.shown = false;
        this.showHideListViewAndInAppBannerWithAnimated(animated, completion);
    }

    public void showListViewWithAnimated(boolean animated, final Runnable completion) {

        // Same as hideListViewWithAnimated, but marks the current list shown before animating it
        // in.
        this.listView.shown = true;
        this.showHideListViewAndInAppBannerWithAnimated(animated, completion);
    }

    /**
     * With autoHide, each call increments magazinePreviewCount and schedules a check through
     * JBThread.runAsync. The check hides the preview only if no later auto-hide call has bumped
     * the counter: two quick calls capture 1 and 2, so the first check sees 2 and does nothing. A
     * call without autoHide leaves the counter alone, so an earlier pending check still hides the
     * preview.
     */
    public void showMagazinePreviewWithAnimated(boolean animated, boolean autoHide, final Runnable completion) {

        if (autoHide) {

            this.magazinePreviewCount++;
            final int nowMagazinePreviewCount = this.magazinePreviewCount;

            JBThread.runAsync(new Runnable() {

                @Override
                public void run() {

                    if (nowMagazinePreviewCount == magazinePreviewCount) {

                        hideMagazinePreviewWithAnimated(true, null);
                    }
                }

            }, 1);
        }

        // shown is set before showWithAnimated, so a hide callback still pending checks the flag
        // and leaves the preview visible.
        this.magazinePreviewView.shown = true;
        this.magazinePreviewView.setVisibility(VISIBLE);

        this.magazinePreviewView.showWithAnimated(animated, completion);
    }

    /**
     * The flag is cleared first, and the hide callback sets INVISIBLE only if no show happened
     * meanwhile. completion runs either way.
     */
    public void hideMagazinePreviewWithAnimated(boolean animated, final Runnable completion) {

        this.magazinePreviewView.shown = false;

        this.magazinePreviewView.hideWithAnimated(animated, new Runnable() {

            @Override
            public void run() {

                // 숨기는 동안 다시 show되지 않았을 때만 감춘다.

                if (!magazinePreviewView.shown) {

                    magazinePreviewView.setVisibility(INVISIBLE);
                }

                if (completion != null) {

                    completion.run();
                }
            }
        });
    }

    /**
     * Builds the banner and list animators from the current flags: the banner hides when
     * layoutInAppBannerShown is false, and the list hides when listView.shown is false. The type
     * comes from the current list's collection, so both move by the same height.
     */
    public void showHideListViewAndInAppBannerWithAnimated(boolean animated, final Runnable completion) {

        JBLayout.Type type = this.listView.collection.getFirstLayoutType();
        AnimatorSet animatorSet = new AnimatorSet();

        // listView와 in app banner layout을 함께 offset 이동으로 보여주거나 숨긴다.

        Animator bannerAnimator = this.layoutInAppBannerFrameWithLayoutViewFrame(
                this.layoutInAppBannerLayout,
                type,
                !layoutInAppBannerShown, // show or hide
                !listView.shown
        );


        // Without an offset, the list animates from its current translationY, so calling this
        // again mid-animation continues from the present position.
        Animator animator = this.listViewFrameWithLayoutViewFrame(this.listView, type, !this.listView.shown, false);

        // ALL_LIST에서는 banner만 애니메이션한다.

        if (this.viewMode == JBGLCaptureLayoutView.JBGLLayoutViewMode.CATEGORY_PAGE) {

            // In CATEGORY_PAGE the list and banner move together; in ALL_LIST the list sits inside
            // the strip and only the banner moves.
            animatorSet.playTogether(bannerAnimator, animator);

        } else {

            animatorSet.playTogether(bannerAnimator);
        }

        if (animated) {

            // 300 ms is also the duration used for collection switches in setSelectedCollection.
            animatorSet.setDuration(300);
            animatorSet.start();

            // The listener is added after start(); completion runs from its onAnimationCompleted
            // callback.
            animatorSet.addListener(new JBAnimator.AnimationListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCompleted(Animator animation) {

                    if (completion != null) {

                        completion.run();
                    }
                }
            });

        } else {

            // With animated false, completion runs right after start() instead of waiting for a
            // listener.
            animatorSet.setDuration(0);
            animatorSet.start();

            if (completion != null) {

                completion.run();
            }
        }
    }

    // just animation and view state for selected collection

    public void setSelectedCollection(JBLayoutCollection collection) {

        // Applies the selection without animation and without a completion callback.
        this.setSelectedCollection(collection, false, null);
    }

    /**
     * In CATEGORY_PAGE, swaps listView to the list for the given collection. The swap is instant
     * when the panel is not shown or animated is false; otherwise it is a 300 ms slide, with
     * listView reassigned when the slide ends. completion runs in every case except in ALL_LIST
     * mode, where the method returns first.
     */
    public void setSelectedCollection(JBLayoutCollection collection,
                                      boolean animated,
                                      final Runnable completion) {

        // ALL LIST 방식에서는 사용되지 않는 메소드.
        if (this.viewMode != JBGLCaptureLayoutView.JBGLLayoutViewMode.CATEGORY_PAGE) {

            // completion is not run on this early return, unlike every other path.
            return;
        }

        // Reference comparison; selecting the already selected collection just runs completion.
        if (this.selectedCollection != collection) {

            // 기존에 만약 다른 collection type이 선택되어 있다면 해제를 한다.

            if (this.selectedCollection != null) {

                // clear old state item - collection
                this.selectedCollection = null;

            }

            // A null collection leaves selectedCollection cleared without touching buttons, lists
            // or banner, and then runs completion.
            if (collection != null) {

                this.selectedCollection = collection;

                // 선택된 collection image button의 상태를 변경한다.

                this.refreshSelectedCollectionButton();

                // 컬렉션이 바뀌면 보이고 있던 magazine preview를 숨긴다.

                if (this.magazinePreviewView.shown) {

                    this.hideMagazinePreviewWithAnimated(animated, null);
                }

                // Must come after selectedCollection is assigned, because
                // nowLayoutInAppBannerShownWithLayout compares the capturing layout's collection
                // to it.
                this.layoutInAppBannerShown = this.nowLayoutInAppBannerShown();

                // 기존 listView를 숨기고, 선택된 컬렉션에 해당하는 리스트 view를 보여준다.

                JBGLCaptureLayoutListView hidingListView = this.listView; // 이벤트 발생 당시 선택된 리스트 view 기록.
                JBGLCaptureLayoutListView showingListView = null; // 새로 보여줄 리스트 view.

                // The continue does not end the loop, so if several list views hold the same
                // collection the last one wins. If none match, showingListView stays null.
                for (JBGLCaptureLayoutListView collectionListView : this.listViews) {

                    if (collectionListView.collection == collection) {

                        showingListView = collectionListView;
                        continue;
                    }
                }

                // 보이고 있지 않거나 애니메이션이 없으면 상태만 바로 적용하고,
                // 아니면 두 listView의 애니메이션이 끝난 뒤 리스트 뷰 변경이 이뤄진다.

                if (!this.shown || !animated) {

                    if (hidingListView != null) {

                        hidingListView.shown = false;
                        // shown was just set to false, so this always resolves to INVISIBLE.
                        hidingListView.setVisibility( this.shown && hidingListView.shown ? VISIBLE : INVISIBLE);

                        this.removeView(hidingListView);
                    }

                    if (showingListView != null) {

                        showingListView.shown = true;
                        // The list is flagged shown even when the panel is hidden, so a later
                        // showHideListViewAndInAppBannerWithAnimated slides it in. It is made
                        // VISIBLE only if the panel is shown now.
                        showingListView.setVisibility( this.shown && showingListView.shown ? VISIBLE : INVISIBLE);

                        if (this.indexOfChild(showingListView) == -1) {

                            // Inserted at the strip's index so it draws beneath the strip.
                            this.addView(showingListView, this.indexOfChild(this.collectionLayout));
                        }
                    }

                    // showingListView is dereferenced below, so the collection passed in must be
                    // one that initCollections built a list view for.
                    if (this.layoutInAppBannerLayout != null) {

                        // In App view frame animation

                        Animator layoutInAppBannerAnimator = this.layoutInAppBannerFrameWithLayoutViewFrame(
                                this.layoutInAppBannerLayout,
                                showingListView.collection.getFirstLayoutType(),

                                !this.shown || !layoutInAppBannerShown,
                                !(this.shown && showingListView.shown)
                        );

                        // Zero duration moves the banner straight to its end position for the new
                        // list's height.
                        layoutInAppBannerAnimator.setDuration(0);
                        layoutInAppBannerAnimator.start();
                    }

                    // Reassigned only after both lists are updated, so listView is never briefly
                    // null on this path.
                    this.listView = showingListView;

                    if (completion != null) {

                        completion.run();
                    }

                } else {

                    // The incoming list must be attached before its slide starts.
                    if (showingListView != null) {

                        if (this.indexOfChild(showingListView) == -1) {

                            // 보여줄 list view가 아직 추가되어 있지 않으면 collection layout 아래에 추가한다.

                            this.addView(showingListView, this.indexOfChild(this.collectionLayout));
                        }
                    }

                    ArrayList<Animator> animators = new ArrayList<Animator>();

                    if (hidingListView != null) {

                        // Marked hidden now; the hide animator starts at 0 and slides down by its
                        // height, then sets INVISIBLE.
                        hidingListView.shown = false;

                        Animator listViewAnimator = this.listViewFrameWithLayoutViewFrame(hidingListView, hidingListView.collection.getFirstLayoutType(), true, true);
                        animators.add(listViewAnimator);
                    }

                    if (showingListView != null) {

                        // Kept false until onAnimationStart. This makes the banner animator below
                        // get useOffset true (!showingListView.shown).
                        showingListView.shown = false;

                        // The explicit offset starts the new list fully lowered, even if it was
                        // left at another translationY.
                        Animator listViewAnimator = this.listViewFrameWithLayoutViewFrame(showingListView, showingListView.collection.getFirstLayoutType(), false, true);
                        animators.add(listViewAnimator);
                    }

                    if (this.layoutInAppBannerLayout != null) {

                        // In App view frame animation

                        Animator layoutInAppBannerAnimator = this.layoutInAppBannerFrameWithLayoutViewFrame(
                                this.layoutInAppBannerLayout,
                                showingListView.collection.getFirstLayoutType(),

                                !this.shown || !layoutInAppBannerShown,
                                !showingListView.shown
                        );

                        // The banner moves in the same AnimatorSet, so it tracks the new list's
                        // height.
                        animators.add(layoutInAppBannerAnimator);
                    }

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animators);
                    // All three animators share the 300 ms duration.
                    animatorSet.setDuration(300);

                    // Final copies let the listener use the lists after the method returns.
                    final JBGLCaptureLayoutListView finalHidingListView = hidingListView;
                    final JBGLCaptureLayoutListView finalShowingListView = showingListView;

                    animatorSet.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                            super.onAnimationStart(animation);

                            if (finalShowingListView != null) {

                                // Images for the incoming list load when the slide starts, not
                                // when the list is chosen.
                                finalShowingListView.shown = true;

                                // loading required resource.

                                finalShowingListView.loadLayoutImages();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            super.onAnimationEnd(animation);

                            if (finalHidingListView != null) {

                                // The old list is detached and its images unloaded only after it
                                // has fully slid out.
                                removeView(finalHidingListView);

                                finalHidingListView.unloadLayoutImages();
                                finalHidingListView.setVisibility(INVISIBLE);
                            }

                            // Until this runs, listView still refers to the old list, so calls
                            // made during the 300 ms slide act on it.
                            listView = finalShowingListView;

                            if (completion != null) {

                                completion.run();
                            }
                        }
                    });

                    animatorSet.start();
                }

            } else {

                if (completion != null) {

                    completion.run();
                }
            }

        } else {

            if (completion != null) {

                completion.run();
            }
        }
    }

    /** Event Listener */

    // no touch event

    private View.OnTouchListener noneListener = new NoneTouchListener();

    /**
     * Returning true consumes every touch on the strip, so touches do not reach views behind it.
     */
    class NoneTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return true;
        }
    }

    /**
     * Uses the manager's capturing layout rather than its selected layout.
     */
    public boolean nowLayoutInAppBannerShown() {

        // 현재 캡쳐 layout을 바탕으로 in app유무 check
        return this.nowLayoutInAppBannerShownWithLayout(JBGLCaptureLayoutManager.getManager().getCapturingLayout());
    }

    /**
     * True only when the layout belongs to selectedCollection by reference, is premium, and the
     * LAYOUT in-app item is not owned. A premium layout in another collection gives false, as does
     * any layout after purchase.
     */
    public boolean nowLayoutInAppBannerShownWithLayout(JBLayout layout) {

        boolean isThis =
                layout.getCollection() == this.selectedCollection
                        && layout.premium
                        && !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT);

        return isThis;
    }

    /**
     * Redraws every layout button in every list, attached or not, then recomputes the banner flag.
     * If the panel is shown, it applies the result at once without animation, which hides the
     * banner after a purchase.
     */
    public void refreshViewsForPurchased() {

        for (JBGLCaptureLayoutListView listView : this.listViews) {

            for (JBGLCaptureLayoutButton layoutButton : listView.buttons) {

                layoutButton.refreshViews();
                layoutButton.invalidate();
            }
        }

        this.layoutInAppBannerShown = this.nowLayoutInAppBannerShown();

        // 보이고 있는 상태라면 바로 banner 상태를 반영한다.

        if (this.shown) {

            this.showHideListViewAndInAppBannerWithAnimated(false, null);
        }
    }

    /**
     * Runs for visibility changes of this view or of an ancestor, since visibility is the new
     * state of changedView. Becoming visible reattaches the current list beneath the strip and the
     * preview beneath the banner; any other state detaches them.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {

        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {

            if (this.viewMode == JBGLCaptureLayoutView.JBGLLayoutViewMode.CATEGORY_PAGE
                        && this.indexOfChild(this.listView) == -1) {

                this.addView(this.listView, this.indexOfChild(this.collectionLayout));
            }

            if (this.indexOfChild(this.magazinePreviewView) == -1) {

                // Inserted at the banner container's index, so the preview draws beneath the
                // banner, the list and the strip.
                this.addView(this.magazinePreviewView, this.indexOfChild(this.layoutInAppBannerLayout));
            }

        } else {

            // Removing a view that is not a child has no effect, so repeated hide notifications
            // are harmless.
            this.removeView(this.magazinePreviewView);

            if (this.viewMode == JBGLCaptureLayoutView.JBGLLayoutViewMode.CATEGORY_PAGE) {

                this.removeView(this.listView);
            }
        }
    }

    /**
     * Casts every child of the strip to a collection button, so it applies only in CATEGORY_PAGE.
     * In ALL_LIST the strip's child is the combined list view, and every caller here runs only in
     * CATEGORY_PAGE.
     */
    public void refreshSelectedCollectionButton() { // selection display behavior

        // 선택된 collection button은 on, 다른 collection button은 off 상태로 만든다.

        for (int i = 0; i < this.collectionLayout.getChildCount(); i++) {

            JBGLCaptureLayoutCollectionButton collectionButton = (JBGLCaptureLayoutCollectionButton) this.collectionLayout.getChildAt(i);

            if (collectionButton.collection == this.selectedCollection) {

                collectionButton.setSelected(true);

            } else {

                collectionButton.setSelected(false);
            }
        }
    }

    /**
     * Reads the manager's selected layout, not the button. A magazine layout's "jpg" thumbnail is
     * opened from assets, decoded and shown, with the stream closed in finally. Any failure, or a
     * non-magazine layout, clears the preview image.
     */
    public void refreshMagazinePreviewWithLayoutButton(JBGLCaptureLayoutButton layoutButton) {

        // 선택된 layout이 magazine이면 그 thumbnail을 preview에 표시한다.

        if (JBGLCaptureLayoutManager.getManager().getSelectedLayout().type == JBLayout.Type.MAGAZINE) {

            try {

                InputStream stream = JBAssetUtil.open(
                                                        JBGLCaptureLayoutManager.getManager().getSelectedLayout().getThumbnailPath("jpg")
                );

                try {

                    this.magazinePreviewView.setImageBitmap( BitmapFactory.decodeStream( stream ) );

                } finally {

                    stream.close();
                }

            } catch (Exception e) {

                e.printStackTrace();
                this.magazinePreviewView.setImageBitmap(null);
            }

        } else {

            this.magazinePreviewView.setImageBitmap(null);
        }
    }

    /**
     * Matches buttons to the selected layout by name across all list views. Only buttons whose
     * state differs are toggled, so the preview image reloads only when a button newly becomes
     * selected. Re-running with the same selection changes nothing.
     */
    public void refreshSelectedLayoutButton() { // selected layout in list item

        for (JBGLCaptureLayoutListView listView : this.listViews) {

            for (JBGLCaptureLayoutButton layoutButton : listView.buttons) {

                // old item as deselected

                if (layoutButton.isSelected()
                        && !layoutButton.getLayout().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {

                    layoutButton.setSelected(false);

                } else if (!layoutButton.isSelected()
                                && layoutButton.getLayout().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {

                    layoutButton.setSelected(true);

                    // 새로 선택된 layout으로 magazine preview 이미지를 교체한다.

                    this.refreshMagazinePreviewWithLayoutButton(layoutButton);
                }
            }
        }
    }

    /**
     * Forwarded without checking blockEvent; the delegate decides what selecting the layout does.
     */
    @Override
    public void listItemClickListener(JBGLCaptureLayoutListView listView, JBGLCaptureLayoutButton layoutButton) {


        if (this.delegate != null) {

            this.delegate.onLayoutView(this, layoutButton.getLayout());
        }
    }

    /**
     * Acts only when the selected layout is a magazine. It scrolls the first list whose collection
     * starts with a magazine layout; the cast holds because initCollections builds a
     * JBGLCaptureLayoutMagazineListView for exactly those collections.
     */
    public void openMagazineGroupOfSelectedLayoutButtonWithAnimated(boolean animated) {

        if (JBGLCaptureLayoutManager.getManager().getSelectedLayout().type == JBLayout.Type.MAGAZINE) {

            for (JBGLCaptureLayoutListView listView: this.listViews) {

                if (listView.collection.getFirstLayoutType() == JBLayout.Type.MAGAZINE) {

                    JBGLCaptureLayoutMagazineListView magazineListView = (JBGLCaptureLayoutMagazineListView) listView;
                    magazineListView.scrollToSelectedChild(animated, null);

                    break;
                }
            }
        }
    }

    /**
     * Non-magazine layouts are centered by horizontal scroll. Without animation, a 10 ms run jumps
     * almost directly to the target.
     */
    public void scrollToCenterSelectedLayoutButtonWithAnimated(boolean animated) {


        if (JBGLCaptureLayoutManager.getManager().getSelectedLayout().type != JBLayout.Type.MAGAZINE) { // 선택된 레이아웃의 type이 magazine이 아닐때만.

            Animator animator = this.getSelectedItemToCenterAnimator();

            if (animator != null) {

                if (animated) {

                    animator.setDuration(350);

                } else {

                    animator.setDuration(10);
                }

                animator.start();
            }
        }
    }

    /**
     * Walks each list's buttons that share the selected layout's collection name, summing each
     * button's width and both margins until it reaches the selected layout. Buttons of other
     * collections neither add to the sum nor match. Returns an unstarted animator for the first
     * list that contains the selected layout, or null if none does.
     */
    private Animator getSelectedItemToCenterAnimator() {

        for (final JBGLCaptureLayoutListView listView: this.listViews) {

            // 선택된 컬렉션의 버튼 폭을 선택된 아이템까지 더해서, 아이템 중심이 화면 중앙에 오도록 하는 scrollX를 구한다.

            float sumOffset = 0f;

            for (JBGLCaptureLayoutButton layoutButton : listView.buttons) {

                if (layoutButton.getLayout().getCollection().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection().name)) {

                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutButton.getLayoutParams();

                    if (layoutButton.getLayout().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {

                        // Centers the button: the preceding width, plus half the button, plus its
                        // left margin, minus half the panel width. Example: five 200 px buttons
                        // with 20 px margins on both sides sum to 1200; a 200 px selected button
                        // with a 20 px left margin in a 1080 px panel gives 1200 + 100 + 20 - 540
                        // = 780.
                        int offset = (int) sumOffset + linearParams.width / 2 + linearParams.leftMargin - this.getWidth() / 2;

                        // Animates from the current scrollX, so the scroll continues smoothly from
                        // wherever the user left it.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(listView.listScroll.getScrollX(), offset);

                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {

                                listView.listScroll.scrollTo((int) animation.getAnimatedValue(), 0);
                            }
                        });

                        return valueAnimator;
                    }

                    // The sum grows only for buttons before the selected one, because the match
                    // above returns first.
                    sumOffset += (float) linearParams.width + (float) linearParams.leftMargin + (float) linearParams.rightMargin;
                }
            }
        }

        return null;
    }

    /** Memory, ui handle */

    public void loadCollectionImages() {

        // The instanceof check skips non-button children, such as the combined list the strip
        // holds in ALL_LIST.
        for (int i = 0; i < this.collectionLayout.getChildCount(); i++) {

            View object = this.collectionLayout.getChildAt(i);

            if (object instanceof JBGLCaptureLayoutCollectionButton) {

                ((JBGLCaptureLayoutCollectionButton) object).loadCollectionImage();
            }
        }
    }

    /**
     * Mirror of loadCollectionImages, with the same skip of non-button children.
     */
    public void unLoadCollectionImages() {

        for (int i = 0; i < this.collectionLayout.getChildCount(); i++) {

            View object = this.collectionLayout.getChildAt(i);

            if (object instanceof JBGLCaptureLayoutCollectionButton) {

                ((JBGLCaptureLayoutCollectionButton) object).unloadCollectionImage();
            }
        }
    }

    /**
     * Changes visibility of every list, attached or not, without touching any shown flag. A later
     * show or hide animation will set visibility again.
     */
    public void setHidden(boolean isHidden) {

        for (JBGLCaptureLayoutListView listView: this.listViews) {

            listView.setVisibility(isHidden ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding of both kinds of tap.
     */
    public void setOnLayoutListener(JBGLCaptureLayoutView.OnLayoutViewListener delegate) {

        this.delegate = delegate;
    }

    /**
     * Drops references only: views stay attached to the hierarchy, and listView and
     * collectionLayout are kept. Later calls that iterate listViews see an empty list.
     */
    public void release() {

        // array - register of listview
        this.listViews.clear();

        // selected obj

        this.selectedCollection = null;

        // views

        this.magazinePreviewView = null;

        if (this.layoutInAppBannerLayout != null) {

            this.layoutInAppBannerLayout = null;
        }
    }

    /** Utilities */

    private void setChildExtraSpacing(LinearLayout linearLayout) {

        // Spreads leftover strip width evenly between the buttons. First the usable width is
        // capped at the value from getPxInt(450), or at the strip width if that is smaller. The
        // excess beyond that cap becomes outer margins on the first and last buttons. What remains
        // after padding and button widths is split into childCount + 1 gaps, half of one gap on
        // each side of every button.
        int childCount = linearLayout.getChildCount();
        int childWidthSum = 0;

        for (int i = 0; i < childCount; i++) {

            View childView = linearLayout.getChildAt(i);
            childWidthSum += ((LinearLayout.LayoutParams) childView.getLayoutParams()).leftMargin
                                + childView.getLayoutParams().width
                                + ((LinearLayout.LayoutParams) childView.getLayoutParams()).rightMargin;
        }

        int childrenPadding = linearLayout.getPaddingLeft() + linearLayout.getPaddingRight();

        // Reads the width from layout params, which initLayout set to collectionListSize.width,
        // not the measured width.
        int linearLayoutWidth = linearLayout.getLayoutParams().width;

        // 버튼들은 최대 450px 폭 안에 고르게 배치하고, 남는 폭은 좌우 여백으로 둔다.

        int preferFixedWidth = JBResource.getPxInt(450);

        if (linearLayoutWidth <= preferFixedWidth) {

            preferFixedWidth = linearLayoutWidth;
        }

        // Example: a 1080 px strip with a 900 px cap gives 90 px extra on the outer sides.
        int leftMarginValueForView = (linearLayoutWidth - preferFixedWidth) / 2;

        // Continuing: with three buttons totalling 600 px including margins and no padding, the
        // gap is (900 - 600) / 4 = 75. Each button then gains 37 px on each side (75 / 2 in
        // integer division), the first gains another 90 px on its left, and the last another 90 px
        // on its right.
        int unitDistance = (preferFixedWidth - childrenPadding - childWidthSum) / (childCount + 1);

        // Only an exact zero skips the adjustment; a negative gap still runs the loop and shrinks
        // the margins.
        if (unitDistance == 0) {

            return;
        }

        for (int i = 0; i < childCount; i++) {

            View childView = linearLayout.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();

            if (i == 0) {

                params.leftMargin += leftMarginValueForView;
            }

            if (i == childCount - 1) {

                params.rightMargin += leftMarginValueForView;
            }

            params.leftMargin += unitDistance / 2;
            params.rightMargin += unitDistance / 2;

            // Reassigning the params makes the LinearLayout lay out again with the new margins.
            childView.setLayoutParams(params);
        }
    }
}
