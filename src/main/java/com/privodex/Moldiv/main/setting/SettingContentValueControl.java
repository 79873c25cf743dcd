/*
 * Builds the camera settings panel: six stacked rows, one with a cycling interval control and five
 * with on/off switches for grid, front-camera mirroring, geo tagging, auto save and silent
 * shutter. The constructor must run in order: initViewSize fills the sizes that initCameraLayout
 * reads, and initToggleOns then loads saved values into the views it created. Each tap on a row or
 * its switch flips the switch, writes all five flags back to the default SharedPreferences under
 * the JBGLCaptureStoreManager.Key names, and reports the changed key to the Listener. Geo tagging
 * flips only after ACCESS_FINE_LOCATION is granted; interval changes are saved but never reported.
 */
package com.privodex.Moldiv.main.setting;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBRoundedLinearLayout;

import velderex.photomixer.photoeditor.collagemaker.R;

import android.view.ContextThemeWrapper;

/**
 * Registers itself as the SettingIntervalControl listener, so taps inside the interval control
 * land in intervalControlClicked rather than in the row's click handler.
 */
public class SettingContentValueControl extends SettingDefaults implements SettingIntervalControl.Listener {

    // TAG
    private final String TAG = "ValueControl";

    // SharedPreferences
    private SharedPreferences pref;

    // Listener
    public interface Listener {
        /**
         * Receives GRID, FRONT_REVERSE, GEO_TAG, SAVE_AUTO or SILENT_MODE after the new flags are
         * already committed, so the receiver can read them back from preferences; INTERVAL is
         * never sent.
         */
        public void valueControlChanged(SettingContentValueControl valueControl, JBGLCaptureStoreManager.Key key);
    }

    /**
     * May be null; every notification checks it first, and release sets it back to null so later
     * taps reach no one.
     */
    private Listener listener;

    /**
     * Root view of the panel; its height is set to one menu row per child, so adding a row without
     * that sizing would leave it clipped by setClipChildren(true).
     */
    public JBRoundedLinearLayout contentLayout;

    // Customizable sizes
    private float intervalTextSize;
    /**
     * Right margin of the interval control, from getIntervalSubViewSpacingRight cast to int in
     * initViewSize.
     */
    protected int menuIntervalSubViewSpacingRight;
    /**
     * Right margin shared by all five switches.
     */
    protected int menuSubViewSpacingRight;
    /**
     * Text size passed to every row built by createMenuLayout.
     */
    protected int menuFontSize;

    // Dynamic size of items
    private JBSize<Integer> intervalButtonSize;
    /**
     * Each row spans the full panel width and is getMenuHeight tall; that height also fixes the
     * panel height.
     */
    private JBSize<Integer> contentButtonSize;
    /**
     * Square icon, getIconLength on both sides.
     */
    private JBSize<Integer> contentIconSize;
    /**
     * Full panel width, icon-length tall.
     */
    private JBSize<Integer> contentTextViewSize;

    // Content Views
    private RelativeLayout intervalButton;
    /**
     * Holds the current interval in intervalTime, which syncIntervalTime saves as a float.
     */
    private SettingIntervalControl intervalControl;

    // Grid Views
    private RelativeLayout gridButton;
    private SettingSwitch gridSwitch;

    // Front Camera Save Mirror Views
    private RelativeLayout saveAsPreviewButton;
    private SettingSwitch saveAsPreviewSwitch;

    // Geo Location Views
    private RelativeLayout geoTagButton;
    private SettingSwitch geoTagSwitch;

    // Auto Save Views
    private RelativeLayout saveAutoButton;
    private SettingSwitch saveAutoSwitch;

    // Silent Mode Views
    private RelativeLayout silentModeButton;
    private SettingSwitch silentModeSwitch;

    // Constructor
    public SettingContentValueControl(Context context) {
        // SharedPreferences
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        // 뷰들의 사이즈를 미리 만들어둔다.
        initViewSize();

        // 카메라 레이아웃을 init 한다.
        initCameraLayout(context);

        // Init sync
        initToggleOns();
    }

    /**
     * Builds each row with createMenuLayout, adds its right-aligned control, wires the click
     * handlers and stacks the rows vertically; the caller in the constructor ignores the returned
     * layout and uses the contentLayout field instead.
     */
    private LinearLayout initCameraLayout(Context context) {
        contentLayout = new SettingRoundedLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setClipChildren(true);

        // Interval Views
        intervalButton = createMenuLayout(context, "setting_interval", JBResource.getString("interval"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);

        // Wrap-content, centred vertically, pinned to the row's right edge with its own margin,
        // separate from the switches' margin.
        RelativeLayout.LayoutParams intervalControlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        intervalControlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        intervalControlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        intervalControlParams.setMargins(0, 0, menuIntervalSubViewSpacingRight, 0);

        // Created before the grid row so the row order below can add it first.
        intervalControl = new SettingIntervalControl(context);
        intervalControl.setOrientation(SettingIntervalControl.HORIZONTAL);
        intervalControl.setLayoutParams(intervalControlParams);
        intervalControl.setIntervalValueControlListener(this);

        intervalButton.addView(intervalControl);

        // Grid Views
        gridButton = createMenuLayout(context, "setting_grid", JBResource.getString("grid"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);

        // The casts below assume SettingSwitch already carries RelativeLayout.LayoutParams; any
        // other params type would throw ClassCastException here.
        gridSwitch = new SettingSwitch(context, false);
        ((RelativeLayout.LayoutParams) gridSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) gridSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) gridSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        gridButton.addView(gridSwitch);

        // Front Camera Save Mirror Views
        saveAsPreviewButton = createMenuLayout(context, "setting_mirror", JBResource.getString("mirror_mode"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);

        saveAsPreviewSwitch = new SettingSwitch(context, false);
        ((RelativeLayout.LayoutParams) saveAsPreviewSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) saveAsPreviewSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) saveAsPreviewSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        saveAsPreviewButton.addView(saveAsPreviewSwitch);

        // Geo Location Views
        geoTagButton = createMenuLayout(context, "setting_geo", JBResource.getString("geo_tag"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);

        geoTagSwitch = new SettingSwitch(context, false);
        ((RelativeLayout.LayoutParams) geoTagSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) geoTagSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) geoTagSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        geoTagButton.addView(geoTagSwitch);

        // Auto Save Views
        saveAutoButton = createMenuLayout(context, "setting_autosave", JBResource.getString("auto_save"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);
        // Lets the auto-save switch draw outside this row's bounds, unlike the other rows.
        saveAutoButton.setClipChildren(false);

        ContextThemeWrapper switchColorContext = new ContextThemeWrapper(context, R.style.SwitchTheme);
        saveAutoSwitch = new SettingSwitch(context, false);
        ((RelativeLayout.LayoutParams) saveAutoSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) saveAutoSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) saveAutoSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        saveAutoButton.addView(saveAutoSwitch);

        // Silent Mode Views
        silentModeButton = createMenuLayout(context, "setting_silent", JBResource.getString("silent_shutter"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, false);

        silentModeSwitch = new SettingSwitch(context, false);
        ((RelativeLayout.LayoutParams) silentModeSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) silentModeSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) silentModeSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        silentModeButton.addView(silentModeSwitch);

        // Set listener
        intervalButton.setOnClickListener(intervalButtonClickListener);
        // Each row forwards to its switch's handler, so tapping anywhere on the row acts the same
        // as tapping the switch.
        gridButton.setOnClickListener(gridButtonClickListener);
        saveAsPreviewButton.setOnClickListener(saveAsPreviewButtonClickListener);
        geoTagButton.setOnClickListener(geoTagButtonClickListener);
        saveAutoButton.setOnClickListener(saveAutoButtonClickListener);
        silentModeButton.setOnClickListener(silentModeButtonClickListener);

        // The interval control has no entry here because it reports through the listener set in
        // its setup.
        gridSwitch.setOnClickListener(gridSwitchClickListener);
        saveAsPreviewSwitch.setOnClickListener(saveAsPreviewSwitchClickListener);
        geoTagSwitch.setOnClickListener(geoTagSwitchClickListener);
        saveAutoSwitch.setOnClickListener(saveAutoSwitchClickListener);
        silentModeSwitch.setOnClickListener(silentModeSwitchClickListener);

        // Rows appear top to bottom in this order; the last row was built with false where the
        // others passed true.
        contentLayout.addView(intervalButton);
        contentLayout.addView(gridButton);
        contentLayout.addView(saveAsPreviewButton);
        contentLayout.addView(geoTagButton);
        contentLayout.addView(saveAutoButton);
        contentLayout.addView(silentModeButton);

        // Height is row height times child count: with a menu height of 50 and six rows the panel
        // is 300 tall.
        JBSize<Integer> layoutSize = new JBSize<Integer>(getContentLayoutWidth(), contentButtonSize.height * contentLayout.getChildCount());
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height));

        return contentLayout;
    }

    /**
     * Defaults when nothing is saved: interval 0, grid off, mirroring on, geo tag on, silent off,
     * auto save off. The interval is stored as a float and cast to int here, so a saved 3.0f comes
     * back as 3.
     */
    public void initToggleOns() {
        // Interval
        intervalControl.setIntervalTime((int) pref.getFloat(JBGLCaptureStoreManager.Key.INTERVAL.toString(), 0f));
        // Grid
        gridSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(JBGLCaptureStoreManager.Key.GRID.toString(), false));
        // Front Camera Save Mirror
        saveAsPreviewSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(JBGLCaptureStoreManager.Key.FRONT_REVERSE.toString(), true));
        // Geo Tag
        geoTagSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(JBGLCaptureStoreManager.Key.GEO_TAG.toString(), true));
        // Silent Mode
        silentModeSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(JBGLCaptureStoreManager.Key.SILENT_MODE.toString(), false));
        // Auto Save
        saveAutoSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO.toString(), false));
    }

    // 뷰들의 사이즈를 미리 만들어둔다.
    protected void initViewSize() {
        // Reads every size from the SettingDefaults getters once, so all rows share the same
        // values.
        int contentLayoutWidth = getContentLayoutWidth();
        intervalTextSize = getIntervalButtonTextSize();

        intervalButtonSize = new JBSize<Integer>((int) getIntervalButtonWidth(), (int) getIntervalButtonHeight());
        contentButtonSize = new JBSize<Integer>(contentLayoutWidth, (int) getMenuHeight());
        contentIconSize = new JBSize<Integer>((int) getIconLength(), (int) getIconLength());
        contentTextViewSize = new JBSize<Integer>(contentLayoutWidth, (int) getIconLength());

        // Sub-View
        menuSubViewSpacingRight = getSubViewSpacingRight();
        // The getter's result is truncated to int, so a value of 12.8 becomes 12.
        menuIntervalSubViewSpacingRight = (int) getIntervalSubViewSpacingRight();

        // Font size
        menuFontSize = getMenuFontSize();
    }

    // Listener
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Row taps log an event, advance to the next interval and save it; no Listener call follows.
     */
    private View.OnClickListener intervalButtonClickListener = new IntervalButtonClickListener();
    class IntervalButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            JBCLog.logEvent("Settings", JBCLog.getParams("CameraSettings", "Interval"));
            // The new value must be set before syncIntervalTime, which reads
            // intervalControl.intervalTime.
            intervalControl.nextIntervalTime();
            syncIntervalTime();
        }
    }

    private View.OnClickListener gridButtonClickListener = new GridButtonClickListener();
    class GridButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            gridSwitchClickListener.onClick(gridSwitch);
        }
    }

    private View.OnClickListener gridSwitchClickListener = new GridSwitchClickListener();
    class GridSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Sets the selection from the current on value negated; syncToggleOns below saves on
            // as it stands afterwards.
            gridSwitch.setSelected(!gridSwitch.on);
            JBCLog.logEvent("Settings", JBCLog.getParams("CameraSettings", "Grid"));
            syncToggleOns();

            if (listener != null) {
                listener.valueControlChanged(SettingContentValueControl.this, JBGLCaptureStoreManager.Key.GRID);
            }
        }
    }

    private View.OnClickListener saveAsPreviewButtonClickListener = new SaveAsPreviewButtonClickListener();
    class SaveAsPreviewButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            saveAsPreviewSwitchClickListener.onClick(saveAsPreviewSwitch);
        }
    }

    private View.OnClickListener saveAsPreviewSwitchClickListener = new MirrorModeSwitchClickListener();
    class MirrorModeSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            saveAsPreviewSwitch.setSelected(!saveAsPreviewSwitch.on);
            JBCLog.logEvent("Settings", JBCLog.getParams("CameraSettings", "MirrorMode"));
            syncToggleOns();

            if (listener != null) {
                listener.valueControlChanged(SettingContentValueControl.this, JBGLCaptureStoreManager.Key.FRONT_REVERSE);
            }
        }
    }

    private View.OnClickListener geoTagButtonClickListener = new GeoTagButtonClickListener();
    class GeoTagButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            geoTagSwitchClickListener.onClick(geoTagSwitch);
        }
    }

    /**
     * Geo tagging is the only switch gated by a runtime permission.
     */
    private View.OnClickListener geoTagSwitchClickListener = new GeoTagSwitchClickListener();
    class GeoTagSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            JBCLog.logEvent("Settings", JBCLog.getParams("CameraSettings", "GeoTag"));
            // Shared by both branches so that saving and notifying happen once, whether the
            // permission was already held or just answered.
            final Runnable runnable = new GeoTagChangeRunnable();

            // Check permission
            if (JBFeature.isGrantedPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                geoTagSwitch.setSelected(!geoTagSwitch.on);
                runnable.run();
            }

            // Ask permission
            else {
                // The callback is cached and fires only after performRequestPermissions runs the
                // request.
                JBFeature.cacheRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new JBFeature.OnRequestPermissionResult() {
                    @Override
                    public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                        for (int i = 0; i < permissions.length; i++) {
                            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // A grant flips the switch from its current state; a denial forces
                                // it off, so geo tagging cannot stay on without the permission.
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    geoTagSwitch.setSelected(!geoTagSwitch.on);
                                } else {
                                    geoTagSwitch.setSelected(false);
                                }
                            }
                        }

                        // Runs even when the result arrays do not contain the location permission,
                        // so the flags are re-saved and the Listener notified with the switch
                        // unchanged.
                        runnable.run();
                    }
                });

                JBFeature.performRequestPermissions();
            }
        }

        /**
         * Saves all flags and then reports GEO_TAG; the order matters because the Listener may
         * read the stored value.
         */
        class GeoTagChangeRunnable implements Runnable {
            @Override
            public void run() {
                syncToggleOns();
                if (listener != null) {
                    listener.valueControlChanged(SettingContentValueControl.this, JBGLCaptureStoreManager.Key.GEO_TAG);
                }
            }
        }
    }

    private View.OnClickListener saveAutoButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveAutoSwitchClickListener.onClick(saveAutoSwitch);
        }
    };

    private View.OnClickListener saveAutoSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveAutoSwitch.setSelected(!saveAutoSwitch.on);

            // Picks the log value from on as read after setSelected.
            if (saveAutoSwitch.on) {
                JBCLog.logEvent("Settings", JBCLog.getParams("CameraSettings", "AutoSave", "AutoSave", "On"));
            } else {
                JBCLog.logEvent("Settings", JBCLog.getParams("CameraSettings", "AutoSave", "AutoSave", "Off"));
            }

            syncToggleOns();
            if (listener != null) {
                listener.valueControlChanged(SettingContentValueControl.this, JBGLCaptureStoreManager.Key.SAVE_AUTO);
            }
        }
    };

    private View.OnClickListener silentModeButtonClickListener = new SilentModeButtonClickListener();
    class SilentModeButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            silentModeSwitchClickListener.onClick(silentModeSwitch);
        }
    }

    private View.OnClickListener silentModeSwitchClickListener = new SilentModeSwitchClickListener();
    class SilentModeSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            silentModeSwitch.setSelected(!silentModeSwitch.on);
            JBCLog.logEvent("Settings", JBCLog.getParams("CameraSettings", "SilentShutter"));
            syncToggleOns();

            if (listener != null) {
                listener.valueControlChanged(SettingContentValueControl.this, JBGLCaptureStoreManager.Key.SILENT_MODE);
            }
        }
    }

    /**
     * Empties the panel, each row and each switch, and releases the interval control; the
     * auto-save row and switch are left as they are.
     */
    public void release() {
        contentLayout.removeAllViews();
        intervalButton.removeAllViews();
        gridButton.removeAllViews();
        saveAsPreviewButton.removeAllViews();
        geoTagButton.removeAllViews();
        silentModeButton.removeAllViews();

        intervalControl.release();
        gridSwitch.removeAllViews();
        saveAsPreviewSwitch.removeAllViews();
        geoTagSwitch.removeAllViews();
        silentModeSwitch.removeAllViews();

        // Stops further change notifications from reaching the old Listener.
        listener = null;
    }

    /**
     * Saves only the interval; the toggles are saved separately by syncToggleOns.
     */
    public void syncIntervalTime() {
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putFloat(JBGLCaptureStoreManager.Key.INTERVAL.toString(), intervalControl.intervalTime);
        // commit writes synchronously on the calling thread, so the value is stored before this
        // method returns.
        prefEditor.commit();
    }

    /**
     * Writes all five flags in one edit, even when only one changed, so the stored set always
     * matches the switches at once.
     */
    public void syncToggleOns() {
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putBoolean(JBGLCaptureStoreManager.Key.GRID.toString(), gridSwitch.on);
        prefEditor.putBoolean(JBGLCaptureStoreManager.Key.FRONT_REVERSE.toString(), saveAsPreviewSwitch.on);
        prefEditor.putBoolean(JBGLCaptureStoreManager.Key.GEO_TAG.toString(), geoTagSwitch.on);
        prefEditor.putBoolean(JBGLCaptureStoreManager.Key.SILENT_MODE.toString(), silentModeSwitch.on);
        prefEditor.putBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO.toString(), saveAutoSwitch.on);
        prefEditor.commit();
    }

    /**
     * The intervalControl parameter hides the field, so the time is set on the control that raised
     * the event; syncIntervalTime then reads the field's intervalTime, which is the same object
     * when the event comes from the control registered in initCameraLayout.
     */
    @Override
    public void intervalControlClicked(SettingIntervalControl intervalControl, float intervalTime) {
        JBCLog.logEvent("Settings", JBCLog.getParams("CameraSettings", "Interval"));
        intervalControl.setIntervalTime(intervalTime);
        syncIntervalTime();
    }
}
