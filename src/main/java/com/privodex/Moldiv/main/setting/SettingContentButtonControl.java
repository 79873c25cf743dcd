/*
 * Builds the settings menu card: a vertical rounded layout of six tappable rows (tutorial, rate,
 * tell a friend, support, report, notifications), with an on/off switch inside the notifications
 * row. Taps are forwarded to one optional Listener through small inner OnClickListener classes.
 * The constructor must call initViewSize before initSettingButtonLayout, because the row factory
 * and the height math read the size fields it fills. The notification row and its switch both end
 * in NotificationSwitchClickListener, which toggles the switch, stores the setting through
 * JBNotification and reports a change. release empties the views and drops the listener.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBNotification;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBRoundedLinearLayout;

public class SettingContentButtonControl {

    private SharedPreferences pref;
    
    /**
     * Notification Switch
     */
    private SettingSwitch notificationSwitch;
    
    /**
     * Buttons
     */
    private RelativeLayout tutorialButton;
    private RelativeLayout rateUsButton;
    private RelativeLayout tellFriendButton;
    private RelativeLayout supportFeedbackButton;
    private RelativeLayout sendAppInfoButton;
    private RelativeLayout notificationButton;


    /**
     * Content
     */
    public JBRoundedLinearLayout contentLayout;

    /**
     * Size
     */
    private JBSize<Integer> layoutSize;
    /**
     * contentSize is one row (full content width by menu height), contentIconSize is a square of
     * the icon length, and contentTextViewSize is full width by icon length; all three are passed
     * to every createMenuLayout call.
     */
    private JBSize<Integer> contentSize;
    private JBSize<Integer> contentIconSize;
    private JBSize<Integer> contentTextViewSize;
    /**
     * Filled by initViewSize from SettingDefaults; menuSubViewSpacingRight becomes the switch's
     * right margin.
     */
    protected int menuFontSize;
    protected int menuSubViewSpacingRight;

    /**
     * Listener
     */
    public interface Listener {
        /**
         * Each callback receives this control and the tapped row view, so one listener can serve
         * several controls.
         */
        public void tutorialClicked(SettingContentButtonControl buttonControl, View v);
        public void reviewClicked(SettingContentButtonControl buttonControl, View v);
        public void tellFriendClicked(SettingContentButtonControl buttonControl, View v);
        public void supportFeedbackClicked(SettingContentButtonControl buttonControl, View v);
        public void sendAppInfoClicked(SettingContentButtonControl buttonControl, View v);
        /**
         * In this class buttonControlChanged is only sent with Key.NOTIFICATION, after the
         * notification setting has been written.
         */
        public void buttonControlChanged(SettingContentButtonControl buttonControl, JBGLCaptureStoreManager.Key key);
    }
    /**
     * May be null before setListener or after release; every click handler checks it before
     * calling.
     */
    private Listener listener;
    
    /**
     * Click listeners
     */
    private View.OnClickListener tutorialButtonClickListener = new TutorialClickListener();
    /**
     * Field initializers run before the constructor body, so these instances already exist when
     * initSettingButtonLayout attaches them.
     */
    private View.OnClickListener rateUsButtonClickListener = new RateUsClickListener();
    private View.OnClickListener tellFriendButtonClickListener = new TellFriendClickListener();
    private View.OnClickListener supportFeedBackButtonClickListener = new SupportFeedbackClickListener();
    private View.OnClickListener sendAppInfoButtonClickListener = new SendAppInfoClickListener();
    private View.OnClickListener notificationButtonClickListener = new NotificationButtonClickListener();
    private View.OnClickListener notificationSwitchClickListener = new NotificationSwitchClickListener();

    /**
     * Order matters: preferences first, then sizes, then views built from those sizes, then the
     * switch state, which needs notificationSwitch to exist.
     */
    public SettingContentButtonControl(Context context) {

        // Create preferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Init view size
        initViewSize();

        // Init setting button layout
        initSettingButtonLayout(context);

        // Init toggle on state
        initToggleOns();

    }

    private void initSettingButtonLayout(Context context) {
        contentLayout = new SettingRoundedLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setClipChildren(true);

        tutorialButton = SettingDefaults.createMenuLayout(context, "setting_tutorial", JBResource.getString("settings_tutorial"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        rateUsButton = SettingDefaults.createMenuLayout(context, "setting_rate", JBResource.getString("settings_rate_us"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        tellFriendButton = SettingDefaults.createMenuLayout(context, "setting_friend", JBResource.getString("settings_tell_a_friend"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        supportFeedbackButton = SettingDefaults.createMenuLayout(context, "setting_support", JBResource.getString("settings_support_feedback"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        sendAppInfoButton = SettingDefaults.createMenuLayout(context, "setting_report", JBResource.getString("settings_report_a_problem"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        // The notifications row passes false where the other five pass true, and it receives the
        // switch as an extra child below.
        notificationButton = SettingDefaults.createMenuLayout(context, "setting_noti", JBResource.getString("settings_notifications"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, false);

        /*
         * Notification On/Off Switch
         */
        notificationSwitch = new SettingSwitch(context);
        ((RelativeLayout.LayoutParams) notificationSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) notificationSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) notificationSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        // The margin and alignment rules above edit the switch's existing params in place, so they
        // rely on SettingSwitch already holding RelativeLayout.LayoutParams; adding it to the
        // RelativeLayout row is what applies them.
        notificationButton.addView(notificationSwitch);

        /*
         * Set button click listener
         */
        tutorialButton.setOnClickListener(tutorialButtonClickListener);
        rateUsButton.setOnClickListener(rateUsButtonClickListener);
        tellFriendButton.setOnClickListener(tellFriendButtonClickListener);
        supportFeedbackButton.setOnClickListener(supportFeedBackButtonClickListener);
        sendAppInfoButton.setOnClickListener(sendAppInfoButtonClickListener);
        notificationButton.setOnClickListener(notificationButtonClickListener);
        // The switch has its own handler besides its row's, so a tap on either one toggles
        // notifications.
        notificationSwitch.setOnClickListener(notificationSwitchClickListener);

        // Add Layout
        contentLayout.addView(tutorialButton);
        // Rows stack top to bottom in the order they are added here.
        contentLayout.addView(rateUsButton);
        contentLayout.addView(tellFriendButton);
        contentLayout.addView(supportFeedbackButton);
        contentLayout.addView(sendAppInfoButton);
        // Height is computed only after all rows are added: with a menu height of 50 and six
        // children it is 6 × 50 = 300, replacing the WRAP_CONTENT placeholder from initViewSize.
        contentLayout.addView(notificationButton);

        // Set size
        layoutSize.height = contentSize.height * contentLayout.getChildCount();

        // Set LayoutParams
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height));
    }

    /**
     * Init toggle on state
     */
    public void initToggleOns() {
        // Reads the current notification setting into the switch; it is public, so it can be
        // called again to resync the switch.
        notificationSwitch.changeEnableStateWithAnimate(false, JBNotification.isNotificationEnable());
    }

    /**
     * One content width is shared by the card, each row and each text view; the icon length sets
     * both the icon square and the text view height.
     */
    protected void initViewSize() {

        int contentWidth = SettingDefaults.getContentLayoutWidth();

        layoutSize = new JBSize<Integer>(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentSize = new JBSize<Integer>(contentWidth, (int) SettingDefaults.getMenuHeight());

        int iconSize = (int) SettingDefaults.getIconLength();

        contentIconSize = new JBSize<Integer>(iconSize, iconSize);
        contentTextViewSize = new JBSize<Integer>(contentWidth, iconSize);

        menuSubViewSpacingRight = SettingDefaults.getSubViewSpacingRight();
        menuFontSize = SettingDefaults.getMenuFontSize();
    }

    /**
     * Clears the card and each row, which also detaches the switch from the notifications row;
     * with listener nulled, any later tap reaches no callback.
     */
    public void release() {
        this.contentLayout.removeAllViewsInLayout();
        this.tutorialButton.removeAllViewsInLayout();
        this.rateUsButton.removeAllViewsInLayout();
        this.tellFriendButton.removeAllViewsInLayout();
        this.supportFeedbackButton.removeAllViewsInLayout();
        this.sendAppInfoButton.removeAllViewsInLayout();
        this.notificationButton.removeAllViewsInLayout();

        listener = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * Tutorial Button Click Listener
     */
    class TutorialClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.tutorialClicked(SettingContentButtonControl.this, v);
            }
        }

    }

    /**
     * Same pattern as the tutorial handler: forward to the matching Listener method only when a
     * listener is set.
     */
    class RateUsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.reviewClicked(SettingContentButtonControl.this, v);
            }
        }

    }

    class TellFriendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.tellFriendClicked(SettingContentButtonControl.this, v);
            }
        }

    }

    class SupportFeedbackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.supportFeedbackClicked(SettingContentButtonControl.this, v);
            }
        }

    }

    class SendAppInfoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.sendAppInfoClicked(SettingContentButtonControl.this, v);
            }
        }

    }

    /**
     * NotificationButton Click Listener
     */
    class NotificationButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Passes the switch itself as the view, so a row tap runs exactly the same path as a
            // switch tap.
            notificationSwitchClickListener.onClick(notificationSwitch);
        }

    }

    /**
     * NotificationSwitch Click Listener
     */
    class NotificationSwitchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Selects the switch with the opposite of its on field, then passes on to
            // JBNotification together with the notifications XML path.
            notificationSwitch.setSelected(!notificationSwitch.on);
            JBNotification.setNotificationEnable(notificationSwitch.on, "xml/notifications.xml");

            // Notified only after the new setting has been saved.
            if (listener != null) {
                listener.buttonControlChanged(SettingContentButtonControl.this, JBGLCaptureStoreManager.Key.NOTIFICATION);
            }
        }
    }
}
