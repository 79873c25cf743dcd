package com.privodex.social.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Promotion banner strip with a short divider line, a centered title image and a view pager of
 * promotion pages. Its size is fixed in the constructor from the given width and
 * getPromotionViewHeight(), and onLayout places every child by hand.
 */
public class JBSocialSharePromotionView extends ViewGroup {


    protected static final String TAG = "SharePromoView";

    protected List<ImageView> pageViewList = new ArrayList<ImageView>();
    protected OnPromotionListener promotionListener;

    // Line.
    protected View lineLeft, lineRight;
    protected ImageView lineTitle;
    protected View overlayView;

    // Promotion view pager.
    protected PromotionViewPager viewPager;
    protected GestureDetector viewPagerGestureDetector;

    /**
     * Class creator.
     *
     * @param context   Context to be used.
     * @param width     Measured width of the view.
     */
    public JBSocialSharePromotionView(Context context, int width) {
        super(context);

        // Make line left and right.
        lineLeft = new View(context);
        lineRight = new View(context);

        lineLeft.setBackgroundColor(0x33dddddd);
        lineRight.setBackgroundColor(0x33dddddd);

        // Make line title view.
        lineTitle = new ImageView(context);
        lineTitle.setImageDrawable(JBResource.getDrawableForTablet("save_privodex", 240));

        // Make overlay view for viewpager pressed.
        overlayView = new View(context);
        overlayView.setBackgroundColor(0x4c000000);
        overlayView.setAlpha(0.0f);

        // Make view pager gesture listener.
        viewPagerGestureDetector = new GestureDetector(context, new PromotionGestureListener());

        // Make promotion viewpager and adapter.
        viewPager = new PromotionViewPager(context);
        // The pager is measured here, once, to the full width and the pager height. onLayout and
        // instantiateItem both read its measured size, so this must happen before pages are
        // created or laid out.
        viewPager.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)getPromotionPagerHeight(), MeasureSpec.EXACTLY));
        viewPager.setAdapter(new PromotionViewPagerAdapter(context));
        viewPager.setOnTouchListener(new PromotionViewPagerTouchListener());
        viewPager.addOnPageChangeListener(new PromotionPageChangeListener());

        // Set measured dimensions.
        setMeasuredDimension(width, (int)getPromotionViewHeight());

        // Add view to group view.
        addView(overlayView);
        addView(viewPager);
        addView(lineLeft);
        addView(lineRight);
        addView(lineTitle);

        // Make pages image view.
        new StringBuilder("getAvailableBannerCount : ").append(getAvailableBannerCount());
        // Page dots appear only for two or more banners, so zero or one banner gives an empty
        // pageViewList. The dot count comes from getAvailableBannerCount(), not from the adapter's
        // name list.
        if (getAvailableBannerCount() > 1) {
            for (int i = 0; i < getAvailableBannerCount(); i++) {

                ImageView pageViewNode = new ImageView(context);
                pageViewList.add(pageViewNode);

                // Set drawable
                pageViewNode.setImageDrawable(JBResource.getDrawable("save_pagination"));

                // Initial page view alpha
                pageViewNode.setAlpha(i == 0 ? 1 : 0.4f);

                // Add view as child
                addView(pageViewNode);
            }
        }

    }

    //--------------------------------------------------
    // Layout methods
    //--------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int measuredWidth = r - l;
        int measuredHeight = b - t;

        int lineTitleLeft;
        int lineTitleRight;
        int lineTop;
        int lineBottom;
        int lineLeftLeft;
        int lineLeftRight;
        int lineRightLeft;
        int lineRightRight;

        // Line lenght initialization
        lineLeftLeft = (int) (getLineMarginLength() - getMarginOffset());
        // Centers the line vertically inside a band of height getLineTop(). With 16 px for
        // getLineTop() and a 1 px line, top = (16 - 1) / 2 = 7 and bottom = 8.
        lineTop = (int) ((getLineTop() - getLineHeight()) / 2.0f);
        lineBottom = (int) getLineHeight() + lineTop;

        // Line title layout
        lineTitleLeft = (measuredWidth - (getLineTitleWidth())) / 2 ;
        lineTitleRight = lineTitleLeft + getLineTitleWidth();
        lineTitle.layout(lineTitleLeft, 0, lineTitleRight, getLineTitleHeight());

        // Line left layout
        lineLeftRight = lineTitleLeft;
        lineLeft.layout(lineLeftLeft, lineTop, lineLeftRight, lineBottom);

        // Line right layout
        lineRightLeft = lineTitleRight;
        lineRightRight = measuredWidth - lineLeftLeft;
        lineRight.layout(lineRightLeft, lineTop, lineRightRight, lineBottom);

        // Overlay layout
        overlayView.layout(0, lineTop, measuredWidth, measuredHeight);

        // ViewPager layout & adapter refresh
        viewPager.layout(0, measuredHeight - viewPager.getMeasuredHeight(),
                viewPager.getMeasuredWidth(), measuredHeight);
        // This runs on every layout pass. The adapter keeps the default getItemPosition, so
        // existing pages are kept rather than rebuilt.
        viewPager.getAdapter().notifyDataSetChanged();

        // Page views layout
        int pageViewNodeWidth = getPageViewLength();
        // n square dots of width w with a gap of w between them take (2n - 1) * w, and that span
        // is centered. For example, 3 dots of 6 px take 30 px, so at a width of 720 the first
        // dot's left is 345.
        int pageViewNodeL = (measuredWidth -
                (pageViewList.size() * 2 - 1) * pageViewNodeWidth) / 2;
        int pageViewNodeT = measuredHeight - getPagePaddingOffsetY();

        for (int i = 0; i < pageViewList.size(); i++) {
            ImageView pageViewNode = pageViewList.get(i);
            pageViewNode.layout(pageViewNodeL, pageViewNodeT,
                    pageViewNodeL + pageViewNodeWidth, pageViewNodeT + pageViewNodeWidth);

            // Step of one dot plus one equal gap.
            pageViewNodeL += pageViewNodeWidth * 2;
        }
    }

    //--------------------------------------------------
    // Interface methods
    //--------------------------------------------------

    /**
     * Setter for interface - onPromotionClickedListener.
     *
     * @param l Listener to be used.
     */
    public void setOnPromotionListener(OnPromotionListener l) {
        promotionListener = l;
    }

    //--------------------------------------------------
    // Event handling methods / classes
    //--------------------------------------------------

    /**
     * Method invoked when viewpager scrolled either automatically or manually.
     *
     * @param position Position that the scroll will get to after it is complete.
     * @param positionOffset Offset (in floating-point form) of the position(page) that is being
     *                       scrolled to.
     * @param positionOffsetPixels Offset (in pixel) of the position(page) that is being scrolled
     *                               to.
     */
    public void onViewPagerScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The dots follow viewPager.getCurrentItem(), not the scroll position passed in. The
        // highlight changes only when the pager's current item changes.
        refreshPageView();
    }

    /**
     * Method invoked when viewpager clicked.
     *
     * @param event Event generated by manual touch interaction.
     */
    public void onViewPagerTouched(MotionEvent event) {
        // The overlay shows from down until up or cancel. Move events leave it unchanged.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                overlayView.setAlpha(1.0f);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                overlayView.setAlpha(0.0f);
                break;
            }
        }
    }

    /**
     * Class for page scroll events. Refreshes the page views when viewpager scrolled.
     */
    class PromotionPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            JBSocialSharePromotionView.this.onViewPagerScrolled(position, positionOffset,
                    positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    }

    /**
     * Class for Touch events for viewpager. Passes touches to the gesture detector and overlay
     * without consuming them.
     */
    class PromotionViewPagerTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Check gesture
            viewPagerGestureDetector.onTouchEvent(event);

            // invoken viewpager touched
            JBSocialSharePromotionView.this.onViewPagerTouched(event);
            // Returning false leaves the event to the ViewPager, so swiping still works while taps
            // are detected on the side.
            return false;
        }
    }

    /**
     * Class for GestureDetector. We uses only tab(short touch) event.
     */
    class PromotionGestureListener implements GestureDetector.OnGestureListener {

        /**
         * None of these return values reach the pager: the touch listener ignores the detector's
         * result and always returns false.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * A tap acts on the current item, not on a page found from the touch position.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int currentPosition = viewPager.getCurrentItem();
            PromotionViewPagerAdapter adapter =
                    (PromotionViewPagerAdapter) viewPager.getAdapter();

            if (promotionListener != null) {
                // The listener is notified before the activity starts. It receives a name from the
                // adapter, which holds only "picsplay", "moldiv" or "rookie", so getIntent() never
                // returns null here.
                promotionListener.onPromotionViewClicked(adapter.getItem(currentPosition));
            }

            // invoke click event
            JBCInteraction.beginIgnoringAllEvents();
            JBFeature.startActivityExternal(getIntent(adapter.getItem(currentPosition)));
            JBThread.runAsync(new InteractionResetTask(), 0.5f);

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * Must run after every beginIgnoringAllEvents() call, or input stays blocked.
         */
        class InteractionResetTask implements Runnable {
            @Override
            public void run() {
                JBCInteraction.endIgnoringAllEvents();
            }
        }

    }

    /**
     * ViewPager custom class.
     */
    public class PromotionViewPager extends ViewPager {
        public PromotionViewPager(Context context) {
            super(context);
        }
    }

    /**
     * View made for single viewpager page.
     */
    public class PromotionView extends ViewGroup {

        // For duplicated code save
        private int iconLength = getIconLength();
        /**
         * Width of the last text measurement. Starting at 0 forces a measurement on the first
         * layout unless the text width itself is 0.
         */
        private int textViewWidth = 0;

        private ImageView iconView;
        private JBCTextView titleTextView;
        private JBCTextView downloadTextView;

        /**
         * Class creator.
         *
         * @param context       Context to be used.
         * @param promotionName Promotion name to be used.
         */
        public PromotionView(Context context, String promotionName) {
            super(context);

            // Icon image view
            this.iconView = new ImageView(context);
            this.iconView.setImageDrawable(getDrawable(promotionName));
            this.iconView.measure(MeasureSpec.makeMeasureSpec(iconLength, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconLength, MeasureSpec.EXACTLY));

            // Title text view
            this.titleTextView = new JBCTextView(context);
            this.titleTextView.setText(getTitle(promotionName));
            this.titleTextView.setTextColor(0xffe5e5e5);
            this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
            this.titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.titleTextView.setIncludeFontPadding(false);

            // Download now text view
            this.downloadTextView = new JBCTextView(context);
            this.downloadTextView.setText(JBResource.getString("download_now"));
            this.downloadTextView.setTextColor(0xff40b1dd);
            this.downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDownloadTextSize());
            this.downloadTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.downloadTextView.setIncludeFontPadding(false);

            // Add childs
            this.addView(iconView);
            this.addView(titleTextView);
            this.addView(downloadTextView);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int measuredWidth = r - l;
            int measuredHeight = b - t;

            int iconViewT;
            int iconViewB;
            int titleNTextViewL;
            int titleNTextViewT;
            int titleNTextViewB;
            int titleNTextViewR;
            int downloadTextViewT;
            int downloadTextViewB;
            int titleNTextViewW;

            // Icon image view
            iconViewT = (int)((measuredHeight - iconLength) / 2.0f - getIconPaddingOffsetY());
            iconViewB = iconViewT + iconLength;
            // Moves left by the same getMarginOffset() as the divider lines, so the icon stays
            // aligned with them on narrow screens.
            int iconViewL = (int) (getIconPaddingOffsetX() - getMarginOffset());
            int iconViewR = iconViewL + iconLength;
            iconView.layout(iconViewL, iconViewT, iconViewR, iconViewB);

            // Text view init
            titleNTextViewL = iconViewR + getTitlePaddingOffsetX();
            titleNTextViewR = measuredWidth - getTitleRight();
            titleNTextViewW = titleNTextViewR - titleNTextViewL;
            // The title hangs from the icon top. The download text is placed from the icon bottom
            // up, so both texts stay inside the icon's height. With iconB = 97 and a download top
            // of 30, the download text spans 67 to 95.
            titleNTextViewT = iconViewT + getTitleTop();
            titleNTextViewB = titleNTextViewT + getTitleLength();
            downloadTextViewT = iconViewB - getDownloadTop();
            downloadTextViewB = downloadTextViewT + getDownloadLength();

            // Text view measure (we need if text view width change)
            if (textViewWidth != titleNTextViewW) {
                textViewWidth = titleNTextViewW;

                titleTextView.measure(MeasureSpec.makeMeasureSpec(textViewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(titleNTextViewB - titleNTextViewT, MeasureSpec.EXACTLY));
                titleTextView.adjustTextSingleLine();
                downloadTextView.measure(MeasureSpec.makeMeasureSpec(textViewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(downloadTextViewB - downloadTextViewT, MeasureSpec.EXACTLY));
                downloadTextView.adjustTextSingleLine();
            }

            // Set layouts
            titleTextView.layout(titleNTextViewL, titleNTextViewT,
                    titleNTextViewR, titleNTextViewB);
            downloadTextView.layout(titleNTextViewL, downloadTextViewT,
                    titleNTextViewR, downloadTextViewB);

        }

        /**
         * Getter method for download now length.
         *
         * @return Download now length using screen type.
         */
        private int getDownloadLength() {
            if (JBDevice.getScreenType().isTablet())
                return (int) (JBResource.getPxInt(14.0f) * JBSocialShareView.getTabletScaleRatio());
            else
                return JBResource.getPxInt(14.0f);
        }

        /**
         * Getter method for download now text size.
         *
         * @return Download now text size using screen type.
         */
        private float getDownloadTextSize() {
            if (JBDevice.getScreenType().isTablet())
                return 9.0f * JBSocialShareView.getTabletScaleRatio();
            else
                return 9.0f;
        }

        /**
         * Bottom offset getter for download now text view using screen type.
         *
         * @return Bottom offset of download now text view using screen type.
         */
        private int getDownloadTop() {
            if (JBDevice.getScreenType().isTablet())
                return (int) (JBResource.getPxInt(15.0f) * JBSocialShareView.getTabletScaleRatio());
            else
                return JBResource.getPxInt(15.0f);
        }

        /**
         * Icon length getter for icon image view using screen type.
         *
         * @return Icon length of icon image view using screen type.
         */
        private int getIconLength() {
            if (JBDevice.getScreenType().isTablet())
                return (int) (JBResource.getPxInt(34.0f) * JBSocialShareView.getTabletScaleRatio());
            else
                return JBResource.getPxInt(34.0f);
        }

        /**
         * Left offset getter for icon image view using screen type.
         *
         * @return Left offset of icon image view using screen type.
         */
        private int getIconPaddingOffsetX() {
            if (JBDevice.getScreenType().isTablet())
                return (int) (JBResource.getPxInt(53.0f) * JBSocialShareView.getTabletScaleRatio());
            else
                return JBResource.getPxInt(36.0f);
        }

        /**
         * Vertical offset getter for icon image view using screen type.
         *
         * @return Vertical offset of icon image view using screen type.
         */
        private float getIconPaddingOffsetY() {
            // On tablets the 2 dp part is scaled but the extra 4 dp is not.
            if (JBDevice.getScreenType().isTablet())
                return JBResource.getPx(2.0f) * JBSocialShareView.getTabletScaleRatio() +
                        JBResource.getPx(4.0f);
            else
                return JBResource.getPx(2.0f);
        }

        /**
         * Title text length getter using screen type.
         *
         * @return Title text length using screen type.
         */
        private int getTitleLength() {
            if (JBDevice.getScreenType().isTablet())
                return (int) (JBResource.getPxInt(20.0f) * JBSocialShareView.getTabletScaleRatio());
            else
                return JBResource.getPxInt(20.0f);
        }

        /**
         * Title text view Left offset getter using screen type.
         *
         * @return Title text view Left offset using screen type.
         */
        private int getTitlePaddingOffsetX() {
            if (JBDevice.getScreenType().isTablet())
                return (int) (JBResource.getPxInt(17.0f) * JBSocialShareView.getTabletScaleRatio());
            else
                return JBResource.getPxInt(11.0f);
        }

        /**
         * Title text view Right offset getter using screen type.
         *
         * @return Title text view Right offset using screen type.
         */
        private int getTitleRight() {
            if (JBDevice.getScreenType().isTablet())
                return (int) (JBResource.getPxInt(15.0f) * JBSocialShareView.getTabletScaleRatio());
            else
                return JBResource.getPxInt(15.0f);
        }

        /**
         * Title text size getter using screen type.
         *
         * @return Title text size using screen type.
         */
        private float getTitleTextSize() {
            if (JBDevice.getScreenType().isTablet())
                return 13.0f * JBSocialShareView.getTabletScaleRatio();
            else
                return 13.0f;
        }

        /**
         * Title text view top offset getter using screen type.
         *
         * @return Title text view top offset using screen type.
         */
        private int getTitleTop() {
            return JBResource.getPxInt(1.0f);
        }
    }

    //--------------------------------------------------
    // Etc methods
    //--------------------------------------------------

    /**
     * Invalidate page viewer alpha values.
     */
    protected void refreshPageView() {
        int i;
        for (i = 0; i < pageViewList.size(); i++) {
            ImageView pageViewNode = pageViewList.get(i);
            pageViewNode.setAlpha(i == viewPager.getCurrentItem() ? 1 : 0.4f);
        }
    }

    //--------------------------------------------------
    // Static methods
    //--------------------------------------------------

    /**
     * Getter for promotion view height using screen type. Size definition only.
     *
     * @return Promotion view height using screen type.
     */
    public static float getPromotionViewHeight() {
        if (JBDevice.getScreenType().isTablet())
            return JBResource.getPx(82.0f) * JBSocialShareView.getTabletScaleRatio();
        else
            return JBResource.getPx(74.0f);
    }

    /**
     * Getter for promotion view pager height using screen type. Size definition only.
     *
     * @return Promotion view pager height using screen type.
     */
    public static float getPromotionPagerHeight() {
        if (JBDevice.getScreenType().isTablet())
            return JBResource.getPx(66.0f) * JBSocialShareView.getTabletScaleRatio();
        else
            return JBResource.getPx(66.0f);
    }

    /**
     * Getter for line height using screen type. Size definition only.
     *
     * @return Line height using screen type.
     */
    private static float getLineHeight() {
        float lineHeight;
        lineHeight = JBResource.getPx(0.5f);
        if (JBDevice.getScreenType().isTablet())
            lineHeight *= JBSocialShareView.getTabletScaleRatio();
        // The line is kept at least 1 px high so it does not vanish. For example, 0.5 dp at
        // density 1 gives 0.5 px, which becomes 1.
        if (lineHeight < 1)
            lineHeight = 1;
        return lineHeight;
    }

    /**
     * Getter for line title height using screen type. Size definition only.
     *
     * @return Line title height using screen type.
     */
    protected int getLineTitleHeight() {
        if (JBDevice.getScreenType().isTablet())
            return (int) (JBResource.getPxInt(8.0f) * JBSocialShareView.getTabletScaleRatio());
        else
            return JBResource.getPxInt(8.0f);
    }

    /**
     * Getter for line title width using screen type. Size definition only.
     *
     * @return Line title width using screen type.
     */
    protected int getLineTitleWidth() {
        if (JBDevice.getScreenType().isTablet())
            return (int) (JBResource.getPxInt(98.0f) * JBSocialShareView.getTabletScaleRatio());
        else
            return JBResource.getPxInt(98.0f);
    }

    /**
     * Getter for line top boundary position using screen type. Size definition only.
     *
     * @return Line top boundary position using screen type.
     */
    protected float getLineTop() {
        if (JBDevice.getScreenType().isTablet())
            return JBResource.getPxInt(8.0f) * JBSocialShareView.getTabletScaleRatio();
        else
            return JBResource.getPx(8.0f);
    }

    /**
     * Getter for Page bottom offset position using screen type. Size definition only.
     *
     * @return Page bottom offset position using screen type.
     */
    protected int getPagePaddingOffsetY() {
        if (JBDevice.getScreenType().isTablet())
            return (int) (JBResource.getPxInt(16.0f) * JBSocialShareView.getTabletScaleRatio());
        else
            return JBResource.getPxInt(13.0f);
    }

    /**
     * Getter for Page view length using screen type. Size definition only.
     *
     * @return Page view length using screen type.
     */
    protected int getPageViewLength() {
        if (JBDevice.getScreenType().isTablet())
            return (int) (JBResource.getPxInt(3.0f) * JBSocialShareView.getTabletScaleRatio());
        else
            return JBResource.getPxInt(3.0f);
    }

    /**
     * Getter for Line margin length using screen type. Size definition only.
     *
     * @return Line margin length using screen type.
     */
    protected float getLineMarginLength() {
        if (JBDevice.getScreenType().isTablet())
            return (int) (JBResource.getPxInt(22.0f) * JBSocialShareView.getTabletScaleRatio());
        else
            return JBResource.getPx(22.0f);
    }

    /**
     * Getter for line margin width using screen type. Size definition only.
     *
     * @return Line margin width using screen type.
     */
    protected static float getLineMarginWidth() {
        // The 22 dp margin shrinks by a fifth of the amount that 340 dp exceeds the display width
        // minus 20 dp. At density 2 with a 640 px display: 680 - 600 = 80 px of overflow, so the
        // result is 44 - 16 = 28.
        float lineMarginWidth = JBResource.getPx(340);
        float displayWidth = JBDevice.getDisplaySize().width - JBResource.getPx(20);
        float lineTitleOffsetWidth = JBResource.getPx(22);

        // With scroll margin offset(if title + margin length is greater than display length)
        if (lineMarginWidth < displayWidth)
            return lineTitleOffsetWidth;
        else
            return lineTitleOffsetWidth - (lineMarginWidth - displayWidth) / 5.0f;
    }

    /**
     * Getter for margin offset. It only made when length larger than screen itself.(small screen)
     *
     * @return Margin offset using screen type.
     */
    protected static float getMarginOffset() {
        // Returns 0 when the layout fits, otherwise a fifth of the overflow. On a 640 px phone at
        // density 2: (680 - 600) / 5 = 16 px. On tablets the required width is multiplied by the
        // scale ratio while the display width is divided by it.
        float lineMarginWidth;
        float displayWidth;

        // Receive values using screen type
        if (JBDevice.getScreenType().isTablet()) {
            lineMarginWidth = JBResource.getPx(420) * JBSocialShareView.getTabletScaleRatio();
            displayWidth = JBDevice.getDisplaySize().width /
                    JBSocialShareView.getTabletScaleRatio();
        } else {
            lineMarginWidth = JBResource.getPx(340);
            displayWidth = JBDevice.getDisplaySize().width - JBResource.getPx(20);
        }

        // Return if needs
        if (lineMarginWidth < displayWidth)
            return 0;
        else
            return (lineMarginWidth - displayWidth) / 5.0f;
    }

    /**
     * Retrieve device Icon drawable using promotion name.
     *
     * @param promotionName Promotion name for drawable resource.
     * @return Device Icon drawable using promotion name, or null for an unknown name.
     */
    public static Drawable getDrawable(String promotionName) {
        // promotionName must not be null, because equals is called on it. Unknown names return
        // null.
        String imageName = null;

        if (promotionName.equals("picsplay")) {
            imageName = "save_picsplay_i";
        } else if (promotionName.equals("moldiv")) {
            imageName = "save_moldiv_i";
        } else if (promotionName.equals("rookie")) {
            imageName = "save_rookie_i";
        } else {
            return null;
        }
        return JBResource.getDrawable(imageName);
    }

    /**
     * Retrieve promotion title using promotion name.
     *
     * @param promotionName Promotion name for title string.
     * @return Promotion title using promotion name, or null for an unknown name.
     */
    public static String getTitle(String promotionName) {
        String titleKey = null;

        if (promotionName.equals("picsplay")) {
            titleKey = "settings_picsplay";
        } else if (promotionName.equals("moldiv")) {
            titleKey = "settings_moldiv";
        } else if (promotionName.equals("rookie")) {
            titleKey = "settings_rookie_cam";
        } else {
            return null;
        }
        return JBResource.getString(titleKey);
    }

    /**
     * Retrieve promotion log name using promotion name.
     *
     * @param promotionName Promotion name for log name.
     * @return Promotion log name using promotion name.
     */
    public static String getLogName(String promotionName) {
        // Unknown names give null.
        String logName = null;

        if (promotionName.equals("picsplay")) {
            logName = "PicsPlay";
        } else if (promotionName.equals("moldiv")) {
            logName = "Moldiv";
        } else if (promotionName.equals("rookie")) {
            logName = "RookieCam";
        }

        return logName;
    }

    /**
     * Retrieve avaliable promotion name list.
     *
     * @param context Context to be used.
     * @return Avaliable promotion name list.
     */
    public static List<String> getAvailablePromotionNames(Context context) {
        List<String> promotionNames = new ArrayList<String>();

        // Outside external mode the list is always empty.
        if (JBFeature.isAppExternalMode()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The counter is read before it is incremented and is stored on every call. commit()
            // writes it synchronously.
            int exec = pref.getInt("promotionNameCount", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("promotionNameCount", exec + 1);
            editor.commit();

            // A promotion is listed only if it is neither this app nor already installed.
            if (!JBFeature.getAppPackageName().equals(JBFeature.getPicsPlayPackageName()) &&
                    !JBFeature.getInstalledPackage(JBFeature.getPicsPlayPackageName()))
                promotionNames.add("picsplay");
            if (!JBFeature.getAppPackageName().equals(JBFeature.getMoldivPackageName()) &&
                    !JBFeature.getInstalledPackage(JBFeature.getMoldivPackageName()))
                promotionNames.add("moldiv");
            if (!JBFeature.getAppPackageName().equals(JBFeature.getRookieCamPackageName()) &&
                    !JBFeature.getInstalledPackage(JBFeature.getRookieCamPackageName()))
                promotionNames.add("rookie");
            // The order is reversed on odd counter values. With two or more names, the first
            // banner alternates between calls, and the first call (count 0) keeps the normal
            // order.
            if (promotionNames.size() >= 2 && exec % 2 == 1)
                Collections.reverse(promotionNames);
        }

        return promotionNames;
    }

    /**
     * Retrieve a number of available banner count.
     *
     * @return    Banner count.
     */
    public static int getAvailableBannerCount() {
        // Three banners minus one for each installed promotion app. For example, with PicsPlay
        // installed and the others not, the count is 2. Outside external mode it is always 0. This
        // app's own package is not excluded here, unlike in getAvailablePromotionNames().
        int count = 0;

        if (JBFeature.isAppExternalMode()) {
            count = JBFeature.getInstalledPackage(JBFeature.getPicsPlayPackageName()) ? 2 : 3;
            count -= JBFeature.getInstalledPackage(JBFeature.getMoldivPackageName()) ? 1 : 0;
            count -= JBFeature.getInstalledPackage(JBFeature.getRookieCamPackageName()) ? 1 : 0;
        }

        return count;
    }

    /**
     * Retrieve promotion view show/hide
     *
     * @return    Visibility of promotion view
     */
    public static boolean getAvailablePromotionView() {
        return getAvailableBannerCount() > 0 ? true : false;
    }

    /**
     * Retrieve promotion intent using promotion name.
     *
     * @param promotionName Promotion name to make intent.
     * @return Promotion intent using promotion name.
     */
    public static Intent getIntent(String promotionName) {
        // Store service mode setting
        JBFeature.ServiceMode mode = JBFeature.getAppServiceMode() ==
                JBFeature.ServiceMode.SAMSUNG ?
                JBFeature.ServiceMode.GOOGLE :
                JBFeature.getAppServiceMode();

        // Intent setting
        if (promotionName.equals("picsplay"))
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse(JBFeature.getPicsPlayPath(mode)));
        else if (promotionName.equals("moldiv"))
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse(JBFeature.getMoldivPath(mode)));
        else if (promotionName.equals("rookie"))
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse(JBFeature.getRookieCamPath(mode)));
        else
            return null;
    }

    //--------------------------------------------------
    // Interfaces & Adapters
    //--------------------------------------------------

    /**
     * Interface for promotion click event.
     */
    public interface OnPromotionListener {
        public void onPromotionViewClicked(String promotionName);
    }

    /**
     * Adapter Class for viewpager.
     */
    public class PromotionViewPagerAdapter extends PagerAdapter {

        // Promotion names.
        protected List<String> promotionNames;

        public PromotionViewPagerAdapter(Context context) {
            promotionNames = getAvailablePromotionNames(context);
        }

        //--------------------------------------------------
        // Interface methods
        //--------------------------------------------------

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This is a reference comparison. It works because the tag and the key are the same
            // String object and the names in the list are distinct.
            return view.getTag() == object;
        }

        @Override
        public int getCount() {
            return promotionNames.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The child whose tag is this item's key is removed. Otherwise nothing is removed.
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view.getTag() == object) {
                    container.removeView(view);
                    break;
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is placed at its own horizontal offset in the pager's scroll space. For
            // example, position 2 at a width of 720 starts at 1440.
            int left = container.getMeasuredWidth() * position;

            String promotionName = promotionNames.get(position);
            PromotionView view = new PromotionView(container.getContext(), promotionName);
            view.setTag(promotionName);
            // Inserted at index 0, so child order does not follow page position.
            container.addView(view, 0);

            view.measure(
                    MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), MeasureSpec.EXACTLY)
            );
            view.layout(left, 0, left + container.getMeasuredWidth(), container.getMeasuredHeight());

            // The name serves as the key object that isViewFromObject and destroyItem compare
            // against the page's tag.
            return promotionName;
        }

        /**
         * Retrieve single promotion name string.
         *
         * @param position  Position of promotion view.
         * @return Promotion name.
         */
        public String getItem(int position) {
            return promotionNames.get(position);
        }
    }
}
