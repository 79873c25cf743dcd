/*
 * Shows a full-width strip of white balance buttons, one per entry of MODES, in a centred
 * horizontal row, and selects the button whose mode equals currentType. Each button carries its
 * mode as its view tag. A click reads that tag, passes the mode to the registered listener, and
 * then recomputes the selection from currentType. The strip is created invisible, and the shown
 * flag and the visibility are left to the caller.
 */
package com.privodex.lib.gl.capture.ui.whitebalance;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * White balance panel above the option bar: one button per mode (auto, daylight, cloudy,
 * tungsten, fluorescent). The current mode's button is selected. It starts hidden; the view
 * manager slides it in and out by "shown".
 */
public class JBGLCaptureWhiteBalanceLayout extends RelativeLayout {

    /**
     * Button order from left to right; the constructor makes one button for each entry.
     */
    private static final JBGLCameraApiFeature.WhiteBalanceMode[] MODES = {
            JBGLCameraApiFeature.WhiteBalanceMode.AUTO,
            JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT,
            JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT,
            JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT,
            JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT
    };

    public boolean shown = false;

    public JBGLCameraApiFeature.WhiteBalanceMode currentType = JBGLCameraApiFeature.WhiteBalanceMode.AUTO;

    private final JBSize<Integer> wbLayoutSize;
    private final List<JBStateImageView> buttons = new ArrayList<JBStateImageView>();

    private OnWhiteBalanceClickListener listener;

    public interface OnWhiteBalanceClickListener {

        void onWhiteBalanceClick(View view, JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceType);

        void whiteBalanceViewClosed(View view);
    }

    public JBGLCaptureWhiteBalanceLayout(Context context) {
        super(context);

        // The width is the whole display width and the height comes from a dimension resource; the
        // button row is given the same size.
        wbLayoutSize = new JBSize<Integer>(JBDevice.getDisplaySize().width, (int) JBResource.getDimension("capture_wb_layout_height"));
        int buttonLength = (int) JBResource.getDimension("capture_wb_button_length");

        setBackgroundColor(JBResource.getColor("capture_wb_layout"));

        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setGravity(Gravity.CENTER);
        buttonsLayout.setLayoutParams(new RelativeLayout.LayoutParams(wbLayoutSize.width, wbLayoutSize.height));

        for (JBGLCameraApiFeature.WhiteBalanceMode mode : MODES) {
            JBStateImageView button = new JBStateImageView(context);
            // Weight 1 on every button splits the row's width evenly among them, with buttonLength
            // as their base size.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonLength, buttonLength, 1f);
            button.setLayoutParams(params);
            button.setImageDrawable(mode.asDrawable());
            // Click handling and refreshSelectedButton both read this tag, so it must be the mode
            // constant itself.
            button.setTag(mode);
            button.setOnClickListener(new ModeClickListener());
            buttons.add(button);
            buttonsLayout.addView(button);
        }

        addView(buttonsLayout);

        setVisibility(View.INVISIBLE);
        // With the default AUTO, the first button starts out selected.
        refreshSelectedButton();
    }

    class ModeClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Nothing here changes currentType, so the clicked button becomes selected only if the
            // listener calls setCurrentType before returning; otherwise the previous selection
            // stays.
            JBGLCameraApiFeature.WhiteBalanceMode mode = (JBGLCameraApiFeature.WhiteBalanceMode) view.getTag();
            if (listener != null) {
                listener.onWhiteBalanceClick(view, mode);
            }
            refreshSelectedButton();
        }
    }

    private void refreshSelectedButton() {
        for (JBStateImageView button : buttons) {
            // Enum constants are singletons, so the identity comparison is exact; a currentType
            // that is not in MODES leaves no button selected.
            button.setSelected(button.getTag() == currentType);
        }
    }

    public JBGLCameraApiFeature.WhiteBalanceMode getCurrentType() {
        return currentType;
    }

    public void setCurrentType(JBGLCameraApiFeature.WhiteBalanceMode currentType) {
        this.currentType = currentType;
        refreshSelectedButton();
    }

    public JBSize<Integer> getWbLayoutSize() {
        return wbLayoutSize;
    }

    public void setOnWhiteBalanceClickListener(OnWhiteBalanceClickListener listener) {
        this.listener = listener;
    }
}
