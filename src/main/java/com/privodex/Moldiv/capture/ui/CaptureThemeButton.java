/*
 * A theme button for the capture screen that stacks two thumbnail views, one for the normal state
 * and one for the selected state, and cross-fades between them over 0.3 seconds whenever the
 * selection flips. setTheme builds both views once and then calls refreshViews. refreshViews sizes
 * both views to this button's measured size and blocks all events while the alpha animation runs.
 * InteractionEndListener ends that block when the animation finishes, so each refresh pairs one
 * begin with one end. setTheme must run before setSelected changes state, because refreshViews
 * dereferences both views.
 */
package com.privodex.Moldiv.capture.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

import com.privodex.Moldiv.thumbnail.ThumbnailThemeView;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeButton;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.List;

public class CaptureThemeButton extends JBGLCaptureThemeButton {

    private static String TAG = "CaptureThemeButton";

    private ThumbnailThemeView themeView;
    private ThumbnailThemeView selectedThemeView;

    /**
     * Passed unchanged to each ThumbnailThemeView that setTheme creates.
     */
    JBSize<Integer> viewSize;

    public static float themeButtonContentScale() {
        // Puts the content scale halfway between 1 and the button scale, so content grows half as
        // fast as the button. For example, a button scale of 2.0 gives (2.0 - 1.0) / 2 + 1 = 1.5,
        // and a scale of 1.0 gives 1.0.
        return ( JBGLCaptureThemeButton.getThemeButtonScale() - 1.0f ) / 2.0f + 1.0f;
    }

    /**
     * Padding scaled by the theme button content scale.
     */
    public static float themeButtonPadding() {

        // Floors the product so the padding is a whole pixel count. For example, a getPxInt(8) of
        // 24 with a content scale of 1.5 gives 36.0.
        return (float) Math.floor( JBResource.getPxInt(8.0f) * themeButtonContentScale());
    }

    /**
     * Accepts a raw JBSize and stores it in the typed field without any checks.
     */
    public CaptureThemeButton(Context context, JBSize viewSize) {
        super(context);
        this.viewSize = viewSize;
    }

    @Override
    public void refreshViews() {

        // Blocks input for the length of the cross-fade. InteractionEndListener releases the block
        // when the animator ends.
        JBCInteraction.beginIgnoringAllEvents();

        // Both views are measured exactly to this button's size and laid out at 0,0, so they
        // overlap completely and only their alpha decides which one shows.
        themeView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        themeView.layout(0, 0, themeView.getMeasuredWidth(), themeView.getMeasuredHeight());

        selectedThemeView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        selectedThemeView.layout(0, 0, selectedThemeView.getMeasuredWidth(), selectedThemeView.getMeasuredHeight());

        // The target alphas are chosen from the selection state at call time: the selected view
        // fades to 1 and the normal view to 0, or the reverse.
        Animator animator = JBAnimator.animateViews(0.3f,
                isSelected() ? new ShowSelectedThemeCallback() : new ShowNormalThemeCallback());
        animator.addListener(new InteractionEndListener());
        animator.start();
    }

    @Override
    public void setSelected(boolean selected) {

        // The view is refreshed only when the state actually changes. A repeated setSelected with
        // the same value therefore starts no new fade and no extra event block.
        boolean prevSelected = isSelected();

        super.setSelected(selected);

        if (prevSelected != isSelected()) {

            refreshViews();
        }
    }

    public void setTheme(JBGLCaptureTheme theme, Context context) {
        super.setTheme(theme);


        // Each view is created only on the first call. Later calls pass the new theme to super but
        // keep the images built from the first theme.
        if (themeView == null) {

            themeView = new ThumbnailThemeView(context, viewSize);
            themeView.initWithThemeName(theme.imageName, theme.imageTextName, false, getThemeButtonScale());
            addView(themeView);
        }

        if (selectedThemeView == null) {

            selectedThemeView = new ThumbnailThemeView(context, viewSize);
            selectedThemeView.initWithThemeName(theme.imageOnName, theme.imageTextOnName, true, getThemeButtonScale());
            addView(selectedThemeView);
        }

        // Lay out the theme views and show the current selection state
        refreshViews();
    }

    /**
     * Ends the event block that refreshViews began, once the fade animation completes.
     */
    class InteractionEndListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {

            JBCInteraction.endIgnoringAllEvents();
        }
    }

    /**
     * Hides the normal view and shows the selected one.
     */
    class ShowSelectedThemeCallback extends JBAnimator.AnimatorsCallback {

        @Override
        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animatorList) {

            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(themeView, JBAnimator.getAlphaHolder(0.0f)));
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(selectedThemeView, JBAnimator.getAlphaHolder(1.0f)));
        }
    }

    /**
     * Shows the normal view and hides the selected one.
     */
    class ShowNormalThemeCallback extends JBAnimator.AnimatorsCallback {

        @Override
        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animatorList) {

            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(themeView, JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(selectedThemeView, JBAnimator.getAlphaHolder(0.0f)));
        }
    }
}
