/*
 * Builds a flash control from two overlapping children: a single button for the current mode, and
 * a row with one button per mode that stays hidden until showListView opens it. The mode is held
 * both as the single button's tag and as the selected state of the row buttons; setSelectedMode
 * keeps the two in step. Picking a row button updates those views, writes the mode to
 * JBGLCaptureStoreManager and then tells the listener. The constructor reads the stored mode back,
 * and getOrientationViewValueHolder lets a caller rotate all the icons together.
 */
package com.privodex.lib.gl.capture.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBStateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Flash control of the capture screen: a button showing the chosen flash mode (selectedView, its
 * tag is the mode) and a row of the four modes (buttonsView) that opens from it. Choosing a mode
 * stores it as the screen's flash setting, so it is used again when the screen reopens.
 */
public class JBGLCaptureFlashView extends RelativeLayout {

    /**
     * This order is the left-to-right order of the buttons in the row.
     */
    private static final JBGLCameraApiFeature.FlashMode[] MODES = {
            JBGLCameraApiFeature.FlashMode.OFF,
            JBGLCameraApiFeature.FlashMode.AUTO,
            JBGLCameraApiFeature.FlashMode.ON,
            JBGLCameraApiFeature.FlashMode.TORCH
    };

    public LinearLayout buttonsView;
    public JBStateImageView selectedView;
    public boolean shown = true;

    /**
     * Holds the row buttons so selection and rotation can reach them without walking buttonsView's
     * children.
     */
    private final List<JBStateImageView> itemViews = new ArrayList<JBStateImageView>();

    private OnFlashViewListener listener;

    public interface OnFlashViewListener {

        void onFlashButtonClick(View view);

        /** view's tag is the chosen FlashMode. */
        void onFlashListItemClick(View view);
    }

    public JBGLCaptureFlashView(Context context) {
        super(context);

        // One length sets both sides of every button and the row's height, so all icons are square
        // and the same size.
        int buttonLength = (int) JBResource.getDimension("capture_flash_button_length");

        selectedView = new JBStateImageView(context);
        selectedView.setLayoutParams(new RelativeLayout.LayoutParams(buttonLength, buttonLength));
        // The button only reports the click; opening the row is left to the listener.
        selectedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFlashButtonClick(view);
                }
            }
        });

        buttonsView = new LinearLayout(context);
        buttonsView.setOrientation(LinearLayout.HORIZONTAL);
        buttonsView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonLength));
        // INVISIBLE keeps the row in the layout while hidden; showListView makes it visible.
        buttonsView.setVisibility(View.INVISIBLE);

        for (JBGLCameraApiFeature.FlashMode mode : MODES) {
            JBStateImageView itemView = new JBStateImageView(context);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(buttonLength, buttonLength));
            itemView.setImageDrawable(JBResource.getDrawable(getImageName(mode)));
            // The tag is the mode itself; ItemClickListener and setSelectedMode read it back.
            itemView.setTag(mode);
            itemView.setOnClickListener(new ItemClickListener());
            itemViews.add(itemView);
            buttonsView.addView(itemView);
        }

        // Both children have no position rules, so they overlap at the top-left, with the row
        // drawn above the button.
        addView(selectedView);
        addView(buttonsView);

        // Must run after the loop, since setSelectedMode marks the row buttons that the loop
        // creates.
        setSelectedMode(JBGLCaptureStoreManager.getManager().getFlashMode());
    }

    /**
     * The default branch covers OFF, so OFF and any mode not listed get the off icon.
     */
    private static String getImageName(JBGLCameraApiFeature.FlashMode mode) {
        switch (mode) {
            case AUTO:
                return "camera_flash_auto";
            case ON:
                return "camera_flash_on";
            case TORCH:
                return "camera_flash_torch";
            default:
                return "camera_flash_off";
        }
    }

    private void setSelectedMode(JBGLCameraApiFeature.FlashMode mode) {
        selectedView.setTag(mode);
        selectedView.setImageDrawable(JBResource.getDrawable(getImageName(mode)));

        for (JBStateImageView itemView : itemViews) {
            // Reference equality is enough for enum constants; the one row button whose tag is the
            // mode becomes selected and the rest are cleared.
            itemView.setSelected(itemView.getTag() == mode);
        }
    }

    class ItemClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // The cast holds because only row buttons carry this listener and each one's tag is a
            // FlashMode.
            JBGLCameraApiFeature.FlashMode mode = (JBGLCameraApiFeature.FlashMode) view.getTag();

            // For example, tapping the third button gives ON: selectedView gets tag ON and the
            // camera_flash_on icon, the ON button is selected, and ON is stored before the
            // listener runs.
            setSelectedMode(mode);
            JBGLCaptureStoreManager.getManager().setFlashMode(mode);

            if (listener != null) {
                listener.onFlashListItemClick(view);
            }
        }
    }

    public void setOnFlashListClickListener(OnFlashViewListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the mode row in place of the button.
     */
    public void showListView(boolean animated, final Runnable completion) {
        // The row is made visible before the fade starts so the fade can be seen, while the single
        // button is hidden at once.
        buttonsView.setVisibility(View.VISIBLE);
        selectedView.setVisibility(View.INVISIBLE);

        if (animated) {
            Animator animator = JBAnimator.getObjectAnimator(buttonsView, JBAnimator.Property.ALPHA, 0f, 1f);
            animator.setDuration(200);
            animator.addListener(new CompletionListener(completion));
            animator.start();
        } else {
            // Alpha is reset here because an animated hide leaves the row at alpha 0.
            buttonsView.setAlpha(1f);
            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * Closes the mode row and shows the button again.
     */
    public void hideListView(boolean animated, final Runnable completion) {
        selectedView.setVisibility(View.VISIBLE);

        // The fade runs only when the row is showing; otherwise the row is hidden straight away
        // and the completion runs at once.
        if (animated && buttonsView.getVisibility() == View.VISIBLE) {
            Animator animator = JBAnimator.getObjectAnimator(buttonsView, JBAnimator.Property.ALPHA, 1f, 0f);
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The row becomes invisible only after the fade ends and keeps alpha 0;
                    // showListView restores it.
                    buttonsView.setVisibility(View.INVISIBLE);
                    if (completion != null) {
                        completion.run();
                    }
                }
            });
            animator.start();
        } else {
            buttonsView.setVisibility(View.INVISIBLE);
            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * Runs the completion when the animation ends, which Animator also reports after a cancel.
     */
    static class CompletionListener extends AnimatorListenerAdapter {

        private final Runnable completion;

        CompletionListener(Runnable completion) {
            this.completion = completion;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * Rotation animations that keep the icons upright for the orientation.
     */
    public List<JBAnimator.ViewValuesHolder> getOrientationViewValueHolder(JBOrientation orientation) {
        // Returns one holder for the single button, then one per row button in MODES order, each
        // turning its view the short way from its current rotation to orientation.asInt(); the row
        // container itself is not rotated.
        List<JBAnimator.ViewValuesHolder> holders = new ArrayList<JBAnimator.ViewValuesHolder>();
        holders.add(JBAnimator.ViewValuesHolder.get(selectedView, JBAnimator.getRotationHolderShortWay(selectedView.getRotation(), orientation.asInt())));
        for (JBStateImageView itemView : itemViews) {
            holders.add(JBAnimator.ViewValuesHolder.get(itemView, JBAnimator.getRotationHolderShortWay(itemView.getRotation(), orientation.asInt())));
        }
        return holders;
    }
}
