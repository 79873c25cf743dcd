/*
 * Builds the frame-adjustment submenu inside the edit_sub_frame_frame view and turns seekbar drags
 * into layout changes on a LayoutViewController. The constructor reads the layout's type and
 * clipping type, decides which rows to attach (ratio, shadow and margin, round and spacing),
 * inflates them and registers one shared LayoutOptionSeekBarChangeListener. While a bar is
 * dragged, that listener polls every 100 ms through a Handler and applies the newest value on the
 * UI thread, so many quick moves collapse into one refresh per tick. The ratio bar spreads nine
 * fixed aspect ratios, from 2.0 down to 0.5, over eighths of its 0–100 range, and
 * initWithCurrentLayout pushes the current layout's values back onto the bars.
 */
package com.privodex.Moldiv.edit.sub;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.OSVersionException;
import com.privodex.lib.others.JBDevice;

import java.util.Locale;

import velderex.photomixer.photoeditor.collagemaker.R;

public class EditSubLayoutFrame {

    /**
     * Runs on the first global layout and then unregisters itself. It stretches the frame to at
     * least the gap between the bottom of controller.wrapView and the display height. For example,
     * a 1920 px display with the wrapView bottom at 1400 gives 520, so a 400 px frame grows to 520
     * while a 600 px frame is left alone.
     */
    class FrameHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {

            // Removing the listener first stops the height change and requestLayout below from
            // firing it again on the next layout pass.
            OSVersionException.removeOnGlobalLayoutListener(edit_sub_frame_frame, this);

            int wrapViewBottom = controller.wrapView.getBottom();
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            int bottomViewHeight = screenHeight - wrapViewBottom;
            if (edit_sub_frame_frame.getHeight() < bottomViewHeight) {
                edit_sub_frame_frame.getLayoutParams().height = bottomViewHeight;
                edit_sub_frame_frame.requestLayout();
            }

        }
    }

    /**
     * Cast to Activity in the constructor and again when posting refreshes, so it must be an
     * Activity.
     */
    private Context context;

    private LayoutViewController controller;

    /**
     * Captured once in the constructor to choose the rows; the drag listener reads
     * controller.layout's type live instead.
     */
    private Layout.LayoutType type;
    private Layout.OutsideClippingType outsideClipType;

    /**
     * True for shape-clipped polygon, collage and shape layouts; only the ratio row and the shadow
     * and margin row are attached.
     */
    private boolean hasOnlyShadowAndMargin = false;
    /**
     * True for stitch layouts; the ratio row is still inflated but is never attached or given a
     * listener.
     */
    private boolean isRatioSliderHidden = false;

    private LinearLayout edit_sub_frame_frame;
    private LinearLayout edit_sub_frame_ratio_layout;
    private LinearLayout edit_sub_frame_sub1;
    private LinearLayout edit_sub_frame_sub2;
    private ImageView round_icon;
    private ImageView shadow_icon;
    private ImageView margin_icon;
    private ImageView spacing_icon;
    private SeekBar seekbar_ratio;
    private SeekBar seekbar_round;
    private SeekBar seekbar_shadow;
    private SeekBar seekbar_margin;
    private SeekBar seekbar_spacing;

    /**
     * Static, so it is shared by every instance. Set when a drag starts and cleared when the
     * polling loop ends after release.
     */
    public static boolean isFrameAdjust = false;

    /**
     * Written only in the tablet branch of setSubSeekbar; setConfigurationChange computes its own
     * value.
     */
    private int padding;

    /**
     * Must be set through setTextInfoListener before any non-ratio drag, because the drag
     * callbacks and RefreshRunnable call it without a null check.
     */
    private TextInfoDelegate textInfoDelegate;
    private TextView ratio_icon;

    /**
     * Builds everything at once, so the activity's content view must already contain
     * edit_sub_frame_frame and controller.layout must be set.
     */
    public EditSubLayoutFrame(Context context, LayoutViewController controller) {

        // 1. Set members
        this.context = context;
        this.controller = controller;

        edit_sub_frame_frame = (LinearLayout) ((Activity) context).findViewById(R.id.edit_sub_frame_frame);
        edit_sub_frame_frame.setOnTouchListener(Util.none_listener);

        //3. SETTING
        this.type = controller.layout.getType();
        this.outsideClipType = controller.layout.getOutsideClipType();

        //4. Setting Seekbar style
        setSeekbarByLayoutType();

    }

    /**
     * Inverse of getCurrentRatio. It walks the segments from the 0.5 end and interpolates the
     * ratio linearly into a 0–100 progress. For 1.5 the matching segment runs from 4/3 to 1.5,
     * giving 3/8 + (−1/8)·1 = 0.25, so 25. The int cast truncates, so 16:9 yields 12 rather than
     * 12.5. Ratios above 2.0 or below 0.5 match no segment and return 0.
     */
    private int convertRatioValueForUI(float ratio) {
        float[] ratios = {2.0f, 16f/9f, 3f/2f, 4f/3f, 1f, 3f/4f, 2f/3f, 9f/16f, 0.5f};
        float[] progress = {0.0f, 1f/8f, 2f/8f, 3f/8f, 4f/8f, 5f/8f, 6f/8f, 7f/8f, 1.0f};

        int i = 8;
        while (i > 0) {
            if (ratio >= ratios[i] && ratio <= ratios[i-1]) {
                float convertedValue = progress[i] + (progress[i-1] - progress[i])*((ratio - ratios[i])/(ratios[i-1] - ratios[i]));
                return (int)(convertedValue * 100);
            }
            i--;
        }
        return 0;
    }

    /**
     * Turns a 0–100 progress into 0–1 and snaps it to an eighth when within 0.03, then moves the
     * given bar there and labels ratio_icon with that eighth's fixed string. Otherwise the label
     * shows the computed ratio. For example, 51 becomes 0.51, snaps to 0.5, sets the bar to 50,
     * labels "1:1" and returns 1.0. 58 does not snap, so it labels "0.84:1" and returns 0.84.
     */
    private float getClippedProgress(SeekBar seekBar, int progress) {
        float progressf = (float)(progress) / 100f;
        float range = 0.03f;
        float[] ratios = {0.0f, 1f/8f, 2f/8f, 3f/8f, 4f/8f, 5f/8f, 6f/8f, 7f/8f, 1.0f};

        float value = progressf;

        int i = 0;
        while (i < 9) {
            if (progressf >= ratios[i] - range && progressf <= ratios[i] + range) {
                value = ratios[i];
                if (seekBar != null) {
                    // The nested onProgressChanged call that follows comes with fromUser false, so
                    // it skips the ratio branch and does not recurse. A snap to 1/8 lands on 12
                    // after the int cast.
                    seekBar.setProgress((int)(value * 100));
                }

                if (ratio_icon != null) {
                    ratio_icon.setText(getRatioString(i, value));
                }
                return getCurrentRatio(value);
            }
            i++;
        }

        if (ratio_icon != null) {
            ratio_icon.setText(getRatioString(-1, value));
        }

        return getCurrentRatio(value);
    }

    /**
     * Maps 0–1 back to a ratio by linear interpolation inside its eighth, from 2.0 at 0 down to
     * 0.5 at 1. For 0.58, segment 4 runs from 1.0 to 0.75, so 1 + (0.75 − 1)·(0.08/0.125) = 0.84.
     * Values outside 0–1 fall through and return 0.
     */
    private float getCurrentRatio(float value) {

        float nearestRatio = 0.0f;
        float[] ratios = {2.0f, 16f/9f, 3f/2f, 4f/3f, 1f, 3f/4f, 2f/3f, 9f/16f, 0.5f};
        float[] progress = {0.0f, 1f/8f, 2f/8f, 3f/8f, 4f/8f, 5f/8f, 6f/8f, 7f/8f, 1.0f};

        int i = 0;
        while (i < 8) {
            if (value >= progress[i] && value <= progress[i+1]) {
                float convertedRatio = ratios[i] + (ratios[i+1] - ratios[i]) * ((value - progress[i])/(progress[i+1] - progress[i]));
                nearestRatio = convertedRatio;
                return nearestRatio;
            }
            i++;
        }

        return nearestRatio;
    }

    /**
     * Indices 0–8 are the snapped eighths from getClippedProgress. Any other index, such as the −1
     * passed when nothing snapped, formats the interpolated ratio to two decimals in the US
     * locale, so the separator is always a dot.
     */
    private String getRatioString(int index, float value) {
        switch (index) {
            case 0:
                return "1:2";
            case 1:
                return "9:16";
            case 2:
                return "2:3";
            case 3:
                return "3:4";
            case 4:
                return "1:1";
            case 5:
                return "4:3";
            case 6:
                return "3:2";
            case 7:
                return "16:9";
            case 8:
                return "2:1";
            default:
                float ratio = getCurrentRatio(value);
                return String.format(Locale.US, "%.2f", ratio) + ":1";
        }
    }

    /**
     * Side padding for tablet rows: 30% of display width in landscape and 20% in portrait, so a
     * 1200 px wide portrait screen gives 240.
     */
    private int getSubMenuPadding() {
        float percent;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            percent = (float) 0.3;
            return (int) (context.getResources().getDisplayMetrics().widthPixels * percent);
        } else {
            percent = (float) 0.2;
            return (int) (context.getResources().getDisplayMetrics().widthPixels * percent);
        }
    }

    /**
     * The row and its views are stored even for stitch layouts, so seekbar_ratio and ratio_icon
     * are assigned in every case. Only the listener and the attachment depend on
     * isRatioSliderHidden.
     */
    private void setRatioSeekbar(LayoutInflater inflater, LayoutOptionSeekBarChangeListener seekBarChangeListener) {

        edit_sub_frame_ratio_layout = (LinearLayout) inflater.inflate(R.layout.edit_sub_frame_ratio_edit, edit_sub_frame_frame, false);
        seekbar_ratio = (SeekBar) edit_sub_frame_ratio_layout.findViewById(R.id.frame_seekbar_ratio);
        ratio_icon = (TextView) edit_sub_frame_ratio_layout.findViewById(R.id.frame_ratio_icon);

        if (!isRatioSliderHidden) {
            seekbar_ratio.setOnSeekBarChangeListener(seekBarChangeListener);
            LinearLayout.LayoutParams ratio_seekbar_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            ratio_seekbar_param.gravity = Gravity.CENTER_VERTICAL;
            edit_sub_frame_ratio_layout.setLayoutParams(ratio_seekbar_param);
            if(JBDevice.getScreenType().isTablet()) {
                int subMenuPadding = getSubMenuPadding();
                edit_sub_frame_ratio_layout.setPadding(subMenuPadding, 0, subMenuPadding, 0);
            }
            // In the reduced set the top padding is dropped, while the sides and bottom already in
            // place are kept.
            if (hasOnlyShadowAndMargin) {
                edit_sub_frame_ratio_layout.setPadding(edit_sub_frame_ratio_layout.getPaddingLeft(), 0, edit_sub_frame_ratio_layout.getPaddingRight(), edit_sub_frame_ratio_layout.getPaddingBottom());
            }
            // Added before setSubSeekbar adds its rows, so the ratio row comes first in the frame.
            edit_sub_frame_frame.addView(edit_sub_frame_ratio_layout);
        }
    }

    /**
     * The flags must be settled before the two builders run, since both read them.
     */
    private void setSeekbarByLayoutType() {

        // Shape-clipped polygons, collages and shapes share the reduced row set.
        final boolean isTabletView = (type == Layout.LayoutType.Polygon && outsideClipType == Layout.OutsideClippingType.Shape) || type == Layout.LayoutType.Collage || type == Layout.LayoutType.Shape;

        if (isTabletView) {
            hasOnlyShadowAndMargin = true;
        } else if (type == Layout.LayoutType.Stitch) {
            isRatioSliderHidden = true;
        } else {
            // Only layouts that are neither reduced nor stitch get a 15 dp bottom padding on the
            // frame.
            edit_sub_frame_frame.setPadding(0, 0, 0, (int)(Util.changeDipToPixels(context, 15)));
        }

        // Set Seekbar
        LayoutInflater inflater = LayoutInflater.from(context);
        // One listener instance serves every bar, so its selectedSeekBar and flags describe one
        // drag at a time.
        LayoutOptionSeekBarChangeListener seekBarChangeListener = new LayoutOptionSeekBarChangeListener();
        setRatioSeekbar(inflater, seekBarChangeListener);
        setSubSeekbar(inflater, seekBarChangeListener);

        // Registered after the rows are added, so the first layout pass measures them.
        edit_sub_frame_frame.getViewTreeObserver().addOnGlobalLayoutListener(new FrameHeightLayoutListener());
    }

    /**
     * The round and spacing row is inflated and its views stored in every case, but it is attached
     * and listened to only for the full set; the reduced set shows shadow and margin alone. In
     * each branch the last row loses its bottom padding.
     */
    private void setSubSeekbar(LayoutInflater inflater, LayoutOptionSeekBarChangeListener seekBarChangeListener) {

        edit_sub_frame_sub1 = (LinearLayout) inflater.inflate(R.layout.edit_sub_frame_sub1_edit, edit_sub_frame_frame, false);
        edit_sub_frame_sub2 = (LinearLayout) inflater.inflate(R.layout.edit_sub_frame_sub2_edit, edit_sub_frame_frame, false);
        shadow_icon = (ImageView) edit_sub_frame_sub1.findViewById(R.id.frame_shadow_icon);
        margin_icon = (ImageView) edit_sub_frame_sub1.findViewById(R.id.frame_margin_icon);
        seekbar_shadow = (SeekBar) edit_sub_frame_sub1.findViewById(R.id.frame_seekbar_shadow);
        seekbar_margin = (SeekBar) edit_sub_frame_sub1.findViewById(R.id.frame_seekbar_margin);
        round_icon = (ImageView) edit_sub_frame_sub2.findViewById(R.id.frame_round_icon);
        spacing_icon = (ImageView) edit_sub_frame_sub2.findViewById(R.id.frame_spacing_icon);
        seekbar_round = (SeekBar) edit_sub_frame_sub2.findViewById(R.id.frame_seekbar_round);
        seekbar_spacing = (SeekBar) edit_sub_frame_sub2.findViewById(R.id.frame_seekbar_spacing);

        LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        seekBarParams.gravity = Gravity.CENTER_VERTICAL;

        if (hasOnlyShadowAndMargin) {

            edit_sub_frame_sub1.setLayoutParams(seekBarParams);
            if(JBDevice.getScreenType().isTablet()) {
                int subMenuPadding = getSubMenuPadding();
                edit_sub_frame_sub1.setPadding(subMenuPadding, edit_sub_frame_sub1.getPaddingTop(), subMenuPadding, 0);
            } else {
                edit_sub_frame_sub1.setPadding(edit_sub_frame_sub1.getPaddingLeft(), edit_sub_frame_sub1.getPaddingTop(), edit_sub_frame_sub1.getPaddingRight(), 0);
            }

            seekbar_shadow.setOnSeekBarChangeListener(seekBarChangeListener);
            seekbar_margin.setOnSeekBarChangeListener(seekBarChangeListener);

            margin_icon.setImageResource(R.drawable.frame_ad_margin_switch);

            edit_sub_frame_frame.addView(edit_sub_frame_sub1);
        } else {
            edit_sub_frame_sub1.setLayoutParams(seekBarParams);
            edit_sub_frame_sub2.setLayoutParams(seekBarParams);
            if(JBDevice.getScreenType().isTablet()) {
                padding = getSubMenuPadding();
                // In the full set the first row also loses its top padding, and the second row
                // keeps its top padding as a gap between the rows.
                edit_sub_frame_sub1.setPadding(padding, 0, padding, edit_sub_frame_sub1.getPaddingBottom());
                edit_sub_frame_sub2.setPadding(padding , edit_sub_frame_sub2.getPaddingTop(), padding, 0);
            } else {
                edit_sub_frame_sub1.setPadding(edit_sub_frame_sub1.getPaddingLeft(), 0, edit_sub_frame_sub1.getPaddingRight(), edit_sub_frame_sub1.getPaddingBottom());
                edit_sub_frame_sub2.setPadding(edit_sub_frame_sub2.getPaddingLeft() , edit_sub_frame_sub2.getPaddingTop(), edit_sub_frame_sub2.getPaddingRight(), 0);
            }


            seekbar_round.setOnSeekBarChangeListener(seekBarChangeListener);
            seekbar_shadow.setOnSeekBarChangeListener(seekBarChangeListener);
            seekbar_margin.setOnSeekBarChangeListener(seekBarChangeListener);
            seekbar_spacing.setOnSeekBarChangeListener(seekBarChangeListener);

            round_icon.setImageResource(R.drawable.frame_ad_round_switch);
            shadow_icon.setImageResource(R.drawable.frame_ad_shadow_switch);
            margin_icon.setImageResource(R.drawable.frame_ad_margin_switch);
            spacing_icon.setImageResource(R.drawable.frame_ad_spacing_switch);

            edit_sub_frame_frame.addView(edit_sub_frame_sub1);
            edit_sub_frame_frame.addView(edit_sub_frame_sub2);
        }
    }

    private void setTextInfo(String text) {
        textInfoDelegate.setTextInfo(text, TextInfoDelegate.TextPosition.Center);
    }

    /**
     * Lights the icon that matches the bar. The ratio bar has no icon here, so it changes nothing.
     */
    private void setToggleOn(SeekBar seekBar, boolean toggle) {
        if(seekBar == seekbar_round) {
            round_icon.setSelected(toggle);
        } else if (seekBar == seekbar_margin) {
            margin_icon.setSelected(toggle);
        } else if (seekBar == seekbar_shadow) {
            shadow_icon.setSelected(toggle);
        } else if(seekBar == seekbar_spacing) {
            spacing_icon.setSelected(toggle);
        }
    }

    /**
     * Drag state: selectedSeekBar is the bar being dragged, valueChanged marks a value not yet
     * applied, refreshViewWorking is true while RefreshRunnable runs, and finishSeekBarThread asks
     * the polling loop to apply once more and then stop.
     */
    class LayoutOptionSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        private boolean finishSeekBarThread = false;
        private boolean refreshViewWorking = false;
        private SeekBar selectedSeekBar = null;
        private boolean valueChanged = false;

        class RefreshRunnable implements Runnable {

            @Override
            public void run() {
                // Cleared first, so a move that arrives during this refresh is picked up by the
                // next tick.
                valueChanged = false;
                refreshViewWorking = true;

                // Progress is 0–100 and each controller call takes 0–1, so 40 becomes 0.4. The
                // ratio instead goes through getClippedProgress, which may snap the bar and update
                // the label.
                float value = selectedSeekBar.getProgress();
                boolean shouldRefreshSize = false;

                if (selectedSeekBar == seekbar_ratio) {
                    controller.changeLayoutRatio(getClippedProgress(selectedSeekBar, (int)value));
                    shouldRefreshSize = true;
                } else if (selectedSeekBar == seekbar_round) {
                    controller.changeLayoutRoundness(value / 100f);
                    setTextInfo(context.getString(R.string.adjust_roundness) + " : " + (int)value);
                } else if (selectedSeekBar == seekbar_margin) {
                    controller.changeLayoutBorderMargin(value / 100f);
                    setTextInfo(context.getString(R.string.adjust_margin) + " : " + (int)value);
                } else if (selectedSeekBar == seekbar_shadow) {
                    controller.changeLayoutShadow(value / 100f);
                    setTextInfo(context.getString(R.string.adjust_shadow) + " : " + (int)value);
                } else if (selectedSeekBar == seekbar_spacing) {
                    controller.changeLayoutBorderSpacing(value / 100f);
                    setTextInfo(context.getString(R.string.adjust_spacing) + " : " + (int)value);
                }

                if (shouldRefreshSize) {
                    controller.refreshViewSize();
                }

                // Only a ratio change resizes the view. A collage skips the full refreshView after
                // a ratio change; every other case refreshes.
                if (controller.layout.getType() != Layout.LayoutType.Collage || !shouldRefreshSize) {
                    controller.refreshView();
                }

                // Stitch layouts also ask SlotManager to refresh when shown and recompute the
                // view's offset.
                if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                    SlotManager.sharedInstance().setShouldRefreshIfShown(true);
                    controller.view.refreshOffset();
                    controller.view.invalidate();
                }

                refreshViewWorking = false;
            }
        }


        /**
         * Built without a looper argument, so it runs on the looper of the thread that constructs
         * the listener.
         */
        private final Handler seekBarThreadHandler = new SeekBarThreadHandler();

        class SeekBarThreadHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
                // While a refresh runs during an ongoing drag, the tick waits another 100 ms and
                // leaves valueChanged pending.
                if (refreshViewWorking && !finishSeekBarThread && selectedSeekBar != null) {
                    seekBarThreadHandler.sendEmptyMessageDelayed(0, 100);
                    return;
                }
                // Applies at most one pending value per tick.
                if (valueChanged) {
                    ((Activity) context).runOnUiThread(new RefreshRunnable());
                }
                // After release, or with no bar selected, the state is reset and no tick is
                // rescheduled, which ends the loop.
                if (finishSeekBarThread || selectedSeekBar == null) {
                    if(selectedSeekBar == seekbar_ratio) {
                        DecoLayout.deco_item_layout.isFrameRatioChange = false;
                    }
                    isFrameAdjust = false;
                    selectedSeekBar = null;
                    finishSeekBarThread = false;
                    return;
                }
                seekBarThreadHandler.sendEmptyMessageDelayed(0, 100);
            }

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Input during an animation is dropped, so no value is marked for the loop.
            if (Common.isAnimationWorking) {
                return;
            }

            // Programmatic setProgress calls, from snapping or initWithCurrentLayout, arrive with
            // fromUser false and are never applied to the layout.
            if (fromUser) {
                valueChanged = true;
            }

            // Tests selectedSeekBar, set at drag start, to snap the ratio bar and update its label
            // live on every user move.
            if(selectedSeekBar == seekbar_ratio) {
                if(fromUser) {
                    getClippedProgress(selectedSeekBar, progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            if (Common.isAnimationWorking) {
                return;
            }
            isFrameAdjust = true;

            // Slot Shadow stays On only while adjusting shadow, or the ratio of a collage
            if (seekBar == seekbar_shadow || (seekBar == seekbar_ratio && controller.layout.getType() == Layout.LayoutType.Collage)) {
                controller.setSlotShadowVisible(true);
            } else {
                controller.setSlotShadowVisible(false);
            }

            setToggleOn(seekBar, true);

            // Drops a pending tick from an earlier drag so only one polling loop runs. A finished
            // drag's last value is applied first.
            if (seekBarThreadHandler.hasMessages(0)) {
                seekBarThreadHandler.removeMessages(0);
                if (finishSeekBarThread && selectedSeekBar != null) {
                    if (valueChanged) {
                        new RefreshRunnable().run();
                    }
                    if (selectedSeekBar == seekbar_ratio) {
                        DecoLayout.deco_item_layout.isFrameRatioChange = false;
                    }
                }
            }

            // Set only after any leftover state from an earlier drag has been handled above.
            selectedSeekBar = seekBar;
            finishSeekBarThread = false;
            valueChanged = false;

            // Starts the polling loop at once; it then reschedules itself every 100 ms until
            // release.
            seekBarThreadHandler.sendEmptyMessage(0);

            if(selectedSeekBar == seekbar_ratio) {
                DecoLayout.deco_item_layout.isFrameRatioChange = true;
            } else {
                textInfoDelegate.fadeInTextView();
            }

            // Blocks every main touch area while dragging; onStopTrackingTouch lifts the block.
            if (EditActivity.globalAccess != null) {
                EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
            }
        }



        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            if (Common.isAnimationWorking) {
                return;
            }

            // Shadow 조절 완료 후에는 Deco, Slot Shadow 는 On
            controller.setSlotShadowVisible(true);

            // 1. 각 아이콘 OFF
            setToggleOn(seekBar, false);

            // 2. 쓰레드 종료
            finishSeekBarThread = true;
            // Forced true so the loop applies the final position once before it stops, even if no
            // move arrived since the last tick.
            valueChanged = true;

            if(seekBar == seekbar_ratio) {
                DecoLayout.deco_item_layout.isFrameRatioChange = true;
            } else {
                textInfoDelegate.fadeOutTextView(700);
            }
            // Enables the reset button after any completed drag.
            EditActivity.subviewController.setAdjustResetButtonEnabled(true);

            if (EditActivity.globalAccess != null) {
                EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
            }
        }


    }


    /**
     * Reads LayoutManager's current layout rather than controller.layout. Stored values in 0–1 are
     * shown as 0–100, so a margin of 0.25 sets the bar to 25. These setProgress calls arrive with
     * fromUser false, so nothing is written back to the layout.
     */
    public void initWithCurrentLayout() {

        // 1. 현재 레이아웃 가져오기
        Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

        if (!isRatioSliderHidden) {
            int ratioProgress = convertRatioValueForUI(currentLayout.getRatio());
            // Sets the ratio label and may snap the bar; the next line then puts back the
            // unsnapped progress, leaving the bar at the exact value with the snapped label.
            getClippedProgress(seekbar_ratio, ratioProgress);
            seekbar_ratio.setProgress(ratioProgress);
        }
        //3. 현재 레이아웃 상태에 따라 슬라이더 바 설정
        if (!hasOnlyShadowAndMargin) {
            seekbar_round.setProgress((int) (currentLayout.getRoundness() * 100f));
        }

        if (!hasOnlyShadowAndMargin) {
            seekbar_spacing.setProgress((int) (currentLayout.getBorderSpacing() * 100f));
        }

        seekbar_margin.setProgress((int) (currentLayout.getBorderMargin() * 100f));
        seekbar_shadow.setProgress((int) (currentLayout.getShadowStrength() * 100f));

    }

    /**
     * Recomputes the tablet side padding after an orientation change, using the same padding rules
     * as setup.
     */
    public void setConfigurationChange() {
        if (JBDevice.getScreenType().isTablet()) {
            int subMenuPadding = getSubMenuPadding();
            if (!isRatioSliderHidden) {
                edit_sub_frame_ratio_layout.setPadding(subMenuPadding, 0, subMenuPadding, 0);
            }
            if(hasOnlyShadowAndMargin) {
                edit_sub_frame_sub1.setPadding(subMenuPadding, edit_sub_frame_sub1.getPaddingTop(), subMenuPadding, 0);
            } else {
                edit_sub_frame_sub1.setPadding(subMenuPadding, 0, subMenuPadding, edit_sub_frame_sub1.getPaddingBottom());
                edit_sub_frame_sub2.setPadding(subMenuPadding, edit_sub_frame_sub2.getPaddingTop(), subMenuPadding, 0);
            }
        }

    }

    /**
     * A new context also changes the Activity used for later posts to the UI thread.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setController(LayoutViewController controller) {
        this.controller = controller;
    }

    public void setTextInfoListener(TextInfoDelegate textInfoDelegate) {
        this.textInfoDelegate = textInfoDelegate;
    }

}
