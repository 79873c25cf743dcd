/*
 * Draws a partly transparent dark panel of share buttons, each an icon above a label, four to a
 * row and centred, with an optional promotion strip at the bottom. init builds three parallel
 * lists (icon names, labels, tags) from editButtonMode and creates one ShareButtonView per entry.
 * onLayout places them using the sizing helpers, most of which scale by getTabletScaleRatio on
 * tablets. The buttons decline touches, so this view's onTouchEvent tracks the pressed button and,
 * on release, passes its tag to the OnShareClickedListener. Promotion clicks arrive through
 * onPromotionViewClicked and go to the same listener.
 */
package com.privodex.social.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCImageView;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.util.JBViewUtil;

import java.util.ArrayList;
import java.util.List;

public class JBSocialShareView extends JBCViewGroup implements JBSocialSharePromotionView.OnPromotionListener {


    protected static final String TAG = "JBSocialShareView";

    /**
     * Computed once at class loading with the ratio known then; the tabletScaleRatio initializer
     * below runs after these three, resets the cached ratio to 0, and so the next tablet call
     * computes it again.
     */
    protected static final int SHARE_BUTTON_ICON_HEIGHT     = (int) (JBResource.getPxInt(42) * getTabletScaleRatio());
    protected static final int SHARE_BUTTON_TEXT_HEIGHT     = (int) (JBResource.getPxInt(22) * getTabletScaleRatio());
    protected static final int SHARE_BUTTON_WIDTH           = (int) (JBResource.getPxInt(58) * getTabletScaleRatio());

    /**
     * Cache for getTabletScaleRatio: 0 means not yet computed on a tablet; on phones every call
     * overwrites it with 1.0.
     */
    protected static float tabletScaleRatio = 0;

    protected JBSocialSaveView.EditButtonMode editButtonMode = JBSocialSaveView.EditButtonMode.NONE;

    protected List<ShareButtonView> buttonViewList = new ArrayList<ShareButtonView>();

    protected JBSocialSharePromotionView promotionView;

    /**
     * Index in buttonViewList of the button shown pressed, or -1 for none; only onTouchEvent
     * changes it.
     */
    protected int touchedButtonViewIndex = -1;

    protected OnShareClickedListener onShareListener;


    /**
     * Defaults to SHARE_MENU, which adds the edit button, for seven buttons in all.
     */
    public JBSocialShareView(Context context) {
        super(context);

        init(context, JBSocialSaveView.EditButtonMode.SHARE_MENU);
    }

    public JBSocialShareView(Context context, JBSocialSaveView.EditButtonMode editButtonMode) {
        super(context);

        this.init(context, editButtonMode);
    }

    /**
     * Serves as the grid's column count, not the number of buttons: with seven buttons onLayout
     * puts four on the first row and three on the second.
     */
    private int getButtonCount() {
        return 4;
    }

    // etc functions
    // 버튼뷰 top padding
    private float getButtonMarginTop() {

        float topMargin = 0;

        // tablet check
        if (JBDevice.getScreenType().isTablet()) {
            topMargin = JBResource.getPx(38) * getTabletScaleRatio();
        } else {
            topMargin = JBResource.getPx(32);
        }

        return topMargin;
    }

    // 버튼뷰들끼리의 간격
    protected PointF getButtonPaddingOffset() {

        float buttonMaxWidth    = getButtonMaxWidth();
        float buttonWidth       = getButtonWidth();

        // 최대 width 사용시
        if (buttonMaxWidth == buttonWidth) {
            return new PointF(getButtonPaddingOffsetX(), getButtonPaddingOffsetY());
        }
        // width 가 최대 width 보다 작은 경우, 줄어든 만큼 간격을 나눠서 줄임
        else {

            float buttonMaxOffsetX  = getButtonPaddingOffsetX();

            // Spreads the width lost by shrinking over the gaps. With max 680 and width 600, the
            // 80 removed divided by getButtonCount() + 1 = 5 is 16, so an X offset of 40 becomes
            // 24; the cast truncates that share to a whole number.
            return new PointF(buttonMaxOffsetX - (int) ((buttonMaxWidth - buttonWidth) / (getButtonCount() + 1)), getButtonPaddingOffsetY());
        }
    }

    // width 의 왼쪽 margin
    private float getButtonViewMarginLeft() {
        // Centres one full row: measured width minus four button widths minus three gaps, halved.
        // With width 600, buttons of 116 and gaps of 24: (600 - 464 - 72) / 2 = 32.
        return (getMeasuredWidth() - (SHARE_BUTTON_WIDTH * getButtonCount()) - (getButtonPaddingOffset().x * (getButtonCount() - 1))) / 2;
    }

    protected float getLineHeight() {
        return JBResource.getPx(1);
    }

    protected float getLineMargin() {
        return JBResource.getPx(17);
    }


    protected RectF getButtonViewFrame() {
        return new RectF(0, 0, getButtonWidth(), getPromotionViewHeight());
    }

    protected RectF getViewBounds() {
        return new RectF(0, 0, getButtonWidth(), getButtonViewHeight());
    }

    protected RectF getPromotionViewFrame() {
        return new RectF(0, getButtonViewHeight() - getPromotionViewHeight(), getButtonWidth(), getButtonViewHeight());
    }

    protected float getButtonPaddingOffsetX() {
        if (JBDevice.getScreenType().isTablet()) {
            return JBResource.getPx(35) * getTabletScaleRatio();
        } else {
            return JBResource.getPx(20);
        }
    }

    protected float getButtonPaddingOffsetY() {
        if (JBDevice.getScreenType().isTablet()) {
            return JBResource.getPx(32.5f) * getTabletScaleRatio();
        } else {
            return JBResource.getPx(28);
        }
    }

    protected float getButtonViewHeight() {
        if (JBDevice.getScreenType().isTablet()) {
            // Adds the promotion height, so the strip extends the panel instead of overlapping the
            // button rows.
            return (JBResource.getPx(241) * getTabletScaleRatio()) + getPromotionViewHeight();
        } else {
            return JBResource.getPx(220) + getPromotionViewHeight();
        }
    }

    protected float getButtonWidth() {

        float buttonMaxWidth = getButtonMaxWidth();
        float maxWidth;

        if (JBDevice.getScreenType().isTablet()) {
            // On tablets the display width is divided by the ratio; on phones JBResource.getPx(20)
            // is taken off it.
            maxWidth = (((int) JBDevice.getDisplaySize().width) / getTabletScaleRatio());
        } else {
            maxWidth = (((int) JBDevice.getDisplaySize().width - JBResource.getPx(20)));
        }

        // When the display is narrow enough for maxWidth to win, getButtonPaddingOffset narrows
        // the gaps to match.
        return buttonMaxWidth < maxWidth ? buttonMaxWidth : maxWidth;
    }

    protected float getButtonMaxWidth() {
        if (JBDevice.getScreenType().isTablet()) {
            // JBResource.getPx(420) times the ratio equals 0.7 of the display's shorter side,
            // because getTabletScaleRatio divides by the same JBResource.getPx(420).
            return JBResource.getPx(420) * getTabletScaleRatio();
        } else {
            return JBResource.getPx(340);
        }
    }

    protected float getPromotionViewHeight() {
        // Zero when no promotion is available, which removes the strip from every height and frame
        // built on this.
        if (JBSocialSharePromotionView.getAvailablePromotionView()) {
            return JBSocialSharePromotionView.getPromotionViewHeight();
        } else {
            return 0;
        }
    }

    protected void init(Context context, JBSocialSaveView.EditButtonMode editButtonMode) {
        this.editButtonMode = editButtonMode;

        // Read in parallel by index: each getter adds the optional edit entry under the same
        // condition and then the same six entries, so all three have length six or seven.
        List<String> buttonImages   = getButtonImageNames();
        List<String> buttonNames    = getButtonNames();
        List<String> buttonTags     = getButtonTags();

        int buttonWidth = (int) getButtonWidth();
        int buttonHeight = (int) getButtonViewHeight();

        // init button views
        for (int i=0; i<buttonNames.size(); i++) {

            ShareButtonView buttonView = new ShareButtonView(context, JBResource.getDrawableForTablet(buttonImages.get(i), 240), buttonNames.get(i));
            // The tag is what onShareButtonView reports, and each string matches one that
            // JBSocialViewable.Event.fromString accepts.
            buttonView.setTag(buttonTags.get(i));
            buttonViewList.add(buttonView);

            addView(buttonView);
        }

        // init promotion view
        if (JBSocialSharePromotionView.getAvailablePromotionView()) {
            // Given the panel width so the strip spans the button area; onLayout centres it and
            // pins it to the bottom.
            promotionView = new JBSocialSharePromotionView(context, buttonWidth);
            promotionView.setOnPromotionListener(this);

            addView(promotionView);
        }

        setBackgroundColor(0xA50F0F0F);

        // Sets the measured size already in the constructor, so getMeasuredWidth, read by
        // getButtonViewMarginLeft, has a value at layout.
        setMeasuredDimension(buttonWidth, buttonHeight);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        int marginLeft = (int) getButtonViewMarginLeft();

        // button view layouting
        for (int i=0; i<buttonViewList.size(); i++) {

            ShareButtonView buttonView = buttonViewList.get(i);

            // Column is i % 4 and row is i / 4, so index 5 lands in column 1 of row 1; child sizes
            // come from ShareButtonView's constructor.
            int left = (int) (marginLeft + ((buttonView.getMeasuredWidth() + getButtonPaddingOffset().x) * (i % getButtonCount())));
            int top = (int) (getButtonMarginTop() + ((buttonView.getMeasuredHeight() + getButtonPaddingOffset().y) * (i / getButtonCount())));

            buttonView.layout(left, top, left + buttonView.getMeasuredWidth(), top + buttonView.getMeasuredHeight());
        }

        // promotion view layout
        if (promotionView != null) {

            int left = (width - promotionView.getMeasuredWidth()) / 2;

            promotionView.layout(left, height - promotionView.getMeasuredHeight(), left + promotionView.getMeasuredWidth(), height);
        }
    }

    protected List<String> getButtonNames() {

        List<String> buttonNames = new ArrayList<String>();

        // The order here is the on-screen order: edit first when present, then the five networks,
        // then more.
        if (editButtonMode == JBSocialSaveView.EditButtonMode.SHARE_MENU || editButtonMode == JBSocialSaveView.EditButtonMode.ALL) {
            buttonNames.add(JBResource.getString("share_edit"));
        }

        buttonNames.add(JBSocialType.INSTAGRAM.getName());
        buttonNames.add(JBSocialType.FACEBOOK.getName());
        buttonNames.add(JBSocialType.TWITTER.getName());
        buttonNames.add(JBSocialType.TUMBLR.getName());
        buttonNames.add(JBSocialType.FLICKR.getName());
        buttonNames.add(JBResource.getString("share_more"));

        return buttonNames;
    }

    protected List<String> getButtonImageNames() {

        List<String> buttonImages = new ArrayList<String>();

        if (editButtonMode == JBSocialSaveView.EditButtonMode.SHARE_MENU || editButtonMode == JBSocialSaveView.EditButtonMode.ALL) {
            buttonImages.add("save_edit");
        }

        buttonImages.add("save_insta");
        buttonImages.add("save_facebook");
        buttonImages.add("save_twitter");
        buttonImages.add("save_tumblr");
        buttonImages.add("save_flickr");
        buttonImages.add("save_more");

        return buttonImages;
    }

    protected List<String> getButtonTags() {

        List<String> buttonTags = new ArrayList<String>();

        if (editButtonMode == JBSocialSaveView.EditButtonMode.SHARE_MENU || editButtonMode == JBSocialSaveView.EditButtonMode.ALL) {
            buttonTags.add("edit");
        }

        buttonTags.add("instagram");
        buttonTags.add("facebook");
        buttonTags.add("twitter");
        buttonTags.add("tumblr");
        buttonTags.add("flickr");
        buttonTags.add("more");

        return buttonTags;
    }

    public static float getTabletScaleRatio() {
        // Phones always get 1.0; tablets compute once and reuse the cached value while it is
        // nonzero.
        if (!JBDevice.getScreenType().isTablet()) {
            tabletScaleRatio = 1.0f;

        } else if (tabletScaleRatio == 0) {

            int width, height;

            // Takes the shorter of display width and height, so swapping the two gives the same
            // ratio.
            if (((int) JBDevice.getDisplaySize().width) < ((int) JBDevice.getDisplaySize().height)) {
                width = (int) JBDevice.getDisplaySize().width;
            } else {
                width = (int) JBDevice.getDisplaySize().height;
            }

            // Example: a shorter side of 1200 and JBResource.getPx(420) of 840 give 1200 * 0.7 /
            // 840 = 1.0.
            tabletScaleRatio = width * 0.7f / JBResource.getPx(420);
        }

        return tabletScaleRatio;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();

        int currentTouchedIndex = -1;

        // The first button whose frame holds the touch point wins; -1 means the touch hit no
        // button.
        for (int i=0; i<buttonViewList.size(); i++) {

            ShareButtonView buttonView = buttonViewList.get(i);

            if (buttonView.containsParentTouchEvent(event)) {
                currentTouchedIndex = i;
                break;
            }
        }

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {

            // Moving to another button releases the old highlight before pressing the new one;
            // moving off every button sets the index to -1, so a release there fires nothing.
            if (touchedButtonViewIndex != currentTouchedIndex) {
                if (touchedButtonViewIndex != -1) {
                    ShareButtonView buttonView = buttonViewList.get(touchedButtonViewIndex);
                    buttonView.refreshTouchEvent(JBCInteraction.Action.UP);

                    touchedButtonViewIndex = currentTouchedIndex;
                }

                if (currentTouchedIndex != -1) {
                    touchedButtonViewIndex = currentTouchedIndex;

                    ShareButtonView buttonView = buttonViewList.get(touchedButtonViewIndex);
                    buttonView.refreshTouchEvent(JBCInteraction.Action.DOWN);
                }
            }

        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {

            // A release fires the button tracked since the last down or move, not one hit-tested
            // now; cancel only clears the highlight.
            if (touchedButtonViewIndex != -1) {

                ShareButtonView buttonView = buttonViewList.get(touchedButtonViewIndex);

                if (action == MotionEvent.ACTION_UP) {
                    onShareButtonView(buttonView, touchedButtonViewIndex);
                }

                buttonView.refreshTouchEvent(JBCInteraction.Action.UP);

                touchedButtonViewIndex = -1;
            }

        }


        // Every event is consumed, even touches outside all buttons, so the whole gesture keeps
        // arriving here.
        return true;
    }


    // MARK: Interface
    public interface OnShareClickedListener {
        void onShareClicked(String tag);
        void onSharePromotionClicked(String url);
    }


    // MARK: Custom Class
    public class ShareButtonView extends JBCViewGroup {

        private JBCImageView iconView;
        private JBCTextView nameView;

        public ShareButtonView(Context context, Drawable iconDrawable, String name) {
            super(context);

            iconView = new JBCImageView(context);
            nameView = new JBCTextView(context);

            iconView.setImageDrawable(iconDrawable);
            nameView.setText(name);
            nameView.setTextColor(Color.WHITE);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
            nameView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            addView(iconView, SHARE_BUTTON_WIDTH, SHARE_BUTTON_ICON_HEIGHT);
            addView(nameView, SHARE_BUTTON_WIDTH, SHARE_BUTTON_TEXT_HEIGHT);

            setMeasuredDimension(SHARE_BUTTON_WIDTH, SHARE_BUTTON_ICON_HEIGHT + SHARE_BUTTON_TEXT_HEIGHT);
        }

        // MARK: Etc functions
        private float getTextSize() {
            if (JBDevice.getScreenType().isTablet()) {
                // Label size in dip: 12 on phones, 12 times the tablet ratio on tablets.
                return getTabletScaleRatio() * 12;
            } else {
                return 12;
            }
        }

        private int getNameOffset() {
            if (JBDevice.getScreenType().isTablet()) {
                return (int) (JBResource.getPxInt(6.5f) * getTabletScaleRatio());
            } else {
                return JBResource.getPxInt(2.5f);
            }
        }

        // MARK: Overrides
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Declines every touch, so events go back to JBSocialShareView.onTouchEvent, which
            // handles pressing for all buttons.
            return false;
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {

            int width = r - l;
            int height = b - t;

            int offset = getNameOffset();


            iconView.layout(0, 0, width, SHARE_BUTTON_ICON_HEIGHT);
            // Both label edges shift down by getNameOffset, keeping the label's height equal to
            // the view height minus the icon height.
            nameView.layout(0, SHARE_BUTTON_ICON_HEIGHT + offset, width, height + offset);
        }

        public boolean containsParentTouchEvent(MotionEvent event) {

            // This view's frame from JBViewUtil.getRectFOnParent, checked against the x and y of
            // the event JBSocialShareView received.
            RectF thisRectF = JBViewUtil.getRectFOnParent(this);

            float touchX = event.getX();
            float touchY = event.getY();

            if (thisRectF.contains(touchX, touchY)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void refreshTouchEvent(JBCInteraction.Action action) {

            iconView.refreshTouchEvent(action);
            nameView.refreshTouchEvent(action);
        }
    }

    public void onShareButtonView(ShareButtonView shareButtonView, int shareButtonViewIndex) {

        if (onShareListener != null) {
            onShareListener.onShareClicked((String) shareButtonView.getTag());
        }
    }

    @Override
    public void onPromotionViewClicked(String url) {

        if (onShareListener != null) {
            onShareListener.onSharePromotionClicked(url);
        }
    }

    public void setOnShareClickedListener(OnShareClickedListener onShareListener) {
        this.onShareListener = onShareListener;
    }
}
