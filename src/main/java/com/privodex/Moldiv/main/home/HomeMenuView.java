/*
 * Builds a home menu panel: a top strip with logo, shop and settings buttons, above a paged grid
 * of menu buttons with arrows to move between pages, and reports taps to one listener. The
 * constructor measures the view to the given rect before init runs, because the bounds helpers
 * read the measured width and height. Menu buttons go six per page into prebuilt page layouts that
 * MenuPagerAdapter hands to a ViewPager. Init, arrow clicks and settled swipes all call
 * refreshViewsForPage to show or hide the arrows. "New" badges depend on per-version
 * SharedPreferences flags, which are read at build time and written when a badged button is
 * tapped.
 */
package com.privodex.Moldiv.main.home;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuView extends RelativeLayout {

    private final String TAG = "HomeMenuView";
    /**
     * Set by release so its teardown runs only once, even when finalize calls it again.
     */
    private boolean release;

    // Animation Duration
    private final float scrollAnimationDuration = 0.3f;

    // Scroll View
    public ViewPager buttonLayoutViewPager;
    public List<ViewGroup> buttonLayoutList;
    public List<HomeMenuButton> buttons;
    private ImageView leftArrowButton, rightArrowButton;
    /**
     * Integer.MIN_VALUE means "not computed yet"; getDistanceButtonLayoutSize fills it on first
     * use and never recomputes it, so later setBounds calls keep the spacing from the first
     * measured width.
     */
    private int buttonLayoutDistanceSize = Integer.MIN_VALUE;
    private int buttonLayoutStartX = 0;

    private View topLineView;
    public HomeMenuTopButton moldivButton;
    public HomeMenuTopButton shopButton;
    public HomeMenuTopButton settingButton;

    public boolean shown;
    private SharedPreferences sharedPreferences;

    public HomeMenuView(Context context, Rect rect) {
        super(context);

        // Measuring must come before init: the bounds helpers there read getMeasuredWidth and
        // getMeasuredHeight, which would still be 0 otherwise.
        this.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
        this.init(rect);

        // Lets children draw outside their own bounds.
        setClipChildren(false);
    }

    private void init(Rect rect) {
        // The starting colour uses the rect's vertical centre with the same screen test as
        // refreshViewsForColor.
        this.setBackgroundColor(this.getBackgroundColor(rect.centerY()));

        // Holds the per-version "seen" flags that decide which badges appear.
        sharedPreferences = getContext().getSharedPreferences("pref", Context.MODE_PRIVATE);


        //////////////////////////////////////
        //
        // Top Views
        //
        //////////////////////////////////////

        // Line View
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMeasuredWidth(), JBResource.getPxInt(0.5f));
            topLineView = new View(getContext());
            topLineView.setBackgroundColor(Color.argb(25, 0, 0, 0));
            // Inserted at index 0 so every child added later draws above this hairline.
            addView(topLineView, 0, layoutParams);
        }

        // Moldiv Button
        {
            moldivButton = new HomeMenuTopButton(getContext(), this.getMoldivButtonBounds());
            moldivButton.setTag(HomeMenuType.TITLE_MOLDIV);
            moldivButton.setImage(JBResource.getDrawable("home_logo"));
            addView(moldivButton);
        }

        // Shop Button
        {
            shopButton = new HomeMenuTopButton(getContext(), this.getShopButtonBounds());
            shopButton.setBadgeOffset(this.getShopBadgeOffset());
            // The badge shows until the SHOP key is stored as true. Tapping either the top shop
            // button or the SHOP grid button stores it, and both read and write that one key.
            shopButton.setBadge(!sharedPreferences.getBoolean(this.getMenuTypeStoreKey(HomeMenuType.SHOP), false ));
            shopButton.setTag(HomeMenuType.TITLE_SHOP);
            shopButton.setOnClickListener(topButtonClickListener);
            shopButton.setImage(JBResource.getDrawable("home_top_shop_dark"));
            addView(shopButton);
        }

        // Setting Button
        {
            settingButton = new HomeMenuTopButton(getContext(), this.getSettingButtonBounds());
            settingButton.setTag(HomeMenuType.TITLE_SETTING);
            settingButton.setOnClickListener(topButtonClickListener);
            settingButton.setImage(JBResource.getDrawable("home_top_setting_dark"));
            addView(settingButton);
        }


        //////////////////////////////////////
        //
        // Buttons
        //
        //////////////////////////////////////

        buttons = new ArrayList<HomeMenuButton>();
        {

            // The order of this list is the order on the grid: entry 0 takes the first slot of
            // page 0.
            List<HomeMenuType> menuTypeList = new ArrayList<HomeMenuType>();

            // All Menus
            {
                menuTypeList.add(HomeMenuType.SHOP);
                menuTypeList.add(HomeMenuType.CLASSIC);
                menuTypeList.add(HomeMenuType.MAGAZINE);
                menuTypeList.add(HomeMenuType.CAMERA);
                menuTypeList.add(HomeMenuType.BEAUTY);
                // When that package is installed, INSTAGRAM moves ahead of ROOKIE_CAM and
                // PICSPLAY; otherwise it comes last. Either way the list holds eight entries.
                if(JBFeature.getInstalledPackage("com.privodex.rookie")) {
                    menuTypeList.add(HomeMenuType.INSTAGRAM);
                    menuTypeList.add(HomeMenuType.ROOKIE_CAM);
                    menuTypeList.add(HomeMenuType.PICSPLAY);
                } else {
                    menuTypeList.add(HomeMenuType.ROOKIE_CAM);
                    menuTypeList.add(HomeMenuType.PICSPLAY);
                    menuTypeList.add(HomeMenuType.INSTAGRAM);
                }
            }

            List<HomeMenuType> newMenuTypeList = this.getNewMenuTypes();

            // 버튼 뷰 (Pager 뷰 세팅)
            buttonLayoutList = new ArrayList<ViewGroup>();
            // This first call to getButtonBounds also fills the cached distance in
            // getDistanceButtonLayoutSize from the width measured in the constructor.
            this.buttonLayoutStartX = this.getButtonBounds(0).left;
            // The loop count comes from HomeMenuType.TOTAL_COUNT, not from the list size, so
            // menuTypeList must hold at least that many entries or get throws
            // IndexOutOfBoundsException.
            for (int index = 0; index < HomeMenuType.TOTAL_COUNT.asInt(); index++) {
                HomeMenuType menuType = menuTypeList.get(index);

                // Six buttons per page
                int pageIndex   = index / 6;
                // Example: index 7 gives pageIndex 1 and lineIndex 1, so the eighth button takes
                // the second slot of the second page.
                int lineIndex   = index % 6;

                // Bounds depend only on the slot, so the buttons of every page sit at the same
                // positions within their page.
                HomeMenuButton button = new HomeMenuButton(getContext(), this.getButtonBounds(lineIndex),
                        menuType.asString(),
                        menuType.asColor(0.6f),
                        this.getHomeMenuIconResourceName(menuType), null);

                button.setOnTouchListener(menuButtonTouchListener);
                button.setTag(menuType);
                button.setBadgeOffset(new Point(0, 0));

                // A badge needs both: the type is in the new list, and its key is not yet stored
                // as true. Once the key is set, the badge stays off for this app version.
                for(int newIndex = 0 ; newIndex < newMenuTypeList.size() ; newIndex ++) {
                    if (menuType == newMenuTypeList.get(newIndex)) {
                        if (!sharedPreferences.getBoolean(this.getMenuTypeStoreKey(menuType), false)) {
                            button.setBadge(true);
                        }
                    }
                }

                // Page View 세팅
                {
                    // Pages are appended in order. A new page is created exactly when pageIndex
                    // reaches the current list size, which happens at index 0 and at index 6.
                    if (buttonLayoutList.isEmpty() || buttonLayoutList.size() == pageIndex) {
                        // Page 생성 Bound
                        Rect layoutbounds = this.getButtonPagerViewBounds();
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutbounds.width(), layoutbounds.height());

                        JBCBaseLayout relativeLayout = new JBCBaseLayout(getContext());
                        relativeLayout.measure(MeasureSpec.makeMeasureSpec(layoutbounds.width(), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(layoutbounds.height(), MeasureSpec.EXACTLY));
                        relativeLayout.setClipChildren(false);
                        relativeLayout.setLayoutParams(layoutParams);
                        buttonLayoutList.add(relativeLayout);
                    }
                    // Buttons live in their page layout for the whole life of the view; the
                    // adapter only attaches and detaches whole pages.
                    buttonLayoutList.get(pageIndex).addView(button);
                }

                // buttons keeps the flat order of menuTypeList, which getFirstPageButtons and the
                // badge-clearing loop rely on.
                buttons.add(button);
            }

            // PagerAdapter 설정
            MenuPagerAdapter adapter = new MenuPagerAdapter();

            // ViewPager 설정
            {
                Rect bounds = this.getButtonPagerViewBounds();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
                buttonLayoutViewPager = new ViewPager(getContext());
                buttonLayoutViewPager.setLayoutParams(layoutParams);
                buttonLayoutViewPager.setAdapter(adapter);
                buttonLayoutViewPager.addOnPageChangeListener(pageChangeListener);
                buttonLayoutViewPager.setClipChildren(false);
                // Placed with setX and setY at the pager bounds rather than by layout rules, like
                // the arrows below.
                buttonLayoutViewPager.setX(bounds.left);
                buttonLayoutViewPager.setY(bounds.top);
                addView(buttonLayoutViewPager);
            }

            // Left Arrow Button 설정
            {
                Rect leftArrowButtonBounds = getLeftArrowButtonBounds();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(leftArrowButtonBounds.width(), leftArrowButtonBounds.height());

                this.leftArrowButton = new ImageView(getContext());
                this.leftArrowButton.setImageDrawable(JBResource.getDrawable("home_arrow_2"));
                this.leftArrowButton.setBackgroundColor(0);
                // Starts hidden because the pager opens on page 0.
                this.leftArrowButton.setVisibility(INVISIBLE);
                this.leftArrowButton.setX(leftArrowButtonBounds.left);
                this.leftArrowButton.setY(leftArrowButtonBounds.top);
                this.leftArrowButton.setOnClickListener(leftArrowClickListener);
                // Added at the end of the child list so the arrows draw above the pager.
                this.addView(this.leftArrowButton, getChildCount(), layoutParams);

                JBResource.getDrawableForTablet("home_arrow_2", 240);
            }

            // Right Arrow Button 설정
            {
                Rect rightArrowButtonBounds = getRightArrowButtonBounds();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rightArrowButtonBounds.width(), rightArrowButtonBounds.height());

                this.rightArrowButton = new ImageView(getContext());
                this.rightArrowButton.setImageDrawable(JBResource.getDrawable("home_arrow_1"));
                this.rightArrowButton.setBackgroundColor(0);

                this.rightArrowButton.setX(rightArrowButtonBounds.left);
                this.rightArrowButton.setY(rightArrowButtonBounds.top);
                this.rightArrowButton.setOnClickListener(rightArrowClickListener);
                this.addView(this.rightArrowButton, getChildCount(), layoutParams);
            }

            // Sets arrow visibility for the starting page.
            this.refreshViewsForPage();
        }
    }

    /**
     * Maps a menu type to the base name of its icon resource; any type not listed, such as the
     * TITLE_ types, yields null.
     */
    private String getHomeMenuIconResourceName(HomeMenuType homeMenuType) {
        // To fit each of the home menu types
        switch (homeMenuType) {
            case EDIT:
                return "home_edit";
            case CLASSIC:
                return "home_collage";
            case MAGAZINE:
                return "home_magazine";
            case CAMERA:
                return "home_camera";
            case BEAUTY:
                return "home_beauty";
            case ROOKIE_CAM:
                return "home_rookie";
            case INSTAGRAM:
                return "home_instagram";
            case PICSPLAY:
                return "home_picsplay";
            case SHOP:
                return "home_shop";
        }
        return null;
    }

    private String getMenuTypeStoreKey(HomeMenuType menuType) {
        // Builds keys of the form "HomeMenu-<version name>-<type number>". A new app version name
        // therefore starts with no stored flags, and the badges come back.
        return String.format("HomeMenu-%1$s-%2$d", JBFeature.getAppPackageVersionName(), menuType.asInt());
    }

    /**
     * Returns the "_white" variant when y falls within one title height of the bottom of the
     * screen, else "_dark". The other colour helpers use the same test, so all parts switch
     * together.
     */
    private Drawable getImageNamed(String name, float y) {
        if (y >= ((float) this.getContext().getResources().getDisplayMetrics().heightPixels - HomeMenuType.getHomeTitleHeight())) {
            return JBResource.getDrawable(String.format("%1$s_white", name));
        } else {
            return JBResource.getDrawable(String.format("%1$s_dark", name));
        }
    }

    private Rect getMoldivButtonBounds() {
        if(JBDevice.getScreenType().isTablet()) {
            // Centred against the full display width rather than the measured width, with a fixed
            // logo size for each screen type.
            int x = (JBDevice.getDisplaySize().width - JBResource.getPxInt(117)) / 2;
            int y = 0;
            return new Rect(x, y, x + JBResource.getPxInt(117), y + JBResource.getPxInt(52));
        } else {
            int x = (JBDevice.getDisplaySize().width - JBResource.getPxInt(90)) / 2;
            int y = 0;
            return new Rect(x, y, x + JBResource.getPxInt(90), y + JBResource.getPxInt(40));
        }
    }

    private Rect getSettingButtonBounds() {
        int size = HomeMenuType.getHomeTitleHeight();
        // A square with title-height sides, flush with the right edge; the shop button mirrors it
        // at the left edge.
        int x = this.getMeasuredWidth() - size;
        int y = 0;
        return new Rect(x, y, x + size, y + size);
    }

    private Rect getShopButtonBounds() {
        int size = HomeMenuType.getHomeTitleHeight();
        int x = 0;
        int y = 0;
        return new Rect(x, y, x + size, y + size);
    }

    private Point getShopBadgeOffset() {
        if (JBDevice.getScreenType().isTablet()) {
            // The negative x moves the badge left of its default spot.
            return new Point(-JBResource.getPxInt(11.f), JBResource.getPxInt(10.f));
        } else {
            return new Point(-JBResource.getPxInt(9.f), JBResource.getPxInt(7.f));
        }
    }

    private Rect getLeftArrowButtonBounds() {
        if(JBDevice.getScreenType().isTablet()) {
            int x = 0;
            // Vertically centred on the panel, then pushed down by a fixed amount: 18.5 on
            // tablets, 12.5 on phones.
            int y = (this.getMeasuredHeight() - JBResource.getPxInt(60)) / 2 + JBResource.getPxInt(18.5f);
            return new Rect(x, y, x + JBResource.getPxInt(50), y + JBResource.getPxInt(60));
        } else {
            int x = 0;
            int y = (this.getMeasuredHeight() - JBResource.getPxInt(42)) / 2 + JBResource.getPxInt(12.5f);
            return new Rect(x, y, x + JBResource.getPxInt(34), y + JBResource.getPxInt(42));
        }
    }

    private Rect getRightArrowButtonBounds() {
        if(JBDevice.getScreenType().isTablet()) {
            int x = this.getMeasuredWidth() - JBResource.getPxInt(50);
            // Mirrors the left arrow at the right edge, but uses 19 instead of 18.5 on tablets.
            int y = (this.getMeasuredHeight() - JBResource.getPxInt(60)) / 2 + JBResource.getPxInt(19);
            return new Rect(x, y, x + JBResource.getPxInt(50), y + JBResource.getPxInt(60));
        } else {
            int x = this.getMeasuredWidth() - JBResource.getPxInt(34);
            int y = (this.getMeasuredHeight() - JBResource.getPxInt(42)) / 2 + JBResource.getPxInt(12.5f);
            return new Rect(x, y, x + JBResource.getPxInt(34), y + JBResource.getPxInt(42));
        }
    }


    //////////////////////////////////////
    //
    // Button Layout & Adapter
    //
    //////////////////////////////////////

    private Rect getButtonPagerViewBounds() {
        int paddingOfTitleHeight = HomeMenuType.getHomeTitleHeight();
        // The pager spans the full width. It starts 43 getPxInt units below the top and ends one
        // title height above the bottom.
        return new Rect(0, JBResource.getPxInt(43), this.getMeasuredWidth(), this.getMeasuredHeight() - paddingOfTitleHeight);
    }

    /**
     * Assumes buttons has at least six entries; the first six are exactly page 0.
     */
    public ArrayList<HomeMenuButton> getFirstPageButtons() {

        ArrayList<HomeMenuButton> buttonViewList = new ArrayList<HomeMenuButton>();

        for(int index = 0 ; index < 6; index++) {
            buttonViewList.add(buttons.get(index));
        }

        return buttonViewList;

    }

    private int getButtonStartOriginY() {

        if(JBDevice.getScreenType().isTablet()) {
            // Centres two rows plus one vertical gap in the home menu height minus the title
            // height, then moves them down 4 on tablets and up 5 on phones. The height comes from
            // HomeView, not from this view's measure.
            return ((HomeView.getHomeMenuViewHeight() - HomeMenuType.getHomeTitleHeight() - this.getButtonVerticalPadding() - this.getButtonSize().height * 2) / 2) + JBResource.getPxInt(4);
        } else {
            return ((HomeView.getHomeMenuViewHeight() - HomeMenuType.getHomeTitleHeight() - this.getButtonVerticalPadding() - this.getButtonSize().height * 2) / 2) - JBResource.getPxInt(5);
        }
    }

    private Point getButtonStartOriginPoint() {
        return new Point(this.getButtonHorizontalOutsidePadding(true), this.getButtonStartOriginY());
    }

    /**
     * Example with three columns, if getPxInt gives a button width of 150, a gap of 66 and a
     * margin of 69: totalSize is 450 + 132 + 138 = 720. In a 1080 pager the distance is 360, so
     * each of the four spaces gains 90. The first column starts at 159, columns step by 306, and
     * the last ends at 921, leaving 159 on the right.
     */
    private int getDistanceButtonLayoutSize() {
        if (buttonLayoutDistanceSize == Integer.MIN_VALUE) {
            Rect rect = this.getButtonPagerViewBounds();

            // The width the grid needs with base spacing: columns times button width, plus the
            // gaps between columns, plus two outer margins.
            int totalSize = getButtonViewLineHorizontalCount() * this.getButtonSize().width + (getButtonHorizontalPadding(false) * ((getButtonViewLineHorizontalCount() - 1)) + this.getButtonHorizontalOutsidePadding(false) * 2);

            // 뷰에 차이가 생길 경우에
            if (totalSize > rect.width() || totalSize < rect.width()) {
                int distanceValue = rect.width() - totalSize;

                buttonLayoutDistanceSize = distanceValue;
            } else {
                buttonLayoutDistanceSize = 0;
            }
        }
        return buttonLayoutDistanceSize;
    }

    /**
     * Serves the prebuilt page layouts instead of creating views; position indexes
     * buttonLayoutList directly.
     */
    public class MenuPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return buttonLayoutList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match
            // test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a single instance, and a view can have only one parent, so destroyItem
            // must detach a page before it can be added again.
            container.addView(buttonLayoutList.get(position));

            return buttonLayoutList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView(buttonLayoutList.get(position));
        }

    }

    private Rect getButtonBounds(int index) {
        JBSize<Integer> buttonSize = this.getButtonSize();
        Point startOriginPoint = this.getButtonStartOriginPoint();
        int lineCount = this.getButtonViewLineHorizontalCount();

        // The column is index % lineCount and the row is index / lineCount. With three per row,
        // slot 4 goes to column 1, row 1; with six per row, slot 4 goes to column 4, row 0.
        int startX = (int) (startOriginPoint.x + (buttonSize.width + this.getButtonHorizontalPadding(true)) * Math.floor(index % lineCount));
        int startY = (int) (startOriginPoint.y + (buttonSize.height + this.getButtonVerticalPadding()) * Math.floor((double) index / lineCount));

        return new Rect(startX, startY, startX + buttonSize.width, startY + buttonSize.height);
    }

    private JBSize<Integer> getButtonSize() {
        if (JBDevice.getScreenType().isTablet()) {
            return new JBSize<Integer>(JBResource.getPxInt(98), JBResource.getPxInt(132));
        } else {
            return new JBSize<Integer>(JBResource.getPxInt(75), JBResource.getPxInt(104));
        }
    }

    /**
     * Phones always get 3. Tablets get 3 when narrower than the display's long side, otherwise 6,
     * which puts a whole page of six buttons on one row.
     */
    private int getButtonViewLineHorizontalCount() {
        float longLength = JBDevice.getDisplaySize().getLongLength();
        if (JBDevice.getScreenType().isPhone()) {
            return 3;
        } else if (this.getMeasuredWidth() < longLength) {
            return 3;
        } else {
            return 6;
        }
    }

    private int getButtonHorizontalOutsidePadding(boolean distribution) {
        int distributeSize = 0;
        if(distribution) {
            // Adds an equal share of the leftover width, split over lineCount + 1 spaces: two
            // outer margins and lineCount - 1 gaps. Integer division drops the remainder, so 361 /
            // 4 gives 90.
            distributeSize = this.getDistanceButtonLayoutSize() / (this.getButtonViewLineHorizontalCount() + 1);
        }
        if (JBDevice.getScreenType().isTablet()) {
            return distributeSize + JBResource.getPxInt(95);
        } else {
            return distributeSize + JBResource.getPxInt(34.5f);
        }
    }

    private int getButtonHorizontalPadding(boolean distribution) {
        int distributeSize = 0;
        if(distribution) {
            distributeSize = this.getDistanceButtonLayoutSize() / (this.getButtonViewLineHorizontalCount() + 1);
        }
        if (JBDevice.getScreenType().isTablet()) {
            return distributeSize + JBResource.getPxInt(58);
        } else {
            return distributeSize + JBResource.getPxInt(33);
        }
    }

    private int getButtonVerticalPadding() {
        if (JBDevice.getScreenType().isTablet()) {
            return JBResource.getPxInt(33);
        } else {
            return JBResource.getPxInt(19);
        }
    }

    /**
     * Only these types get a badge until tapped; ROOKIE_CAM, INSTAGRAM and PICSPLAY never show
     * one.
     */
    private List<HomeMenuType> getNewMenuTypes() {
        List<HomeMenuType> types = new ArrayList<HomeMenuType>();
        types.add(HomeMenuType.CLASSIC);
        types.add(HomeMenuType.MAGAZINE);
        types.add(HomeMenuType.CAMERA);
        types.add(HomeMenuType.BEAUTY);
        types.add(HomeMenuType.SHOP);

        return types;
    }

    private int getTitleTextColor(float y) {
        // White title text for the dark look, near-black otherwise.
        if (y >= ((float) this.getContext().getResources().getDisplayMetrics().heightPixels - HomeMenuType.getHomeTitleHeight())) {
            return Color.argb(255, 255, 255, 255);
        } else {
            return Color.argb(255, 47, 51, 54);
        }
    }

    private int getBackgroundColor(float y) {
        if (y >= ((float) this.getContext().getResources().getDisplayMetrics().heightPixels - HomeMenuType.getHomeTitleHeight())) {
            // The dark look is black at alpha 216, so what lies behind shows through slightly; the
            // light look is opaque white.
            return Color.argb(216, 0, 0, 0);
        } else {
            return Color.argb(255, 255, 255, 255);
        }
    }

    private float getTopLineViewAlpha(float y) {
        if (y >= ((float) this.getContext().getResources().getDisplayMetrics().heightPixels - HomeMenuType.getHomeTitleHeight())) {
            // The hairline disappears in the dark look.
            return 0;
        } else {
            return 1.0f;
        }
    }

    private View.OnClickListener leftArrowClickListener = new LeftArrowClickListener();

    private class LeftArrowClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            leftArrowClick();
        }
    }

    private void leftArrowClick() {

        // Blocks input while the pager animates. The matching end call is in
        // LeftArrowAnimationEnd, so the two must stay paired.
        JBCInteraction.beginIgnoringAllEvents();

        // Animates the pager's scrollX to the value the callback adds, then runs the end runnable.
        JBAnimator.animateView(buttonLayoutViewPager, scrollAnimationDuration, new LeftArrowScrollCallback(), new LeftArrowAnimationEnd());
    }

    private class LeftArrowAnimationEnd implements Runnable {
        @Override
        public void run() {

            // The animation moves only the scroll position; setCurrentItem brings the pager's page
            // index in line before the arrows refresh.
            buttonLayoutViewPager.setCurrentItem(0);
            refreshViewsForPage();
            JBCInteraction.endIgnoringAllEvents();
        }
    }

    private class LeftArrowScrollCallback extends JBAnimator.AnimatorCallback {
        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolderList) {
            // A scrollX of 0 is the start of page 0.
            valuesHolderList.add(JBAnimator.getScrollXHolder(0));
        }
    }

    private View.OnClickListener rightArrowClickListener = new RightArrowClickListener();

    private class RightArrowClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            rightArrowClick();
        }
    }

    private void rightArrowClick() {

        JBCInteraction.beginIgnoringAllEvents();
        JBAnimator.animateView(buttonLayoutViewPager, scrollAnimationDuration, new RightArrowScrollCallback(), new RightArrowAnimationEnd());
    }

    private class RightArrowAnimationEnd implements Runnable {
        @Override
        public void run() {

            // The right arrow always targets page 1, whatever the current page.
            buttonLayoutViewPager.setCurrentItem(1);
            refreshViewsForPage();
            JBCInteraction.endIgnoringAllEvents();
        }
    }

    private class RightArrowScrollCallback extends JBAnimator.AnimatorCallback {
        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolderList) {
            // One pager width of scroll is the start of page 1, matching setCurrentItem(1).
            valuesHolderList.add(JBAnimator.getScrollXHolder(buttonLayoutViewPager.getWidth()));
        }
    }


    private void refreshViewsForPage() {
        int pageIndex = buttonLayoutViewPager.getCurrentItem();

        if (pageIndex == 0) {
            // 페이지 뷰 x 위치가 처음일 경우
            leftArrowButton.setVisibility(INVISIBLE);
        } else {
            leftArrowButton.setVisibility(VISIBLE);
        }

        // Compares against the pager's child count, which is the number of page views it holds
        // now, not the adapter count.
        if (pageIndex == buttonLayoutViewPager.getChildCount() - 1) {
            // 페이지 뷰 x 위치가 끝일 경우
            rightArrowButton.setVisibility(INVISIBLE);
        } else {
            rightArrowButton.setVisibility(VISIBLE);
        }
    }


    private View.OnClickListener topButtonClickListener = new TopButtonClickListener();
    
    private class TopButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            homeMenuTopButtonClick((HomeMenuTopButton) v);
        }
    }

    private void homeMenuTopButtonClick(HomeMenuTopButton button) {

        // Tapping the top shop button also clears the SHOP grid badge, because both share one seen
        // flag.
        if(button.getTag() == HomeMenuType.TITLE_SHOP) {
            for (HomeMenuButton menuButton : buttons) {
                if(menuButton.getTag() == HomeMenuType.SHOP) {
                    menuButton.setBadge(false);
                }
            }
        }

        // Any badged top button stores the SHOP key, whichever top button it is; commit writes the
        // flag synchronously before the listener runs.
        if(button.badge) {
            button.setBadge(false);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(this.getMenuTypeStoreKey(HomeMenuType.SHOP), true);
            editor.commit();
        }

        if (menuClickListener != null) {
            // The type reported is the top button's TITLE_ tag, not a grid menu type.
            menuClickListener.onMenuClick(this, (HomeMenuType) button.getTag());
        }

    }

    private View.OnTouchListener menuButtonTouchListener = new MenuButtonTouchListener();

    private class MenuButtonTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // A click fires only on ACTION_UP, and only when the release point still lies in the
            // button's visible rect, so dragging off the button cancels it.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);

                if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    homeMenuButtonClick((HomeMenuButton) v);
                }

            }
            // Passing the event on to the view's own onTouchEvent keeps its normal press handling.
            return v.onTouchEvent(event);
        }
    }

    private void homeMenuButtonClick(HomeMenuButton button) {

        // Mirrors homeMenuTopButtonClick: the top shop badge and the SHOP grid badge clear
        // together.
        if(button.getTag() == HomeMenuType.SHOP) {
            shopButton.setBadge(false);
        }

        if(button.badge) {
            button.setBadge(false);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The stored key is built from this button's own type.
            editor.putBoolean(this.getMenuTypeStoreKey((HomeMenuType) button.getTag()), true);
            editor.commit();
        }

        if (menuClickListener != null) {
            menuClickListener.onMenuClick(this, (HomeMenuType) button.getTag());
        }


    }

    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener();

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) { }

        @Override
        public void onPageScrollStateChanged(int state) {

            // The arrows update only once a swipe has settled, not while it moves.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    refreshViewsForPage();
                    break;
            }
        }
    }

    public interface OnMenuClickListener {
        void onMenuClick(HomeMenuView menuView, HomeMenuType type);
    }

    /**
     * Holds a single listener; setOnMenuClickListener replaces any earlier one.
     */
    public OnMenuClickListener menuClickListener;

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        menuClickListener = listener;
    }


    //////////////////////////////////////
    //
    // Setter
    //
    //////////////////////////////////////

    public void refreshViewsForColor() {
        Rect rect = new Rect();
        // Uses the vertical centre of the view's visible rect in global coordinates as y.
        this.getGlobalVisibleRect(rect);
        this.refreshViewsForColor(rect.centerY());
    }

    /**
     * Applies every colour helper with the same y. The logo changes only its title colour, while
     * shop and settings swap their images.
     */
    public void refreshViewsForColor(float y) {
        this.setBackgroundColor(this.getBackgroundColor(y));
        topLineView.setAlpha(this.getTopLineViewAlpha(y));

        moldivButton.setTitleColor(this.getTitleTextColor(y));
        shopButton.setImage(this.getImageNamed("home_top_shop", y));
        settingButton.setImage(this.getImageNamed("home_top_setting", y));
    }

    public void setBounds(Rect bounds, boolean refresh) {
        // Re-measures only: children, pages and the cached spacing keep the positions set at
        // construction.
        this.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));

        if(refresh) {
            this.refreshViewsForColor();
        }
    }

    public void release() {
        if (release) return;
        release = true;

        // Clearing the listener stops click callbacks after release.
        this.menuClickListener = null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Release runs here if it was never called before collection.
        this.release();
        super.finalize();
    }
}
