package com.privodex.Moldiv.edit;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privodex.Moldiv.edit.sub.BackgroundListAdapter;
import com.privodex.Moldiv.edit.sub.BgIndexList;
import com.privodex.Moldiv.edit.sub.EditSubLayoutBG;
import com.privodex.Moldiv.edit.sub.EditSubLayoutFrame;
import com.privodex.Moldiv.edit.sub.HorizontialIndicatorBgListAdapter;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.MarketValues;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.animation.AnimationCreator;
import com.privodex.Util.animation.MenuAppearAnimation;
import com.privodex.Util.animation.MenuDisappearAnimation;
import com.privodex.Util.animation.ViewScaleTranslateAnimation;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;

import java.util.ArrayList;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * Implements the two EditSubLayoutBG listener interfaces so that the background sub layout can
 * report page icon taps (free or premium) and spoid touch-downs back here. initSubLayout registers
 * this instance for both.
 */
public class BottomMenuController implements EditSubLayoutBG.PageIconListener, EditSubLayoutBG.TouchDownSpoidListener {

    private static final String TAG = "BottomMenuController";

    /**
     * Static, so these values survive the controller and its activity being recreated.
     * isPremiumPage picks which pager adapter setSubLayout installs, and selectedBgPagePosition is
     * the page index inside whichever list the pager currently shows.
     */
    public static boolean isPremiumPage = false;
    public static int selectedBgPagePosition = 0;
    public static int free_page_selected_position = 0;
    public static int premium_page_selected_position = 0;
    /**
     * Each kind remembers its own last page, so onPageIconClick can return to it after switching
     * between free and premium.
     */
    public static int free_page_position = 0;
    public static int premium_page_position = 0;
    /**
     * -1 means no item is selected. A background item click sets one of the two to the tapped
     * position and the other to -1, so at most one kind has a selected item.
     */
    public static int free_item_position = -1;
    public static int premium_item_position = -1;

    private RelativeLayout sub_layout,menu_sub_layout,edit_bg_buy_layout, edit_mainSub_frame_layout;
    private Activity activity = null;
    private LinearLayout mainSub_Frame_frame_layout;
    private LinearLayout mainSub_Frame_bg_layout;

    private TextView mainSub_Frame_frame_text;
    private TextView mainSub_Frame_bg_text;

    private ImageView menu_frame, menu_save, menu_toMain, menu_stamp, menu_text;

    private LinearLayout filter_apply_layout;
    private LinearLayout edit_mainSub_text, edit_mainSub_frame, edit_mainSub_stamp;

    private LinearLayout edit_sub_frame_bg;
    private LinearLayout edit_sub_frame_frame;
    private ViewPager bg_viewPager;
    private GridView gridview;
    private ImageView edit_buy_bg;

    /**
     * Set by changeBottomMenu, frameSubOn and frameSubOff. setMenuHidden uses it to decide which
     * views to animate when the menu is hidden or shown again.
     */
    BottomMenuMode currentMode = BottomMenuMode.Main;
    private BottomMenuControllerDelegate delegate = null;
    private EditArea editArea = null;

    /**
     * Guards frameSubOn and frameSubOff against running twice. It is separate from isSubMenuOn(),
     * which reads whether sub_layout is actually on screen.
     */
    private boolean isSubMenuOn = false;
    /**
     * Each button touch listener stores the touched view's id here before passing the event to its
     * GestureDetector, so the detector's onSingleTapUp can report which button was tapped.
     */
    private int rotateMenuButtonID = 0;
    private int filterMenuButtonID = 0;

    private TextInfoDelegate textInfoDelegate;

    public EditSubLayoutBG editSubLayoutBG = null;
    public EditSubLayoutFrame editSubLayoutFrame = null;
    private boolean isSetPremiumItem;

    /**
     * One GridView per background page, filled by getBgList and indexed by page number.
     * MyPagerAdapter hands these same instances to the pager.
     */
    private ArrayList<GridView> free_bg_list = new ArrayList<GridView>();
    private ArrayList<GridView> premium_bg_list = new ArrayList<GridView>();

    private MyPagerAdapter free_bg_adapter;
    private MyPagerAdapter premium_bg_adapter;
    private HorizontalListView bg_indicator_list;
    private HorizontialIndicatorBgListAdapter bg_indicator_adapter;

    private InAppBanner inAppBanner;
    /**
     * True while a hide animation of the banner runs. showInAppBannerWithAnimation clears it to
     * cancel that hide's final GONE step.
     */
    private boolean isInAppBannerAnimating = false;

    /**
     * Only finds the views and wires the button listeners. The background pages, the sub layouts
     * and the banner are built later by initSubLayout.
     */
    public BottomMenuController(EditActivity activity) {
        this.activity = activity;

        sub_layout = (RelativeLayout) activity.findViewById(R.id.sub_layout);
        menu_sub_layout = (RelativeLayout) activity.findViewById(R.id.menu_sub_layout);
        edit_bg_buy_layout = (RelativeLayout) activity.findViewById(R.id.edit_bg_buy_layout);
        edit_mainSub_frame_layout = (RelativeLayout) activity.findViewById(R.id.edit_mainSub_frame_layout);
        mainSub_Frame_frame_layout = (LinearLayout) activity.findViewById(R.id.mainSub_Frame_frame_layout);
        mainSub_Frame_bg_layout = (LinearLayout) activity.findViewById(R.id.mainSub_Frame_bg_layout);
        mainSub_Frame_frame_text = (TextView) activity.findViewById(R.id.mainSub_Frame_frame_text);
        mainSub_Frame_bg_text = (TextView) activity.findViewById(R.id.mainSub_Frame_bg_text);
        menu_frame = (ImageView) activity.findViewById(R.id.menu_frame);
        menu_save = (ImageView) activity.findViewById(R.id.menu_save);
        menu_toMain = (ImageView) activity.findViewById(R.id.menu_toMain);
        menu_stamp = (ImageView) activity.findViewById(R.id.menu_stamp);
        menu_text = (ImageView) activity.findViewById(R.id.menu_text);
        filter_apply_layout = (LinearLayout) activity.findViewById(R.id.filter_apply_layout);
        edit_mainSub_text = (LinearLayout) activity.findViewById(R.id.edit_mainSub_text);
        edit_mainSub_frame = (LinearLayout) activity.findViewById(R.id.edit_mainSub_frame);
        edit_mainSub_stamp = (LinearLayout) activity.findViewById(R.id.edit_mainSub_stamp);
        edit_sub_frame_bg = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_bg);
        edit_sub_frame_frame = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_frame);
        bg_viewPager = (ViewPager) activity.findViewById(R.id.bg_viewPager);
        edit_buy_bg = (ImageView) activity.findViewById(R.id.edit_buy_bg);
        bg_indicator_list = (HorizontalListView) activity.findViewById(R.id.bg_indicator_list);
        // The photo background button forwards straight to the delegate and leaves the banner as
        // it is.
        activity.findViewById(R.id.bg_photo_button).setOnClickListener(new PhotoBgClickListener());

        // 메인 메뉴
        setMainMenuButton();
        // 메인 서브 메뉴
        setMainSubButton();
        // 필터 적용 메뉴
        setFilterMenuButton();
        // 자르기 / 회전 메뉴
        setRotateMenuButton();
        // 저장 메뉴
        setSaveMenuButton();

        // buy_listener returns true for every event, so touches on the buy bar never reach the
        // views below it.
        edit_bg_buy_layout.setOnTouchListener(buy_listener);
    }

    /**
     * Only BgPack yields a dialog, a single OK button that dismisses it. Any other index returns
     * null.
     */
    private Dialog createDialog(Common.DialogIndex index){
        switch(index){
            case BgPack:
                return new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.jbiap_s_complete_service))
                        .setMessage(activity.getString(R.string.jbiap_l_complete_service))
                        .setPositiveButton(activity.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();

            default:
                return null;
        }
    }

    /**
     * FREE_BG fills free_bg_list; any other value fills premium_bg_list. It builds one GridView
     * per page that BgIndexList reports. Pages are appended, never replaced, so each call adds a
     * full set.
     */
    private void getBgList(int bg_menu_type, int columns, int spacing_top, int spacing_lr, int cellWidth, int thumb_space) {

        if(bg_menu_type==BgIndexList.FREE_BG){
            // Page count comes from BgIndexList for the given type. The loop also reads it for the
            // premium branch, so both lists get exactly as many pages as BgIndexList reports.
            for(int i = 0; i<BgIndexList.getBGpageCount(bg_menu_type); i++) {

                GridView gridview = new GridView(activity);
                gridview.setNumColumns(columns);

                // A StateListDrawable with no states draws nothing, so tapping a grid cell shows
                // no selector highlight. Any selection look must come from the adapter's cells.
                StateListDrawable sld = new StateListDrawable();
                gridview.setSelector(sld);

                // The adapter is told which page it renders (i) and the cell width. thumb_space is
                // passed into this method but the cell width given here is the thumbnail size
                // alone.
                BackgroundListAdapter adapter = new BackgroundListAdapter(activity, BgIndexList.FREE_BG, i, cellWidth);
                gridview.setAdapter(adapter);

                // Bg 리스트 하나에 여백을 주는 기능.
                gridview.setPadding(spacing_lr, spacing_top, spacing_lr, 0);

                gridview.setVerticalScrollBarEnabled(false);
                gridview.setHorizontalScrollBarEnabled(false);

                // MOVE 이벤트를 소비해 그리드 스크롤을 막음.
                gridview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        }
                        // Letting DOWN and UP through keeps the grid's own tap handling, so
                        // onItemClick still fires even though dragging inside the grid cannot
                        // scroll it.
                        return false;
                    }
                });

                gridview.setOnItemClickListener(bgItemListener);
                free_bg_list.add(gridview);
            }
        }
        else {
            for(int i = 0; i<BgIndexList.getBGpageCount(bg_menu_type); i++) {

                gridview = new GridView(activity);
                gridview.setNumColumns(columns);

                StateListDrawable sld = new StateListDrawable();
                gridview.setSelector(sld);

                BackgroundListAdapter adapter = new BackgroundListAdapter(activity, BgIndexList.PREMIUM_BG, i, cellWidth);

                gridview.setAdapter(adapter);

                // Bg 리스트 하나에 여백을 주는 기능.
                gridview.setPadding(spacing_lr, spacing_top, spacing_lr, 0);

                gridview.setVerticalScrollBarEnabled(false);
                gridview.setHorizontalScrollBarEnabled(false);

                // MOVE 이벤트를 소비해 그리드 스크롤을 막음.
                gridview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        }
                        return false;
                    }
                });

                gridview.setOnItemClickListener(bgItemListener);
                premium_bg_list.add(gridview);
            }
        }
    }

    /**
     * Side padding for tablet sub menus: 30% of screen width in landscape, 20% in portrait. A 1080
     * px wide portrait screen gives 216; the float product is truncated toward zero.
     */
    private int getSubMenuPadding() {
        int subpaddingLR;
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            subpaddingLR = (int) (activity.getResources().getDisplayMetrics().widthPixels*0.3F);
        } else{
            subpaddingLR = (int) (activity.getResources().getDisplayMetrics().widthPixels*0.2F);
        }
        return subpaddingLR;
    }

    /**
     * Without animation the banner becomes GONE at once. With animation it slides down from 0 to
     * the FILTER banner height over 0.4 and then becomes GONE. A missing banner makes this a
     * no-op.
     */
    private void hideInAppBanner(boolean isAnimate) {
        if(inAppBanner==null){
            return;
        }
        if(!isAnimate){
            inAppBanner.setVisibility(View.GONE);
            return;
        }
        // While a hide is running, further hide calls are dropped. The flag is cleared in
        // animatorsCompleted, or when the banner is shown again.
        if(!isInAppBannerAnimating) {
            isInAppBannerAnimating = true;
            JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> valuesHolders, List<Animator> animators) {
                    float fromY = 0;
                    float toY = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);

                    valuesHolders.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(fromY, toY)));
                }

                @Override
                public void animatorsCompleted(boolean last) {
                    super.animatorsCompleted(last);
                    // Re-checking the flag matters: if showInAppBannerWithAnimation started while
                    // this hide was running, it cleared the flag, and the banner must then stay
                    // visible instead of being set GONE here.
                    if(isInAppBannerAnimating) {
                        inAppBanner.setVisibility(View.GONE);
                        isInAppBannerAnimating = false;
                    }
                }
            });
        }
    }

    /**
     * The banner exists only while getOwnedInApp reports the product id as not owned. It is
     * inserted at child index 0 of the background section and starts hidden. Tapping it casts
     * activity to EditActivity to open the shop, so the activity must be an EditActivity.
     */
    private void initInAppBanner() {
        if(!JBCInAppService.getOwnedInApp("moldiv.iap003.background")){
            inAppBanner = InAppBanner.getBanner(activity, InAppBanner.Type.BACKGROUND);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, InAppBanner.getBannerHeight(InAppBanner.Type.BACKGROUND));
            inAppBanner.setLayoutParams(param);
            inAppBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shop 열리게 하기.
                    ((EditActivity)activity).createAndShowShopView("CollageBackgrounds", "moldiv.iap003.background");
                }
            });

            edit_sub_frame_bg.addView(inAppBanner, 0);
            hideInAppBanner(false);
        }
    }

    /**
     * Handles a tap on any background cell. It records the selection in the static fields, tells
     * the delegate, shows a short label with the item's overall number, and shows or hides the
     * purchase banner depending on whether the item is free or premium.
     */
    private AdapterView.OnItemClickListener bgItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if(Common.isAnimationWorking){
                return;
            }
            // cfPosValue is a 1-based running number across pages: page times items per page, plus
            // pos, plus 1. Assuming 10 items per page, page 2 position 3 gives 2*10+3+1 = 24.
            // Tablets use their own page size constant.
            int cfBgSize = JBDevice.getScreenType().isTablet() ? BackgroundListAdapter.SINGLE_PAGE_COUNT_TABLET : BackgroundListAdapter.SINGLE_PAGE_COUNT;
            int cfPosValue = (selectedBgPagePosition*cfBgSize)+ pos + 1;
            // Free or premium is decided by which adapter the pager holds right now. FREE_BG and
            // PREMIUM_BG are the type codes passed on to the delegate.
            if(bg_viewPager.getAdapter().equals(free_bg_adapter)){
                isSetPremiumItem = false;
                delegate.onPatternItemClick(BgIndexList.FREE_BG, selectedBgPagePosition, pos);
                // Both the remembered free page and the selected free page become the current
                // page, so onPageIconClick returns here after a detour to premium.
                free_page_position = selectedBgPagePosition;
                free_page_selected_position = selectedBgPagePosition;

                free_item_position = pos;
                premium_item_position = -1;

                // The label is faded in, set, then faded out after 700. Choosing a free item also
                // slides the purchase banner away.
                textInfoDelegate.fadeInTextView();
                setTextInfo(activity.getString(R.string.cm_basic)+" "+(cfPosValue));
                textInfoDelegate.fadeOutTextView(700);
                hideInAppBanner(true);
            }
            else{
                isSetPremiumItem = true;
                delegate.onPatternItemClick(BgIndexList.PREMIUM_BG, selectedBgPagePosition, pos);
                premium_page_position = selectedBgPagePosition;
                premium_page_selected_position = selectedBgPagePosition;

                premium_item_position = pos;
                free_item_position = -1;

                textInfoDelegate.fadeInTextView();
                setTextInfo(activity.getString(R.string.cm_premium)+" "+(cfPosValue));
                textInfoDelegate.fadeOutTextView(700);
                // Banner
                if(inAppBanner != null){
                    if(inAppBanner.isShown() && !isInAppBannerAnimating){
                        inAppBanner.animate(null);
                    }
                    else{
                        showInAppBannerWithAnimation();
                    }
                }
            }

            // Rebinding the tapped page's cells after the static selection changes lets the grid
            // redraw. Only this page is refreshed, not the page of a selection it replaced.
            BackgroundListAdapter adapter = (BackgroundListAdapter)parent.getAdapter();
            adapter.notifyDataSetChanged();
        }
    };

    private ViewPager.OnPageChangeListener bgPagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Reads the pager's current item rather than the position argument, refreshes the dot
        // indicator, then rebinds the newly shown page. Identity comparison picks whether that
        // page comes from the free or the premium list.
        @Override
        public void onPageSelected(int position) {
            selectedBgPagePosition = bg_viewPager.getCurrentItem();
            bg_indicator_adapter.notifyDataSetChanged();

            GridView view;
            if(bg_viewPager.getAdapter() == free_bg_adapter){
                view = free_bg_list.get(selectedBgPagePosition);
            } else {
                view = premium_bg_list.get(selectedBgPagePosition);
            }
            BackgroundListAdapter adapter = (BackgroundListAdapter)view.getAdapter();
            adapter.notifyDataSetChanged();
        }

    };

    /**
     * Shows the buy button as pressed between DOWN and UP or CANCEL, and consumes every event.
     */
    private View.OnTouchListener buy_listener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:{
                    edit_buy_bg.setSelected(true);
                }
                break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    rect.contains((int)event.getRawX(), (int)event.getRawY());
                    edit_buy_bg.setSelected(false);
                    break;
                default: break;
            }
            return true;
        }
    };

    /**
     * A single touch surface covers both the frame and the background buttons, and the button is
     * chosen by raw screen coordinates against each child's global rectangle, recomputed on every
     * event. Pressed state is shown as alpha 0.6, reset to 1 on UP or CANCEL.
     */
    private View.OnTouchListener frameMenu_listener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            Rect fRect = new Rect();
            mainSub_Frame_frame_layout.getGlobalVisibleRect(fRect);
            Rect bRect = new Rect();
            mainSub_Frame_bg_layout.getGlobalVisibleRect(bRect);
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // The background button counts only when the point is inside it and outside
                    // the frame button. Any other point, including one outside both, dims the
                    // frame button instead.
                    if (!fRect.contains(x, y) && bRect.contains(x, y)) {
                        mainSub_Frame_bg_layout.setAlpha(0.6f);
                    } else {
                        mainSub_Frame_frame_layout.setAlpha(0.6f);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // While dragging, the frame button wins where the two rectangles overlap.
                    // Leaving both rectangles restores both to full alpha.
                    if (fRect.contains(x, y)) {
                        mainSub_Frame_frame_layout.setAlpha(0.6f);
                    } else if (bRect.contains(x, y)) {
                        mainSub_Frame_bg_layout.setAlpha(0.6f);
                    } else {
                        mainSub_Frame_frame_layout.setAlpha(1f);
                        mainSub_Frame_bg_layout.setAlpha(1f);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mainSub_Frame_frame_layout.setAlpha(1f);
                    mainSub_Frame_bg_layout.setAlpha(1f);
                    break;

                case MotionEvent.ACTION_UP:
                    mainSub_Frame_frame_layout.setAlpha(1f);
                    mainSub_Frame_bg_layout.setAlpha(1f);
                    // Same rule as on DOWN: a release outside both rectangles still opens the
                    // frame section. The delegate is told first, then frameSubOn opens the sub
                    // menu for that button's id.
                    if (!fRect.contains(x, y) && bRect.contains(x, y)) {
                        if( delegate != null ) {
                            delegate.onFrameSubMenuClick(mainSub_Frame_bg_layout.getId());
                        }
                        frameSubOn(mainSub_Frame_bg_layout.getId());
                    } else {
                        if( delegate != null ) {
                            delegate.onFrameSubMenuClick(mainSub_Frame_frame_layout.getId());
                        }
                        frameSubOn(mainSub_Frame_frame_layout.getId());
                    }
                    break;

                default:
                    break;
            }

            return true;
        }
    };

    private void setFilterMenuButton() {
        // 필터효과 메뉴 버튼 클릭 리스너
        final GestureDetector filterMenuButtonDetector = new GestureDetector(activity, new FilterButtonListener(), null, true);

        View.OnTouchListener filterListener = new View.OnTouchListener() {
            private Rect bounds = new Rect();

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                // DOWN blocks touches on the whole main area and records the button's screen
                // bounds. Moving outside those bounds drops the pressed look. UP or CANCEL lifts
                // the block again, so every DOWN is paired with an unblock.
                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (EditActivity.globalAccess != null)
                            EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);

                        view.getGlobalVisibleRect(bounds);
                        view.setSelected(true);
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {
                        if (!bounds.contains(x, y))
                            view.setSelected(false);
                    }
                    break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (EditActivity.globalAccess != null)
                            EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);

                        view.setSelected(false);
                    }
                    break;
                }

                // The id must be stored before the detector sees the event, because onSingleTapUp
                // runs inside onTouchEvent and reads it. Both branches return true, so the button
                // keeps receiving the rest of the gesture.
                filterMenuButtonID = view.getId();
                if( filterMenuButtonDetector.onTouchEvent(event) ) {
                    return true;
                } else {
                    return true;
                }
            }
        };
        activity.findViewById(R.id.filter_menu_cancel).setOnTouchListener(filterListener);
        activity.findViewById(R.id.filter_menu_apply).setOnTouchListener(filterListener);

        filter_apply_layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Without a delegate the layout returns false and the touch passes on. With one,
                // every event is consumed.
                if (delegate == null) {
                    return false;
                }

                Rect layoutRect = new Rect(), clickRect = new Rect();

                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP: {
                        if (layoutRect.contains(x, y)) {
                            break;
                        } else if (clickRect.contains(x, y)) {
                        }
                    }
                    break;
                }
                return true;
            }
        });
    }

    /**
     * Runs once after the next layout pass, because the listener removes itself first. It sets the
     * frame sub menu width to the horizontal distance between the centres of menu_toMain and
     * menu_save, for example 900 - 100 = 800 px when the centres sit at x 100 and 900.
     */
    private void setFrameSubMenuPosition() {
        menu_toMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                OSVersionException.removeOnGlobalLayoutListener(menu_toMain, this);

                Rect curRect = new Rect();
                menu_toMain.getGlobalVisibleRect(curRect);
                int topOfMainMenu = curRect.centerX();

                menu_save.getGlobalVisibleRect(curRect);
                int bottomOfMainMenu = curRect.centerX();

                edit_mainSub_frame.getLayoutParams().width= bottomOfMainMenu-topOfMainMenu;
                edit_mainSub_frame.requestLayout();
                edit_mainSub_frame.invalidate();

            }
        });
    }

    /**
     * 메인메뉴 버튼.
     */
    private void setMainMenuButton() {
        // On tablets the button padding is computed first. setMainMenuButtonPosition also sizes
        // the frame sub menu, so both device types end up calling setFrameSubMenuPosition.
        if(JBDevice.getScreenType().isTablet()) {
            // 태블릿 버튼 정렬
            setMainMenuButtonPosition();

            // sub menu 정렬
            setStampSubMenuButtonPosition();
            setTextSubMenuButtonPosition();
        }
        else{
            setFrameSubMenuPosition();
        }

        View.OnClickListener mainMenuClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                // Taps are ignored until a delegate is set. Any exception the delegate throws is
                // caught and turned into a short toast instead of propagating.
                if( delegate != null ) {
                    try{
                        delegate.onMainMenuButtonClick(view.getId());
                    } catch (Exception e){
                        Toast.makeText(activity, "Please Set Your Image After Save ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

		// 메인메뉴 버튼 클릭 리스너 설정
        menu_toMain.setOnClickListener(mainMenuClickListener);
        menu_frame.setOnClickListener(mainMenuClickListener);
        menu_text.setOnClickListener(mainMenuClickListener);
        menu_stamp.setOnClickListener(mainMenuClickListener);
        menu_save.setOnClickListener(mainMenuClickListener);

        // 프레임 버튼을 초기 선택 버튼으로 설정
        menu_frame.setSelected(true);
    }

    /**
     * Splits 70% of the screen width into five equal slots and pads each button so that
     * menu_toMain's icon width sits centred in a slot. Example: width 1600 gives 224 per slot; an
     * icon 64 wide gives (224-64)/2 = 80, then the 20 dp cap (40 px at density 2) gives 40.
     */
    private void setMainMenuButtonPosition() {
        int dimenPadding = 0;
        // 전체 크기대비 비율로 padding 계산
        float dimen = (activity.getResources().getDisplayMetrics().widthPixels * 0.7f)/5;

        // All five buttons use menu_toMain's drawable width, so they assume equally wide icons.
        // The value is only capped from above.
        dimenPadding = (int)((dimen-menu_toMain.getDrawable().getIntrinsicWidth())/2);
        // 최대 padding 최대 20
        int padMax = (int)Util.changeDipToPixels(activity, 20);
        dimenPadding = dimenPadding >padMax?padMax: dimenPadding;

        // main 좌우 padding 조절
        menu_toMain.setPadding(dimenPadding, 0, dimenPadding, 0);
        menu_frame.setPadding(dimenPadding, 0, dimenPadding, 0);
        menu_text.setPadding(dimenPadding, 0, dimenPadding, 0);
        menu_stamp.setPadding(dimenPadding, 0, dimenPadding, 0);
        menu_save.setPadding(dimenPadding, 0, dimenPadding, 0);

        setFrameSubMenuPosition();
    }

    private void setSaveMenuButton() {

    }

    private void setMainSubButton() {
        // The frame sub menu gets the two-button touch handler, and the text and stamp sub menus
        // get Util.none_listener.
        edit_mainSub_frame.setOnTouchListener(frameMenu_listener);
        edit_mainSub_text.setOnTouchListener(Util.none_listener);
        edit_mainSub_stamp.setOnTouchListener(Util.none_listener);

        View.OnLongClickListener textLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if( delegate != null ) {
                    delegate.onTextRemoveButtonLongClick(view.getId());
                }
                return true;
            }
        };
    }

    private void setTextSubMenuButtonPosition() {
        Util.changeDipToPixels(activity, 20);
    }

    private void setStampSubMenuButtonPosition() {
        Util.changeDipToPixels(activity, 20);
    }

    /**
     * 회전 메뉴 버튼 설정.
     */
    private void setRotateMenuButton() {
        ImageView menu_cancel = (ImageView) activity.findViewById(R.id.rotate_menu_cancel);
        ImageView menu_apply  = (ImageView) activity.findViewById(R.id.rotate_menu_apply);
        ImageView menu_reset  = (ImageView) activity.findViewById(R.id.rotate_sub_menu_reset);
        ImageView menu_ccw    = (ImageView) activity.findViewById(R.id.rotate_sub_menu_ccw);
        ImageView menu_cw     = (ImageView) activity.findViewById(R.id.rotate_sub_menu_cw);
        ImageView menu_flip_h = (ImageView) activity.findViewById(R.id.rotate_sub_menu_flip_h);
        ImageView menu_flip_v = (ImageView) activity.findViewById(R.id.rotate_sub_menu_flip_v);
        SeekBar menu_degree_slider   = (SeekBar) activity.findViewById(R.id.rotate_sub_straigten_slider);
        // On tablets the straighten slider is inset by the same side padding as other sub menus.
        // setConfigurationChange repeats this after rotation.
        if(JBDevice.getScreenType().isTablet()) {
            int padding = getSubMenuPadding();
            RelativeLayout slider_container = (RelativeLayout)activity.findViewById(R.id.rotate_sub_straigten_slider_container);
            slider_container.setPadding(padding,0,padding,0);
        }

        // Reset, rotate and flip buttons use plain clicks. Cancel and apply further down use the
        // touch plus gesture detector pair, which also blocks the main area while they are
        // pressed.
        View.OnClickListener rotateMenuClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if( delegate != null ) {
                    delegate.onRotateMenuButtonClick(view.getId());
                }
            }
        };

        // 회전 버튼 클릭 리스너 설정.
        final GestureDetector rotateMenuButtonDetector = new GestureDetector(activity, new RotateButtonListener(), null, true);

        View.OnTouchListener rotateMenuButtonOnTouchListener = new View.OnTouchListener() {

            Rect bounds = new Rect();

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (EditActivity.globalAccess != null)
                            EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);

                        view.getGlobalVisibleRect(bounds);
                        view.setSelected(true);
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {
                        if (!bounds.contains(x, y))
                            view.setSelected(false);
                    }
                    break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (EditActivity.globalAccess != null)
                            EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);

                        view.setSelected(false);
                    }
                    break;
                }

                // Stored before the detector runs, so RotateButtonListener reports the button that
                // received this gesture.
                rotateMenuButtonID = view.getId();

                if( rotateMenuButtonDetector.onTouchEvent(event) ) {
                    return true;

                } else {
                    return true;
                }
            }
        };

        menu_cancel.setOnTouchListener( rotateMenuButtonOnTouchListener );
        menu_apply.setOnTouchListener( rotateMenuButtonOnTouchListener );
        menu_reset.setOnClickListener( rotateMenuClickListener );
        menu_ccw.setOnClickListener( rotateMenuClickListener );
        menu_cw.setOnClickListener( rotateMenuClickListener );
        menu_flip_h.setOnClickListener( rotateMenuClickListener );
        menu_flip_v.setOnClickListener( rotateMenuClickListener );

        // 회전 버튼 슬라이더.
        menu_degree_slider.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 50 is 0° and each 50 steps away adds 45°. Progress 75 gives (25/50)*45
                // = 22.5, cast to 22. The fromUser check keeps setProgress calls from
                // setRotateInnerDegreeSliderValue from echoing back to the delegate.
                if( delegate != null && fromUser ) {
                    int angle = (int) (((float)(progress-50)/(float)50)*((float)45));
                    setTextInfo(angle+"°");
                    delegate.onRotateStraigtenSliderChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The angle label fades in when dragging starts and fades out 700 after it stops.
                // Without a delegate none of these steps run.
                if( delegate != null ) {
                    textInfoDelegate.fadeInTextView();
                    delegate.onRotateStraigtenSliderBegin(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if( delegate != null ) {
                    textInfoDelegate.fadeOutTextView(700);
                    delegate.onRotateStraigtenSliderEnd(seekBar);
                }
            }
        } );
    }

    /**
     * textInfoDelegate must be set through setTextInfoListener before any path reaches here.
     */
    private void setTextInfo(String text) {
        textInfoDelegate.setTextInfo(text, TextInfoDelegate.TextPosition.Center);
    }

    /**
     * 배경/틀 메뉴들.
     */
    private void setSubLayout() {
        mainSub_Frame_frame_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mainSub_Frame_bg_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mainSub_Frame_frame_text.setTextColor(Color.parseColor("#BEBEBE"));
        mainSub_Frame_bg_text.setTextColor(Color.parseColor("#BEBEBE"));
        // Anchors the buy bar directly above sub_layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)edit_bg_buy_layout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, sub_layout.getId());
        edit_bg_buy_layout.setLayoutParams(layoutParams);
        // indicator code.
        int bgViewContainerWidth = this.bg_viewPager.getWidth();
        int bgViewContainerHeight = this.bg_viewPager.getHeight();
        bg_indicator_list.setAlign(HorizontalListView.LIST_ALIGN.CENTER_SELF);
        // The indicator is refreshed once more 500 later on the list's own message queue.
        bg_indicator_adapter = new HorizontialIndicatorBgListAdapter(activity, 5);
        bg_indicator_list.setAdapter(bg_indicator_adapter);
        bg_indicator_list.postDelayed(new Runnable() {
            @Override
            public void run() {
                bg_indicator_adapter.notifyDataSetChanged();
            }
        }, 500);
        // padding code.
        int thumb_space = (int)Util.changeDipToPixels(activity, 2);
        int columns = 5;

        // 썸네일 사이즈
        int thumb_size_width = Util.getLayoutThumbnailSize(activity, bgViewContainerWidth, columns, 0, 10);
        int thumb_size_height = Util.getLayoutThumbnailSize(activity, bgViewContainerHeight, 2, 0, 10);

        // The smaller of the width-based size (5 columns) and the height-based size (2 rows) is
        // used, so a 5 by 2 grid fits both ways.
        int thumb_size = Math.min(thumb_size_width, thumb_size_height);

        // The vertical budget includes the indicator's height as well as the pager's height.
        int listMaxHeight = bg_indicator_list.getHeight()+bgViewContainerHeight;

        int cell_size = thumb_size+thumb_space;
        // 양쪽 여백 구하기. 할당된 총 가로크기에서 아이콘 크기 X5 다뺀 값/2는 좌우 여백.
        int paddingLR = (bgViewContainerWidth-cell_size*columns)/2;
        // 40% of the height left after two rows goes above the grid. With listMaxHeight 500 and
        // cells of 182 that is (500-364)*0.4 = 54.4, truncated to 54.
        int paddingTop = (int) ((listMaxHeight-cell_size*2)*0.4f);

        // 리스트 로딩
        getBgList(BgIndexList.FREE_BG, columns,paddingTop,paddingLR, thumb_size,thumb_space);
        getBgList(BgIndexList.PREMIUM_BG, columns,paddingTop,paddingLR, thumb_size,thumb_space);
        // 뷰 페이저 세팅
        free_bg_adapter = new MyPagerAdapter(BgIndexList.FREE_BG);
        premium_bg_adapter = new MyPagerAdapter(BgIndexList.PREMIUM_BG);

        // 현재 page의 모드에 따라 초기모드 설정.
        if(isPremiumPage){
            bg_viewPager.setAdapter(premium_bg_adapter);
        }
        else{
            bg_viewPager.setAdapter(free_bg_adapter);
        }
        // 모드에 맞춰 페이지 초기 설정
        bg_viewPager.setCurrentItem(selectedBgPagePosition);
        // Added after setCurrentItem, so the restore above does not trigger onPageSelected.
        bg_viewPager.addOnPageChangeListener(bgPagerListener);
    }

    /**
     * Tablet version of setSubLayout. The available width comes from editSubLayoutBG, which must
     * already exist, and the grid uses 10 columns over 2 rows. It also skips the text size change.
     */
    private void setSubLayoutForTablet() {
        mainSub_Frame_frame_text.setTextColor(Color.parseColor("#BEBEBE"));
        mainSub_Frame_bg_text.setTextColor(Color.parseColor("#BEBEBE"));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)edit_bg_buy_layout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, sub_layout.getId());
        edit_bg_buy_layout.setLayoutParams(layoutParams);
        // indicator code.
        int bgViewContainerWidth = editSubLayoutBG.getSubMenuPadding();
        int bgViewContainerHeight = this.bg_viewPager.getHeight();
        bg_indicator_list.setAlign(HorizontalListView.LIST_ALIGN.CENTER_SELF);
        bg_indicator_adapter = new HorizontialIndicatorBgListAdapter(activity, 10);
        bg_indicator_list.setAdapter(bg_indicator_adapter);
        bg_indicator_list.postDelayed(new Runnable() {
            @Override
            public void run() {
                bg_indicator_adapter.notifyDataSetChanged();
            }
        }, 500);
        // padding code.
        int thumb_space = (int)Util.changeDipToPixels(activity, 2);
        int columns = 10;

        // 썸네일 사이즈
        int thumb_size_width = Util.getLayoutThumbnailSize(activity, bgViewContainerWidth, columns, 2, 3);
        int thumb_size_height = Util.getLayoutThumbnailSize(activity, bgViewContainerHeight, 2, 2, 3);

        int thumb_size = Math.min(thumb_size_width, thumb_size_height);

        int listMaxHeight = bg_indicator_list.getHeight()+bgViewContainerHeight;

        int cell_size = thumb_size+thumb_space;
        // 양쪽 여백 구하기. 할당된 총 가로크기에서 아이콘 크기 X10 다뺀 값/2는 좌우 여백.
        int paddingLR = (bgViewContainerWidth-cell_size*columns)/2;
        int paddingTop = (int) ((listMaxHeight-cell_size*2)*0.4f);

        // 리스트 로딩
        getBgList(BgIndexList.FREE_BG, columns,paddingTop,paddingLR, thumb_size,thumb_space);
        getBgList(BgIndexList.PREMIUM_BG, columns,paddingTop,paddingLR, thumb_size,thumb_space);
        // 뷰 페이저 세팅
        free_bg_adapter = new MyPagerAdapter(BgIndexList.FREE_BG);
        premium_bg_adapter = new MyPagerAdapter(BgIndexList.PREMIUM_BG);

        // 현재 page의 모드에 따라 초기모드 설정.
        if(isPremiumPage){
            bg_viewPager.setAdapter(premium_bg_adapter);
        }
        else{
            bg_viewPager.setAdapter(free_bg_adapter);
        }
        // 모드에 맞춰 페이지 초기 설정
        bg_viewPager.setCurrentItem(selectedBgPagePosition);
        bg_viewPager.addOnPageChangeListener(bgPagerListener);
    }

    /**
     * Picks one main area view plus zero or more sub views for the given mode, then animates them
     * out or in. Filter, FilterApply and Rotate have their own views; any other mode uses the main
     * bottom menu with menu_sub_layout.
     */
    public void setMenuHidden(final BottomMenuMode menuMode, boolean disappear, final Executor completionExecutor) {
        View menuAreaView = null;
        final List<View> subAreaViews = new ArrayList<View>();

        switch( menuMode ) {
            case Filter: {
                SlotView currentSelectedSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();

                if( currentSelectedSlot != null ) {
                    ImageManager.sharedInstance().getImage( currentSelectedSlot.getImageKey() ).getFilterName();
                }

                menuAreaView = activity.findViewById(R.id.filter_list_container);
                subAreaViews.add(filter_apply_layout);
                break;
            }

            // Entering or leaving FilterApply through here turns slot interaction off.
            // closeFilterApplySubMenu turns it back on.
            case FilterApply:
                SlotManager.sharedInstance().setSlotInteractionEnabled(false);
                menuAreaView = filter_apply_layout;
                break;

            case Rotate: {
                menuAreaView = activity.findViewById(R.id.rotate_bottom_menu);
                subAreaViews.add(activity.findViewById(R.id.rotate_sub_straigten_slider_container));
                subAreaViews.add(activity.findViewById(R.id.rotate_sub_menu_layout));
                break;
            }

            default: {
                subAreaViews.add(menu_sub_layout);
                menuAreaView = activity.findViewById(R.id.main_bottom_menu);
                break;
            }
        }

        // Hiding: each sub view slides down over 500 and becomes INVISIBLE. The main area hides
        // over 300, and its end runs completionExecutor, so the next step starts at 300 while sub
        // views may still be finishing.
        if( disappear ) {
            for( int i = 0; i < subAreaViews.size(); i++ ) {
                final View subAreaView = subAreaViews.get(i);
                subAreaView.startAnimation( AnimationCreator.createDisappearToBottomAnimation(500, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        subAreaView.setVisibility(View.INVISIBLE);
                    }
                }));
            }

            final View menuAreaViewF = menuAreaView;
            menuAreaView.startAnimation( AnimationCreator.createMenuAreaHideAnimation(300, new Animation.AnimationListener() {

                // isAnimationWorking stays true from the start of the main area animation until
                // after completionExecutor has run at its end.
                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuAreaViewF.setVisibility(View.INVISIBLE);
                    if( completionExecutor != null ) {
                        completionExecutor.execute();
                    }
                    Common.isAnimationWorking = false;
                }
            }) );

        } else {
            // Showing: the sub views begin when the main area's 300 animation begins, with
            // durations 500-(i+1)*100. In Rotate mode the slider container takes 400 and the
            // rotate sub menu 300.
            menuAreaView.startAnimation( AnimationCreator.createMenuAreaShowAnimation(300, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Common.isAnimationWorking = true;

                    for( int i = 0; i < subAreaViews.size(); i++ ) {
                        View subAreaView = subAreaViews.get(i);
                        subAreaView.startAnimation( AnimationCreator.createAppearFromBottomAnimation(500 - (i + 1) * 100, null) );
                        subAreaView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if( completionExecutor != null ) {
                        completionExecutor.execute();
                    }
                    Common.isAnimationWorking = false;
                }
            }) );

            // Made visible right after the animation starts so the appearing animation is drawn
            // from its first frame.
            menuAreaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the buy bar, rebinds every premium page, and then shows the completion dialog for
     * every market type except the one the condition excludes.
     */
    public void bgPurchaseFinished() {
        updateBgUI();
        if(!(MarketValues.curMarketType == MarketValues.MarketType.AMAZON)){
            createDialog(Common.DialogIndex.BgPack).show();
        }
    }

    /**
     * 현재 바텀 메뉴 바꾸기.
     */
    public void changeBottomMenu(BottomMenuMode menuMode) {
        changeBottomMenu(menuMode, null);
    }

    /**
     * Hides the current mode's views and, when that finishes, shows the new mode's views;
     * completion runs after the show ends, about 600 in total. currentMode changes at once, so
     * getCurrentMode already reports the new mode during the animation.
     */
    public void changeBottomMenu(final BottomMenuMode menuMode, final Runnable completion) {
        setMenuHidden(currentMode, true, new Executor() {
            @Override
            public void execute() {
                setMenuHidden(menuMode, false, new Executor() {
                    @Override
                    public void execute() {
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
            }
        });

        currentMode = menuMode;
    }

    /**
     * Detaches the pager listener and clears the references the sub layouts hold.
     * editSubLayoutFrame and editSubLayoutBG must exist, so initSubLayout must have run.
     */
    public void cleanUp() {
        bg_viewPager.removeOnPageChangeListener(bgPagerListener);

        editSubLayoutFrame.setContext(null);
        editSubLayoutFrame.setController(null);

        editSubLayoutBG.setOnTouchSpoidListener(null);
    }

    /**
     * Acts only in FilterApply mode. It restores slot interaction switched off when that mode was
     * entered, then returns to the Filter menu.
     */
    public void closeFilterApplySubMenu(Runnable completion) {
        if( getCurrentMode() == BottomMenuMode.FilterApply ) {
            SlotManager.sharedInstance().setSlotInteractionEnabled(true);
            changeBottomMenu( BottomMenuMode.Filter, completion );
        }
    }

    /**
     * Acts only when sub_layout is on screen. frameSubOff does not read its argument.
     */
    public void closeFrameSubMenu() {
        if( isSubMenuOn() ) {
            switch( getCurrentMode() ) {
                case Main: {
                    break;
                }

                default:
                    break;
            }

            frameSubOff(0);
        }
    }

    /**
     * 서브 메뉴 끄기.
     */
    public void frameSubOff( final int selectedButtonID ) {

        // Ignored while any animation runs or when the guard flag says the sub menu is already
        // off, so a close cannot start during the opening animation.
        if( Common.isAnimationWorking || !isSubMenuOn )
        {
            return;
        }
        // The flag drops before the animation, so a new frameSubOn can run as soon as
        // isAnimationWorking clears.
        isSubMenuOn = false;

        if( EditActivity.globalAccess != null ) {
            EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
        }

        // extend tap here.
        if( EditActivity.globalAccess != null ){
            EditActivity.globalAccess.showTapHere();
        }
        // extend Adjust/Reset Button.
        EditActivity.subviewController.setAdjustResetButtonHidden(false, true);
        EditActivity.subviewController.setShuffleButtonHidden(false, true);


        currentMode = BottomMenuMode.Main;

        // delegate is dereferenced without a null check here, so it must be set before the sub
        // menu closes.
        final LayoutViewController layoutViewController = delegate.getLayoutViewController();

        layoutViewController.setViewInteractionEnabled(true);
        SlotManager.sharedInstance().setSlotInteractionEnabled(true);

        // Non-stitch layouts scale back to their full size over 500. Stitch layouts are never
        // scaled by frameSubOn, so they only get the add-photo button back.
        if( LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch ) {
            refreshLayoutViewScale( true, 500, true );

        } else {
            layoutViewController.view.setAddPhotoButtonShow(true);
        }

        // The sub menu slides away and the touch block ends with the animation.
        new Executor() {
            @Override
            public void execute() {
                Animation menuDisappearAnimation = new MenuDisappearAnimation(sub_layout);
                menuDisappearAnimation.setDuration(500);
                menuDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Common.isAnimationWorking = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        sub_layout.setVisibility( View.INVISIBLE );
                        if( EditActivity.globalAccess != null ) {
                            EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
                        }
                        Common.isAnimationWorking = false;
                    }
                });

                sub_layout.startAnimation(menuDisappearAnimation);
            }
        }.execute();

    }

    /**
     * 메인 서브 메뉴 켜기.
     */
    public void frameSubOn( int menuId ) {
        // Needs a delegate and ignores a repeat call while the sub menu is open.
        if( delegate == null || isSubMenuOn) {
            return;
        }

        isSubMenuOn = true;

        // The flag is set first and rolled back when no EditActivity is reachable, so a failed
        // attempt leaves the controller closed.
        if( EditActivity.globalAccess == null ) {
            isSubMenuOn = false;
            return;
        }

        EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);

        // disable tap here.
        EditActivity.globalAccess.hideTapHere();
        // disable adjust
        EditActivity.subviewController.setAdjustResetButtonHidden(true, true);
        EditActivity.subviewController.setShuffleButtonHidden(true, true);

        final LayoutViewController controller = delegate.getLayoutViewController();

        // Layout and slot interaction stay off while the sub menu is open; frameSubOff re-enables
        // both.
        controller.setViewInteractionEnabled(false);
        SlotManager.sharedInstance().setSlotInteractionEnabled(false);

        // The frame part is initialised first; for the background button the background part
        // follows and ends in BG mode, with the frame section gone.
        currentMode = BottomMenuMode.Frame;
        edit_sub_frame_frame.setVisibility(View.VISIBLE);
        edit_sub_frame_bg.setVisibility(View.GONE);
        editSubLayoutFrame.initWithCurrentLayout();

        if (menuId != mainSub_Frame_frame_layout.getId()) {
            currentMode = BottomMenuMode.BG;
            edit_sub_frame_frame.setVisibility(View.GONE);
            edit_sub_frame_bg.setVisibility(View.VISIBLE);
            editSubLayoutBG.initWithCurrentLayout();
        }

        // Shrinks non-stitch layouts into the free edit area over 500, which needs setEditArea to
        // have been called.
        if( LayoutManager.sharedInstance().getCurrentLayout().getType() != Layout.LayoutType.Stitch ) {
            refreshLayoutViewScale( false, 500, true );
            controller.view.animateHideAddPhotoButton();
        }

        // mainTouchBlock(false) is also called in onAnimationEnd below.
        if( EditActivity.globalAccess != null ) {
            EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
        }

        Animation menuAppearAnimation = new MenuAppearAnimation(sub_layout);
        menuAppearAnimation.setDuration(500);
        menuAppearAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Common.isAnimationWorking = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the sub menu has finished appearing, the add-photo button stays hidden,
                // pivot mode is switched on, and the layout view is refreshed.
                Common.isAnimationWorking = false;

                if( controller != null ) {
                    if( controller.view != null ) {
                        controller.view.setAddPhotoButtonShow(false);
                    }
                    controller.setIsPivotOn(true);
                    controller.refreshView();
                }

                if( EditActivity.globalAccess != null ) {
                    EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
                }
            }
        });

        sub_layout.startAnimation(menuAppearAnimation);
        sub_layout.setVisibility( View.VISIBLE );
    }

    public BottomMenuMode getCurrentMode() {
        return currentMode;
    }

    /**
     * Packs the transform into a RectF: left and top hold the x and y translation, right and
     * bottom both hold the scale. locked gives the identity: scale 1 and no translation.
     */
    public RectF getLayoutViewScale( boolean locked ) {
        final LayoutViewController controller = delegate.getLayoutViewController();

        RectF scaleRectF = new RectF();

        if( locked ) {
            scaleRectF.right = 1.0f;
            scaleRectF.bottom = 1.0f;

        } else {
            RectF rawLayoutRectF = new RectF(controller.view.getLeft()+(int)controller.view.getX(), controller.view.getTop()+(int)controller.view.getY(),
                    controller.view.getRight()+(int)controller.view.getX(), controller.view.getBottom()+(int)controller.view.getY());

            // 할당 영역 구하기.
            Rect areaRect = editArea.getCurrentArea(true);

            final View edit_mainEditRootLayout = (View) controller.wrapView.getParent();
            RectF rawCanvasRectF = new RectF(edit_mainEditRootLayout.getLeft()+edit_mainEditRootLayout.getX(), edit_mainEditRootLayout.getTop()+edit_mainEditRootLayout.getY(),
                    edit_mainEditRootLayout.getRight()+edit_mainEditRootLayout.getX(), edit_mainEditRootLayout.getBottom()+edit_mainEditRootLayout.getY());

            // An int width divided by a float width, so this is float division. The smaller ratio
            // makes the layout fit both ways: area 800 by 600 and layout 1000 by 1000 give 0.8 and
            // 0.6, so the scale is 0.6.
            float scaleW = areaRect.width()/rawLayoutRectF.width();
            float scaleH = areaRect.height()/rawLayoutRectF.height();
            float scale = scaleW < scaleH ? scaleW : scaleH;

            Matrix matrix = new Matrix();
            // Scaling happens about the centre of the layout view's parent, and the translation
            // then moves the scaled layout's centre onto the area's centre.
            matrix.postScale(scale, scale, rawCanvasRectF.centerX(), rawCanvasRectF.centerY());
            matrix.mapRect(rawLayoutRectF);

            float translationY = areaRect.centerY()-rawLayoutRectF.centerY();
            float translationX = areaRect.centerX()-rawLayoutRectF.centerX();

            scaleRectF.left = translationX;
            scaleRectF.top = translationY;
            scaleRectF.right = scale;
            scaleRectF.bottom = scale;
        }

        return scaleRectF;
    }

    /**
     * Builds the frame and background sub layouts, registers this controller and the activity as
     * their listeners, builds the background pages for the device type, and then adds the purchase
     * banner. The banner must come after the pages, because setSubLayoutForTablet reads
     * editSubLayoutBG created just before.
     */
    public void initSubLayout(EditActivity activity, LayoutViewController layoutViewController){
        editSubLayoutFrame = new EditSubLayoutFrame(activity, layoutViewController);
        editSubLayoutBG = new EditSubLayoutBG(activity, layoutViewController);
        // 페이지 아이콘 처리를 위한 reference
        editSubLayoutBG.setPageIconListener(this);
        editSubLayoutBG.setOnTouchSpoidListener(activity);
        editSubLayoutBG.setOnTouchDownSpoidListener(this);

        if(JBDevice.getScreenType().isTablet()){
            setSubLayoutForTablet();
        }else {
            setSubLayout();
        }
        initInAppBanner();
    }

    /**
     * False when the view is missing. isShown also requires every ancestor to be visible.
     */
    public boolean isFilterApplyMenuOn() {
        return filter_apply_layout != null ? filter_apply_layout.isShown() : false;
    }

    /**
     * 맨 바깥쪽 서브메뉴가 켜져있을 때(background, frame).
     */
    public boolean isSubMenuOn() {
        return sub_layout != null ? sub_layout.isShown() : false;
    }

    /**
     * FREE_BG switches to the free pages and any other value switches to premium. The page being
     * left is saved, the adapter is swapped, and the saved page is restored without a scroll
     * animation.
     */
    @Override
    public void onPageIconClick(int type) {
        if(Common.isAnimationWorking){
            return;
        }

        // 무료메뉴를 클릭한 경우.
        if(type==BgIndexList.FREE_BG){
            isPremiumPage = false;
            // The page being left is stored for the other kind before the adapter changes.
            // Example: on premium page 3, tapping the free icon saves 3 in premium_page_position
            // and opens free_page_position.
            premium_page_position = bg_viewPager.getCurrentItem();
            bg_viewPager.setAdapter(free_bg_adapter);
            // Passing false jumps straight to the stored page. selectedBgPagePosition follows it
            // so item clicks and onPageSelected index the right list.
            bg_viewPager.setCurrentItem(free_page_position, false);
            selectedBgPagePosition = free_page_position;
            // 무료 페이지는 구매뷰를 무조건 꺼야됨.
            toggleIAPLayout(false);
            hideInAppBanner(true);
        }
        else{
            isPremiumPage = true;
            free_page_position = bg_viewPager.getCurrentItem();
            bg_viewPager.setAdapter(premium_bg_adapter);
            bg_viewPager.setCurrentItem(premium_page_position, false);
            selectedBgPagePosition = premium_page_position;
        }
        bg_indicator_adapter.notifyDataSetChanged();
    }

    /**
     * A spoid touch cancels the preset selection of the current kind only. The other kind's item
     * position is left unchanged, and only the current page is rebound.
     */
    @Override
    public void onTouchSpoidDown() {
        // 프리셋 아이템 선택 되지 않아야 함.
        ArrayList<GridView> list = null;
        if(isPremiumPage){
            premium_item_position = -1;
            list = premium_bg_list;
        }
        else{
            free_item_position = -1;
            list = free_bg_list;
        }
        // selectedBgPagePosition must be a valid page of the current list, or get throws.
        BackgroundListAdapter adapter = (BackgroundListAdapter)list.get(selectedBgPagePosition).getAdapter();
        adapter.notifyDataSetChanged();
        // 배너 숨기기.
        hideInAppBanner(true);
    }

    /**
     * Same fitting maths as getLayoutViewScale, applied to the layout's wrapper view. isReset
     * targets scale 1 with no translation. animate chooses between a ViewScaleTranslateAnimation
     * of the given duration and setting the view's scale and translation directly.
     */
    public void refreshLayoutViewScale( boolean isReset, long duration, boolean animate ) {
        final LayoutViewController controller = delegate.getLayoutViewController();

        if( !isReset ) {
            RectF rawLayoutRectF = new RectF(controller.view.getLeft()+(int)controller.view.getX(), controller.view.getTop()+(int)controller.view.getY(),
                    controller.view.getRight()+(int)controller.view.getX(), controller.view.getBottom()+(int)controller.view.getY());

            // 할당 영역 구하기.
            Rect areaRect = editArea.getCurrentArea(true);

            final View edit_mainEditRootLayout = (View) controller.wrapView.getParent();
            RectF rawCanvasRectF = new RectF(edit_mainEditRootLayout.getLeft()+edit_mainEditRootLayout.getX(), edit_mainEditRootLayout.getTop()+edit_mainEditRootLayout.getY(),
                    edit_mainEditRootLayout.getRight()+edit_mainEditRootLayout.getX(), edit_mainEditRootLayout.getBottom()+edit_mainEditRootLayout.getY());

            float scaleW = areaRect.width()/rawLayoutRectF.width();
            float scaleH = areaRect.height()/rawLayoutRectF.height();
            float scale = scaleW < scaleH ? scaleW : scaleH;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, rawCanvasRectF.centerX(), rawCanvasRectF.centerY());
            matrix.mapRect(rawLayoutRectF);

            float translationY = areaRect.centerY()-rawLayoutRectF.centerY();
            float translationX = areaRect.centerX()-rawLayoutRectF.centerX();

            if( animate ) {
                ViewScaleTranslateAnimation scaleTranslateAnimation = new ViewScaleTranslateAnimation( controller.wrapView, scale, scale, translationX, translationY );
                scaleTranslateAnimation.setDuration( duration );

                controller.wrapView.startAnimation( scaleTranslateAnimation );

            } else {
                controller.wrapView.setScaleX( scale );
                controller.wrapView.setScaleY( scale );
                controller.wrapView.setTranslationX( translationX );
                controller.wrapView.setTranslationY( translationY );
            }

        } else {
            if( animate ) {
                ViewScaleTranslateAnimation scaleTranslateAnimation = new ViewScaleTranslateAnimation( controller.wrapView, 1.0f, 1.0f, 0.0f, 0.0f );
                scaleTranslateAnimation.setDuration( duration );
                controller.wrapView.startAnimation( scaleTranslateAnimation );

            } else {
                controller.wrapView.setScaleX( 1.0f );
                controller.wrapView.setScaleY( 1.0f );
                controller.wrapView.setTranslationX( 0.0f );
                controller.wrapView.setTranslationY( 0.0f );
            }
        }
    }

    /**
     * Clearing the field makes later hide and show calls return early and keeps item clicks from
     * touching the banner.
     */
    public void removeInAppBanner() {
        if(inAppBanner != null){
            edit_sub_frame_bg.removeView(inAppBanner);
            inAppBanner = null;
        }
    }

    /**
     * Clears both selections and rebinds the page at selectedBgPagePosition in both lists, so that
     * index must exist in the free list and the premium list.
     */
    public void resetBGListAdapter() {
        free_item_position = -1;
        premium_item_position = -1;
        BackgroundListAdapter adapter = (BackgroundListAdapter)free_bg_list.get(selectedBgPagePosition).getAdapter();
        adapter.notifyDataSetChanged();
        adapter = (BackgroundListAdapter)premium_bg_list.get(selectedBgPagePosition).getAdapter();
        adapter.notifyDataSetChanged();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only tablets react to a configuration change: sub layouts, pager, indicator, slider padding
     * and main button padding are recomputed.
     */
    public void setConfigurationChange() {
        if(JBDevice.getScreenType().isTablet()) {
            editSubLayoutFrame.setConfigurationChange();
            editSubLayoutBG.setConfigurationChange();
            bg_viewPager.requestLayout();
            bg_indicator_list.reset();
            bg_indicator_adapter.notifyDataSetChanged();

            int padding = getSubMenuPadding();
            RelativeLayout slider_container = (RelativeLayout)activity.findViewById(R.id.rotate_sub_straigten_slider_container);
            slider_container.setPadding(padding,0,padding,0);

            setMainMenuButtonPosition();
            setStampSubMenuButtonPosition();
            setTextSubMenuButtonPosition();
        }
    }

    public void setDelegate(BottomMenuControllerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setEditArea( EditArea editArea ) {
        this.editArea = editArea;
    }

    public void setFilterOpacitySliderHidden( boolean isHidden ) {
    }

    public void setFilterOpacitySliderHiddenWithoutAnimation() {
    }

    public void setFilterOpacitySliderValue( int value ) {
    }

    public void setLayoutViewController( LayoutViewController controller ) {
        editSubLayoutFrame.setController(controller);
    }

    /**
     * menuId indexes the array: 0 frame, 1 text, 2 stamp. Any other value throws
     * ArrayIndexOutOfBoundsException. The outer frame layout is hidden first, then only the chosen
     * sub menu is made visible.
     */
    public void setMainSubMenu(int menuId ) {
        edit_mainSub_frame_layout.setVisibility(View.INVISIBLE);
        View[] subMenuViews = new View[]{edit_mainSub_frame, edit_mainSub_text, edit_mainSub_stamp};
        for (View otherSubMenuView : subMenuViews) {
            otherSubMenuView.setVisibility(View.GONE);
        }
        View subMenuView = subMenuViews[menuId];
        subMenuView.setVisibility(View.VISIBLE);
    }

    public void setMainSubMenuVisibility( int menuId, int visibility ) {
        // Uses the same 0 to 2 index order as setMainSubMenu.
        View subView = new View[]{edit_mainSub_frame, edit_mainSub_text, edit_mainSub_stamp}[menuId];
        subView.setVisibility( visibility );
    }

    public void setRotateInnerDegreeSliderValue( float value ) {
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.rotate_sub_straigten_slider);
        // Inverse of the slider's angle mapping: 22.5° gives 22.5/45*50+50 = 75, and -45° gives 0.
        // The result is truncated toward zero.
        int progress = (int)((value / 45) * 50 + 50);
        seekBar.setProgress(progress);
    }

    public void setTextInfoListener(TextInfoDelegate delegate) {
        this.textInfoDelegate = delegate;
    }

    /**
     * 현재 바텀메뉴 표시/숨김.
     * @param flag true일때는 나타남 false일때는 사라짐.
     */
    public void toggleBottomMenu(boolean flag) {
        // The opposite of flag is passed as the disappear argument, so true shows the current
        // mode's menu.
        setMenuHidden(currentMode, flag ? false : true, null);
    }

    /**
     * Animates only when the requested state differs from what is on screen. Showing runs the 300
     * show animation then sets VISIBLE; hiding starts the 300 hide animation and sets GONE right
     * away.
     */
    public void toggleIAPLayout(boolean flag) {
        if(flag){
            if(!edit_bg_buy_layout.isShown()) {
                edit_bg_buy_layout.startAnimation(AnimationCreator.createMenuAreaShowAnimation(300, null));
                edit_bg_buy_layout.setVisibility(View.VISIBLE);
            }
        } else{
            if(edit_bg_buy_layout.isShown()) {
                edit_bg_buy_layout.startAnimation(AnimationCreator.createMenuAreaHideAnimation(300, null));
                edit_bg_buy_layout.setVisibility(View.GONE);
            }
        }
    }

    public void updateUpgradeUI() {
        if( JBDevice.getScreenType().isTablet() ) {
        }
    }

    private void updateBgUI(){
        toggleIAPLayout(false);
        updatePremiumBgAdapter();
    }

    /**
     * Rebinds every premium page, not only the one on screen.
     */
    private void updatePremiumBgAdapter(){
        for(int i = 0; i < premium_bg_list.size() ; i++){
            BackgroundListAdapter adapter = (BackgroundListAdapter)premium_bg_list.get(i).getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when the banner is missing, or already shown and not being hidden. Otherwise it slides up from the
     * Type.FILTER banner height to 0 over 0.4 s.
     */
    private void showInAppBannerWithAnimation() {
        if(inAppBanner!=null && (!inAppBanner.isShown() || isInAppBannerAnimating)){
            // Clearing the flag stops a hide that is still running from setting the banner GONE
            // when it finishes.
            isInAppBannerAnimating = false;
            inAppBanner.setVisibility(View.VISIBLE);
            JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> valuesHolders, List<Animator> animators) {
                    float fromY = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
                    float toY = 0;

                    valuesHolders.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(fromY, toY)));
                }
            });
        }
    }

    /**
     * setMenuHidden handles Filter, FilterApply and Rotate specially; every other value is treated
     * as the main menu.
     */
    public enum BottomMenuMode {
        None,
        Main,
        Frame,
        BG,
        Filter,
        FilterApply,
        Rotate,
        Save,
    }

    /**
     * onPatternItemClick gets the type code, FREE_BG or PREMIUM_BG, as its first argument.
     */
    public interface BottomMenuControllerDelegate {
        /**
         * frameSubOff, getLayoutViewScale and refreshLayoutViewScale call this without checking
         * delegate for null.
         */
        LayoutViewController getLayoutViewController();

        void onPhotoBGButtonClick();
        void onFrameSubMenuClick( int menuId );

        void onMainMenuButtonClick( int menuId );

        void onRotateMenuButtonClick( int menuId );
        void onRotateStraigtenSliderChanged( SeekBar seekBar, int progress, boolean fromUser );
        void onRotateStraigtenSliderBegin( SeekBar seekBar );
        void onRotateStraigtenSliderEnd( SeekBar seekBar );

        void onFilterMenuButtonClick( int menuId );
        void onFilterCompareTouched(boolean isTouchedDown);

        void onFilterOpacitySliderChanged( SeekBar seekBar, int progress, boolean fromUser );
        void onFilterOpacitySliderBegin( SeekBar seekBar );
        void onFilterOpacitySliderEnd( SeekBar seekBar );
        void onTextRemoveButtonLongClick( int menuId );

        void onPatternCategoryClick(int pos);
        void onPatternItemClick(int category, int page, int pos);
        void onFilterEffectTypeButtonClick(int type);
    }

    /**
     * Fires on a single tap of the filter cancel or apply button and reports whichever id the
     * touch listener stored last.
     */
    class FilterButtonListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if( delegate != null ) {
                delegate.onFilterMenuButtonClick(filterMenuButtonID);
            }
            return true;
        }
    }

    /**
     * Hides the purchase banner before forwarding to the delegate. The constructor wires
     * PhotoBgClickListener, which leaves the banner alone, to the photo background button.
     */
    class HideBannerPhotoBgClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            hideInAppBanner(true);
            if(delegate!=null){
                delegate.onPhotoBGButtonClick();
            }
        }
    }

    class PhotoBgClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(delegate!=null){
                delegate.onPhotoBGButtonClick();
            }
        }
    }

    /**
     * Fires on a single tap of the rotate cancel or apply button and reports the id stored by
     * their touch listener.
     */
    class RotateButtonListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if( delegate != null ) {
                delegate.onRotateMenuButtonClick(rotateMenuButtonID);
            }

            return true;
        }
    }

    /**
     * FREE_BG selects the free page list and any other value the premium list. Pages are the prebuilt
     * GridViews, reused rather than recreated.
     */
    public class MyPagerAdapter extends PagerAdapter {

        private int bg_menu;

        public MyPagerAdapter(int bg_menu) {
            super();
            this.bg_menu = bg_menu;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if(bg_menu==BgIndexList.FREE_BG)
                ((ViewPager)container).removeView(free_bg_list.get(position));
            else
                ((ViewPager)container).removeView(premium_bg_list.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            // The page count is the size of the matching list at the moment the pager asks.
            return bg_menu==BgIndexList.FREE_BG ? free_bg_list.size() : premium_bg_list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {

            if(bg_menu==BgIndexList.FREE_BG){
                ((ViewPager)container).addView(free_bg_list.get(position));
                return free_bg_list.get(position);

            } else{
                ((ViewPager)container).addView(premium_bg_list.get(position));
                return premium_bg_list.get(position);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Returns null, so the adapter saves no state of its own; the selection lives in the
            // static fields instead.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }
}
