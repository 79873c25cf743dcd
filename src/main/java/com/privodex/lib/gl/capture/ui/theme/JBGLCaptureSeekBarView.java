/*
 * Builds a bottom panel with a background view and a horizontal row of two seek bars, each made
 * from a class named in the camera defaults when possible and from JBSeekBar otherwise. The
 * constructor reads the sizes first because initSeekBar needs layoutHeight and layoutSpacing, then
 * adds the background before the row so the row draws on top. Callers pick how many bars are
 * visible with setSeekBarCount, give each bar a thumb image and padding with
 * setSeekBarTypeWithSliderName, and read or write values by index. Touch events delivered to the
 * panel itself are consumed, so they do not fall through to views beneath it.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.others.JBClass;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class JBGLCaptureSeekBarView extends RelativeLayout {

    private static final String TAG = "JBGLCaptureSeekBarView";

    /**
     * Fixed number of bars built in initSeekBar; setSeekBarCount walks exactly this many entries
     * of seekBarList, so the list must hold at least this many.
     */
    final protected int SEEKBAR_MAX_COUNT = 2;

    // UI Array
    protected ArrayList<JBSeekBar> seekBarList;

    // UI
    protected View backgroundView;
    protected LinearLayout seekBarLayout;

    protected int layoutHeight;
    protected int layoutSpacing;
    protected int seekbarSpacing;
    /**
     * Number of visible bars; starts at SEEKBAR_MAX_COUNT, and setSeekBarCount stores whatever
     * count it is given without bounding it.
     */
    public int seekBarCount;

    // Property
    public boolean shown = false;
    public boolean cacheShown = false;

    /**
     * Snapshot taken by cacheFilterShown; isShown() is false when this view or any ancestor is not
     * visible or the view is not attached to a window.
     */
    public boolean filterShown = false;

    public void cacheFilterShown() {
        filterShown = isShown();
    }

    public JBGLCaptureSeekBarView(Context context) {
        super(context);

        this.seekBarList = new ArrayList<>();

        // Sizes must be read before initSeekBar, which uses layoutHeight for each bar and
        // layoutSpacing for the row padding.
        this.initViewSize();

        initBg(context);
        initSeekBar(context);

        addView(backgroundView);
        addView(seekBarLayout);

        // noneListener is a field initializer, which has already run once super(context) returned,
        // so it is not null here.
        setOnTouchListener(noneListener);
    }

    //------------------------------------------------------------------------------------
    // 렌더링 크기 변경 관련
    //------------------------------------------------------------------------------------

    protected void initViewSize() {
        layoutHeight = (int)(JBResource.getDimension("capture_filter_seekbar_height") );
        // Half the bar spacing goes on each side of every bar (applied as padding in
        // setSeekBarTypeWithSliderName), so neighbours sit a full spacing apart; the row padding
        // subtracts that half so the outer edge still totals the layout spacing. Example: spacing
        // 20 and layout spacing 30 give seekbarSpacing 10 and layoutSpacing 20, and 20 + 10 = 30
        // at each edge.
        seekbarSpacing = (int)(JBResource.getDimension("capture_filter_seekbar_spacing")) / 2;
        layoutSpacing = ((int)(JBResource.getDimension("capture_filter_seekbar_layout_spacing"))) - seekbarSpacing;

    }

    //------------------------------------------------------------------------------------
    // 레이아웃
    //------------------------------------------------------------------------------------

    protected void initBg(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView = new View(context);
        backgroundView.setBackgroundColor(Color.parseColor("#a60a0a0a"));
        backgroundView.setLayoutParams(params);
    }

    protected void initSeekBar(Context context) {
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        seekBarLayout = new LinearLayout(context);
        seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        seekBarLayout.setGravity(Gravity.CENTER);
        seekBarLayout.setLayoutParams(rParams);
        // Lets the bars draw into the row's side padding instead of being cut off at it.
        seekBarLayout.setClipToPadding(false);
        seekBarLayout.setPadding(layoutSpacing, 0, layoutSpacing, 0);

        seekBarCount = SEEKBAR_MAX_COUNT;


        JBResource.getDrawable("bar_on");
        JBResource.getDrawable("bar_off");

        for (int index = 0; index < seekBarCount; index++) {

            // Weight 1 on every bar splits the row width evenly among the visible bars; a GONE bar
            // takes no share, so a single visible bar fills the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 1);

            JBSeekBar seekBar = null;
            // Returns true in this class; an override returning false makes every bar a plain
            // JBSeekBar.
            if ( useCustomSeekBarClass() ) {
                try {
                    if (JBGLCameraDefaults.contains("defaultSeekBarClass")) {
                        // The named class must extend JBSeekBar and have a Context constructor; a
                        // missing key leaves seekBar null, and any exception from lookup,
                        // construction or the cast is caught, so both cases fall back to the
                        // default below.
                        Class<?> defaultSeekBarClass = JBClass.forName(JBGLCameraDefaults.getString("defaultSeekBarClass"));
                        Constructor<?> seekBarClassConstructor = JBClass.getConstructor(defaultSeekBarClass, Context.class);
                        seekBar = (JBSeekBar)seekBarClassConstructor.newInstance(context);
                    }
                } catch (Exception e) {
                }
            }

            if ( seekBar == null )
                seekBar = new JBSeekBar(context, 0, 1, 0);

            // The tag records the bar's index in seekBarList; setOnSeekBarEventListener gives
            // every bar the same listener.
            seekBar.setTag(index);
            seekBar.setLayoutParams(params);
            seekBar.setThumbOffset((int) (JBResource.getDimension("capture_filter_seekbar_thumb_offset")));
            // The 0 to 1 range with value 0 is applied to custom bars too, so every bar starts
            // from the same range.
            seekBar.updateSeekBarValue(0, 1, 0);

            seekBarList.add(seekBar);
            seekBarLayout.addView(seekBar);
        }
    }

    //------------------------------------------------------------------------------------
    // Seekbar 세팅
    //------------------------------------------------------------------------------------

    public float getSeekBarValueAtIndex(int index) {
        // An index at or past the list size returns 0 instead of throwing.
        if (index < seekBarList.size()) {
            return seekBarList.get(index).getValue();
        }

        return 0;
    }

    public void setSeekBarValue(float value, int index) {
        // Indexes at or past the list size are ignored.
        if (index < seekBarList.size()) {
            seekBarList.get(index).setValue(value);
        }
    }

    public void setSeekBarCount(int count) {
        seekBarCount = count;

        // A count of 0 or less hides both bars; a count above SEEKBAR_MAX_COUNT shows both while
        // seekBarCount keeps the larger value.
        for (int index = 0; index < SEEKBAR_MAX_COUNT; index++) {
            JBSeekBar seekBar = seekBarList.get(index);
            if (index >= seekBarCount) {
                seekBar.setVisibility(GONE);
            } else {
                seekBar.setVisibility(VISIBLE);
            }
        }
    }

    public void setOnSeekBarEventListener(JBSeekBar.OnEventListener seekBarEventListener) {
        for (int index = 0; index < seekBarList.size(); index++) {
            seekBarList.get(index).setOnEventListener(seekBarEventListener);
        }
    }

    protected boolean useCustomSeekBarClass() {
        return true;
    }

    public void setSeekBarTypeWithSliderName(String sliderName, int index) {
        JBSeekBar seekBar;
        seekBar = seekBarList.get(index);

        if (seekBar != null) {
            String imageName = "bar_but_off";

            // Matches either the English name or the localized string; any other name keeps
            // bar_but_off.
            if (sliderName.equals("Texture") || sliderName.equals(JBResource.getString("filter_texture"))) {
                imageName = "bar_but_texture";
            } else if (sliderName.equals("Light Leak") || sliderName.equals(JBResource.getString("filter_light_leak"))) {
                imageName = "bar_but_lightleak";
            } else if (sliderName.equals("Smoothing") || sliderName.equals(JBResource.getString("filter_skin_smoothing"))) {
                imageName = "bar_but_smoothing";
            }

            Drawable image = JBResource.getDrawable(imageName);

            seekBar.setThumb(image);
            // Vertical padding centres the thumb image within the bar height: a 60 px layoutHeight
            // and a 40 px image give 10 px above and below.
            int padding = (layoutHeight - image.getIntrinsicHeight()) / 2;
            seekBar.setPadding(seekbarSpacing, padding, seekbarSpacing, padding);
        }
    }

    //------------------------------------------------------------------------------------
    // Dummy
    //------------------------------------------------------------------------------------

    class SeekBarNoneTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true marks every event as consumed.
            return true;
        }
    }

    private View.OnTouchListener noneListener = new SeekBarNoneTouchListener();
}
