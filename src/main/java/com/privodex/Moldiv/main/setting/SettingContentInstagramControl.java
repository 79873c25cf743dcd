/*
 * Builds a settings card that stacks three rows in a rounded vertical layout, exposed as
 * instagramLayout: a horizontally sliding banner strip, a main button row, and a hashtag row. The
 * constructor first computes every pixel size from SettingDefaults and then builds the views, so
 * the size fields must be set before initInstagramLayout reads them. A touch released on the
 * banner or the button reports instagramUserClicked to the listener, and one on the hashtag row
 * reports instagramTagClicked. startAutoScrolling runs a timer every 40 ms that posts to the UI
 * thread to slide the banner left, wrapping at bannerScrollMax. release detaches the adapter,
 * empties the layouts and nulls the view fields and listener.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBRoundedLinearLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SettingContentInstagramControl {

    /**
     * Padding applied both above and below the banner list, so the list's height grows by twice
     * this value.
     */
    private int instagramBannerListSpacingTop;

    private JBSize<Integer> instagramButtonMenuSizeSize;
    private JBSize<Integer> instagramBannerLayoutSize;
    /**
     * Height is the length of one banner item; the width set here is overwritten in
     * initInstagramLayout once the adapter count is known.
     */
    private JBSize<Integer> instagramBannerListSize;

    private JBSize<Integer> instagramMainViewSize;
    private int instagramMainTextSize;

    private JBSize<Integer> instagramHashTagLayoutSize;
    private JBSize<Integer> instagramHashTagTextLayoutSize;
    private int instagramHashTagTextSize;
    private int instagramHashTagDescTextSize;

    private RelativeLayout instagramMainButtonLayout;
    public JBRoundedLinearLayout instagramLayout;
    private HorizontalListView instagramBannerListView;
    /**
     * Current horizontal translation of the banner list in pixels; it only grows more negative as
     * the strip slides left, until it wraps to 0.
     */
    protected float bannerScrollPos;
    /**
     * Largest distance the strip may slide before moveScrollView resets it to 0.
     */
    protected float bannerScrollMax;

    private SettingContentInstagramBannerAdapter instagramBannerAdapter;
    /**
     * Non-null only while auto scrolling runs; startAutoScrolling uses it to tell whether
     * scrolling has already started.
     */
    protected Timer scrollTimer;

    protected TimerTask scrollerSchedule;

    private final int INSTAGRAM_DESC_TEXT_COLOR = Color.parseColor("#5b6369");
    private final int INSTAGRAM_HASH_TAG_TEXT_COLOR = Color.parseColor("#3fb2de");

    /**
     * One instance is shared by the banner list and the main button row, so touching either one
     * presses both and reports the same click.
     */
    private View.OnTouchListener buttonTouchListener = new ButtonTouchListener();

    /**
     * Shown with a leading "#" in the hashtag row.
     */
    public final String tagName = "MOLDIV";
    private View.OnTouchListener tagTouchListener = new TagTouchListener();

    public final String userName = "exampleuser";

    private SettingContentInstagramControl.Listener listener;
    /**
     * Both callbacks fire on ACTION_UP and receive the control that raised them.
     */
    public static interface Listener {
        void instagramUserClicked(SettingContentInstagramControl instagramControl);
        void instagramTagClicked(SettingContentInstagramControl instagramControl);
    }

    /**
     * Sizes must be computed before the layout is built, because every LayoutParams below reads
     * the size fields.
     */
    public SettingContentInstagramControl(Context context) {
        initViewSize();
        initInstagramLayout(context);
    }

    private void initInstagramLayout(Context context) {
        // Banner Layout
        RelativeLayout.LayoutParams instagramProductLayoutParams = new RelativeLayout.LayoutParams(
                instagramBannerLayoutSize.width, instagramBannerLayoutSize.height
        );

        instagramLayout = new SettingRoundedLayout(context);
        instagramLayout.setOrientation(LinearLayout.VERTICAL);
        instagramLayout.setClipChildren(true);
        instagramLayout.setLayoutParams(instagramProductLayoutParams);

        // Banner ListView
        ArrayList<String> bannerNameList = new ArrayList<>();
        bannerNameList.add("setting/instagram_01.jpg");
        bannerNameList.add("setting/instagram_02.jpg");
        bannerNameList.add("setting/instagram_03.jpg");
        bannerNameList.add("setting/instagram_04.jpg");
        bannerNameList.add("setting/instagram_05.jpg");
        bannerNameList.add("setting/instagram_06.jpg");
        bannerNameList.add("setting/instagram_07.jpg");

        instagramBannerAdapter = new SettingContentInstagramBannerAdapter(context, bannerNameList);

        // The list is as wide as all its items side by side. For example, an item length of 200 px
        // and an adapter count of 10 give 2000 px, which lets the whole strip slide by translation
        // instead of by list scrolling.
        instagramBannerListSize.width = instagramBannerListSize.height * instagramBannerAdapter.getCount();
        // The list height adds the top and bottom padding to the item length, so the items keep
        // their full height inside the padding.
        RelativeLayout.LayoutParams instagramBannerListViewLayoutParams = new RelativeLayout.LayoutParams(
                instagramBannerListSize.width,
                instagramBannerListSize.height + instagramBannerListSpacingTop * 2
        );

        instagramBannerListView = new HorizontalListView(context);
        instagramBannerListView.setLayoutParams(instagramBannerListViewLayoutParams);
        instagramBannerListView.setAdapter(instagramBannerAdapter);
        instagramBannerListView.setPadding(0, instagramBannerListSpacingTop, 0, instagramBannerListSpacingTop);
        // The shared listener returns true, so the list consumes the whole gesture and the touch
        // counts as a tap on the card.
        instagramBannerListView.setOnTouchListener(buttonTouchListener);

        Drawable horizontalListViewBackground = JBStateList.getColorStateList(0, Color.WHITE, Color.WHITE, Color.argb(0xFF, 0xE5, 0xE5, 0xE5));;
        // setBackground exists from API 16; older devices fall back to the deprecated
        // setBackgroundDrawable. The same check is repeated for each background below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            instagramBannerListView.setBackground(horizontalListViewBackground);
        } else {
            instagramBannerListView.setBackgroundDrawable(horizontalListViewBackground);
        }

        // One full pass through the seven images. For example, a resource width of 150 px gives 7
        // × 150 = 1050 px of travel before the strip wraps.
        bannerScrollMax = instagramBannerAdapter.getResourceSize().width * bannerNameList.size();

        // Button Menu
        RelativeLayout.LayoutParams instagramButtonMenuLayoutParams = new RelativeLayout.LayoutParams(
                instagramButtonMenuSizeSize.width, instagramButtonMenuSizeSize.height
        );

        instagramMainButtonLayout = new RelativeLayout(context);
        instagramMainButtonLayout.setId(JBFeature.generateViewId());
        instagramMainButtonLayout.setLayoutParams(instagramButtonMenuLayoutParams);
        instagramMainButtonLayout.setOnTouchListener(buttonTouchListener);

        Drawable instagramButtonMenuBackground = JBStateList.getColorStateList(0, Color.WHITE, Color.WHITE, Color.argb(0xFF, 0xE5, 0xE5, 0xE5));;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            instagramMainButtonLayout.setBackground(instagramButtonMenuBackground);
        } else {
            instagramMainButtonLayout.setBackgroundDrawable(instagramButtonMenuBackground);
        }

        // Button Menu - Main Graphic Contents
        RelativeLayout.LayoutParams instagramMainViewLayoutParams = new RelativeLayout.LayoutParams(
                instagramMainViewSize.width, instagramMainViewSize.height
        );
        // This one params object is shared by the image and the text, so the label is laid over
        // the image at the same size and both are centred.
        instagramMainViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView instagramMainButtonImageView = new ImageView(context);
        instagramMainButtonImageView.setBackgroundResource(JBResource.getId("drawable", "setting_insta_but"));
        instagramMainButtonImageView.setLayoutParams(instagramMainViewLayoutParams);

        TextView instagramMainButtonTextView = new TextView(context);
        // The app name and suffix are upper-cased together.
        instagramMainButtonTextView.setText((JBFeature.getAppName() + " INSTAGRAM").toUpperCase());
        // Pixel units are used because the sizes from SettingDefaults are already in pixels.
        instagramMainButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramMainTextSize);
        instagramMainButtonTextView.setTextColor(Color.WHITE);
        instagramMainButtonTextView.setGravity(Gravity.CENTER);
        instagramMainButtonTextView.setLayoutParams(instagramMainViewLayoutParams);

        View instagramLineView = SettingDefaults.createLineView(context);
        // The cast requires createLineView to give the line RelativeLayout.LayoutParams, because
        // it is added to a RelativeLayout; any other params type throws ClassCastException here.
        RelativeLayout.LayoutParams buttonViewLayoutParams = (RelativeLayout.LayoutParams) instagramLineView.getLayoutParams();
        // Pins the divider line to the bottom edge of the button row.
        buttonViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        instagramMainButtonLayout.addView(instagramMainButtonImageView);
        instagramMainButtonLayout.addView(instagramMainButtonTextView);
        instagramMainButtonLayout.addView(instagramLineView);

        // HashTag View
        LinearLayout.LayoutParams instagramHashTagLayoutParams = new LinearLayout.LayoutParams(
                instagramHashTagLayoutSize.width, instagramHashTagLayoutSize.height
        );

        RelativeLayout instagramHashTagLayout = new RelativeLayout(context);
        instagramHashTagLayout.setId(JBFeature.generateViewId());
        instagramHashTagLayout.setLayoutParams(instagramHashTagLayoutParams);
        instagramHashTagLayout.setGravity(Gravity.CENTER);
        // Only this outer row listens for touches. The text views inside have no listener, so
        // touches on them go to the row.
        instagramHashTagLayout.setOnTouchListener(tagTouchListener);

        Drawable hashTagLayoutBackground = JBStateList.getColorStateList(0, Color.WHITE, Color.WHITE, Color.argb(0xFF, 0xE5, 0xE5, 0xE5));;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            instagramHashTagLayout.setBackground(hashTagLayoutBackground);
        } else {
            instagramHashTagLayout.setBackgroundDrawable(hashTagLayoutBackground);
        }

        // HashTag Text Layout
        RelativeLayout.LayoutParams instagramHashTagTextLayoutParams = new RelativeLayout.LayoutParams(
                instagramHashTagTextLayoutSize.width, instagramHashTagTextLayoutSize.height
        );

        RelativeLayout instagramHashTagTextLayout = new RelativeLayout(context);
        instagramHashTagTextLayout.setId(JBFeature.generateViewId());
        instagramHashTagTextLayout.setLayoutParams(instagramHashTagTextLayoutParams);
        instagramHashTagTextLayout.setGravity(Gravity.CENTER);

        // HashTag More Text
        RelativeLayout.LayoutParams instagramHashTagMoreTextLayoutParams = new RelativeLayout.LayoutParams(
                instagramHashTagTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The "more" description sits at the top of the text block and the hashtag at the bottom,
        // and both span the full width.
        instagramHashTagMoreTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        TextView instagramHashTagMoreTextView = new TextView(context);
        instagramHashTagMoreTextView.setId(JBFeature.generateViewId());
        instagramHashTagMoreTextView.setText(JBResource.getString("settings_instagram_more"));
        instagramHashTagMoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramHashTagDescTextSize);
        instagramHashTagMoreTextView.setTextColor(INSTAGRAM_DESC_TEXT_COLOR);
        instagramHashTagMoreTextView.setGravity(Gravity.CENTER);
        instagramHashTagMoreTextView.setLayoutParams(instagramHashTagMoreTextLayoutParams);

        // HashTag Text
        RelativeLayout.LayoutParams instagramHashTagTextViewLayoutParams = new RelativeLayout.LayoutParams(
                instagramHashTagTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        instagramHashTagTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        TextView instagramHashTagTextView = new TextView(context);
        instagramHashTagTextView.setText("#" + tagName);
        instagramHashTagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramHashTagTextSize);
        instagramHashTagTextView.setTextColor(INSTAGRAM_HASH_TAG_TEXT_COLOR);
        instagramHashTagTextView.setGravity(Gravity.CENTER);
        instagramHashTagTextView.setLayoutParams(instagramHashTagTextViewLayoutParams);

        instagramHashTagTextLayout.addView(instagramHashTagMoreTextView);
        instagramHashTagTextLayout.addView(instagramHashTagTextView);

        instagramHashTagLayout.addView(instagramHashTagTextLayout);

        // The order of these calls is the top-to-bottom order of the rows: banner, button, then
        // hashtag.
        instagramLayout.addView(instagramBannerListView);
        instagramLayout.addView(instagramMainButtonLayout);
        instagramLayout.addView(instagramHashTagLayout);
    }

    /**
     * Each size comes from SettingDefaults and is truncated to int, and every width is the shared
     * content layout width. This must run before initInstagramLayout.
     */
    protected void initViewSize() {
        int layoutWidth = SettingDefaults.getContentLayoutWidth();

        instagramButtonMenuSizeSize = new JBSize<>(
                layoutWidth, (int)SettingDefaults.getMenuHeight()
        );

        instagramBannerLayoutSize = new JBSize<>(
                layoutWidth, (int)SettingDefaults.getInstagramLayoutHeight()
        );

        instagramBannerListSize = new JBSize<>(
                layoutWidth, (int)SettingDefaults.getInstagramBannerItemLayoutLength()
        );

        instagramBannerListSpacingTop = (int) SettingDefaults.getInstagramBannerSpacing();

        instagramMainViewSize = new JBSize<>(
                (int)SettingDefaults.getInstagramMainViewWidth(),
                (int)SettingDefaults.getInstagramMainViewHeight()
        );

        instagramMainTextSize = (int)SettingDefaults.getInstagramMainTextSize();

        instagramHashTagLayoutSize = new JBSize<>(
                layoutWidth, (int)SettingDefaults.getInstagramHashtagLayoutHeight()
        );

        instagramHashTagTextLayoutSize = new JBSize<>(
                layoutWidth, (int)SettingDefaults.getInstagramHashtagTextLayoutHeight()
        );

        instagramHashTagTextSize = (int)SettingDefaults.getInstagramHashtagTextSize();

        instagramHashTagDescTextSize = (int)SettingDefaults.getInstagramHashtagDescTextSize();
    }

    protected void moveScrollView() {
        if (instagramBannerListView == null) {
            return;
        }

        // Each tick moves the strip further left by JBResource.getPx(0.6f) pixels, starting from
        // its current translation. At one tick per 40 ms this runs 25 times a second.
        bannerScrollPos = instagramBannerListView.getTranslationX() - JBResource.getPx(0.6f);

        // Wraps back to the start once the travel reaches one full pass. For example, with a max
        // of 1050 and a 1 px step, it resets after about 1050 ticks, roughly 42 seconds.
        if (Math.abs(bannerScrollPos) >= bannerScrollMax) {
            bannerScrollPos = 0;
        }

        instagramBannerListView.setTranslationX(bannerScrollPos);
    }

    /**
     * Runs on the Timer's background thread, where views must not be touched, so it only posts the
     * move to the UI queue of the card's parent. It does nothing while the card is released or not
     * attached to a parent View.
     */
    class ScrollTask extends TimerTask {

        public void run() {
            JBRoundedLinearLayout layout = instagramLayout;
            if (layout == null) {
                return;
            }

            ViewParent viewParent = layout.getParent();

            if (viewParent == null || !(viewParent instanceof View)) {
                return;
            }

            View parent = (View)viewParent;

            parent.post(new ScrollViewRunnable());
        }

        class ScrollViewRunnable implements Runnable {
            @Override
            public void run() {
                // moveScrollView checks the list for null itself, so a post that runs after
                // release does nothing.
                moveScrollView();
            }
        }
    }

    /**
     * Detaches the adapter before clearing its cache, so the list no longer asks for views whose
     * bitmaps are being recycled. This does not stop the timer; ScrollTask and moveScrollView
     * return early once the fields are null.
     */
    public void release() {
        instagramBannerListView.setAdapter(null);
        instagramBannerAdapter.clearCache();

        instagramLayout.removeAllViews();
        instagramMainButtonLayout.removeAllViews();

        instagramMainButtonLayout = null;
        instagramBannerListView = null;
        instagramLayout = null;

        listener = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing if a timer already exists, so repeated calls start only one timer. Any leftover
     * task is cancelled before a new one is created, and the first move comes after 40 ms, then
     * every 40 ms.
     */
    public void startAutoScrolling() {
        if (scrollTimer == null) {
            scrollTimer = new Timer();

            if(scrollerSchedule != null) {
                scrollerSchedule.cancel();
                scrollerSchedule = null;
            }

            ScrollTask scrollTask = new ScrollTask();
            scrollerSchedule = scrollTask;
            scrollTimer.schedule(scrollerSchedule, 40, 40);
        }
    }

    /**
     * Cancelling the Timer discards its scheduled tasks. Both fields are nulled so a later
     * startAutoScrolling can begin again.
     */
    public void stopAutoScrolling() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }

        if (scrollerSchedule != null) {
            scrollerSchedule.cancel();
            scrollerSchedule = null;
        }
    }

    /**
     * Sets the pressed state on both the main button row and the banner list, whichever view was
     * touched, so they highlight as one target. ACTION_UP reports a click without checking whether
     * the finger is still inside the view. Returning true keeps the rest of the gesture coming to
     * this listener after ACTION_DOWN.
     */
    class ButtonTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    instagramMainButtonLayout.setPressed(true);
                    instagramBannerListView.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    instagramMainButtonLayout.setPressed(false);
                    instagramBannerListView.setPressed(false);

                    if (listener != null) {
                        listener.instagramUserClicked(SettingContentInstagramControl.this);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    instagramMainButtonLayout.setPressed(false);
                    instagramBannerListView.setPressed(false);
                    break;
            }
            return true;
        }
    }

    /**
     * Presses only the touched view, the hashtag row, and reports instagramTagClicked on
     * ACTION_UP. Like the button listener, it returns true to keep receiving the gesture.
     */
    class TagTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);

                    if (listener != null) {
                        listener.instagramTagClicked(SettingContentInstagramControl.this);
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    break;
            }
            return true;
        }
    }

}
