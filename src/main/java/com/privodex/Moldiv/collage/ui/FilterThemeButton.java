/*
 * A theme button that stacks a normal and a selected ThumbnailThemeView and cross-fades between
 * them over 0.3 s when the selection flips. It can also build a hop animation. setTheme stores the
 * preset, creates both views on the first call only, and calls refreshViews. refreshViews lays
 * both views out at this view's measured size, blocks all events, and starts the fade. The
 * matching runnable pins the final alphas and ends the block. setTheme must run before any
 * selection change, because refreshViews uses both views.
 */
package com.privodex.Moldiv.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.privodex.Moldiv.thumbnail.ThumbnailThemeView;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.engine.preset.JBPresetTheme;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.List;

public class FilterThemeButton extends JBCViewGroup {

    private static String TAG = "FilterThemeButton";

    public static float themeButtonScale;

    private ThumbnailThemeView themeView;
    private ThumbnailThemeView selectedThemeView;

    private JBPresetTheme theme;

    JBSize<Integer> viewSize;

    public static float getThemeButtonScale() {
        return 1.0f;
    }

    public static float themeButtonContentScale() {
        // Since getThemeButtonScale returns 1.0, this works out to (1.0 - 1.0) / 2 + 1 = 1.0.
        return ( FilterThemeButton.getThemeButtonScale() - 1.0f ) / 2.0f + 1.0f;
    }

    public static JBSize<Integer> getThemeButtonSize() {
        return new JBSize<Integer>(JBResource.getPxInt(65), JBResource.getPxInt(65));
    }

    /**
     * The label is 65 units wide. It is 12 units tall for one line and 20 units for two.
     */
    public static JBSize<Integer> getTextLabelSize(boolean isTwoLine) {

        int origHeight = JBResource.getPxInt(12.0f);

        if ( isTwoLine ) {

            origHeight = JBResource.getPxInt( 20.0f );
        }

        return new JBSize<Integer>(JBResource.getPxInt(65.0f), origHeight);
    }

    public FilterThemeButton(Context context, JBSize<Integer> viewSize) {
        super(context);
        this.viewSize = viewSize;
        // Records measured dimensions from viewSize at construction, so refreshViews can read
        // getMeasuredWidth and getMeasuredHeight before any layout pass.
        setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(viewSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewSize.height, View.MeasureSpec.EXACTLY));
    }

    public void refreshViews() {

        // Both views fill this view exactly from 0,0, so only their alpha decides which one shows.
        themeView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        themeView.layout(0, 0, themeView.getMeasuredWidth(), themeView.getMeasuredHeight());

        selectedThemeView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        selectedThemeView.layout(0, 0, selectedThemeView.getMeasuredWidth(), selectedThemeView.getMeasuredHeight());


        // This block is ended only inside the two runnables below.
        JBCInteraction.beginIgnoringAllEvents();

        JBAnimator.AnimatorsCallback callback;
        Runnable runnable;

        if (isSelected()) {

            callback = new ShowSelectedThemeAnimatorsCallback();
            runnable = new ShowSelectedThemeRunnable();
        }

        else {

            callback = new ShowNormalThemeAnimatorsCallback();
            runnable = new ShowNormalThemeRunnable();
        }

        // The runnable is handed to animateViews together with the callback. It sets the end
        // alphas directly and ends the event block.
        JBAnimator.animateViews(0.3f, callback,
                runnable);
    }

    @Override
    public void setSelected(boolean selected) {

        boolean prevSelected = isSelected();

        super.setSelected(selected);

        // Refreshes only on a real change, so each fade begins exactly one event block.
        if (prevSelected != isSelected()) {

            refreshViews();
        }
    }

    /**
     * Fixes the selected-state alphas and lifts the event block.
     */
    class ShowSelectedThemeRunnable implements Runnable {

        @Override
        public void run() {
            themeView.setAlpha(0);
            selectedThemeView.setAlpha(1.0f);
            JBCInteraction.endIgnoringAllEvents();
        }
    }

    class ShowSelectedThemeAnimatorsCallback extends JBAnimator.AnimatorsCallback {

        @Override
        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animatorList) {

            viewValuesHolders.add(JBAnimator.getVVH(themeView, JBAnimator.getAlphaHolder(0.0f)));
            viewValuesHolders.add(JBAnimator.getVVH(selectedThemeView, JBAnimator.getAlphaHolder(1.0f)));
        }
    }

    /**
     * Fixes the normal-state alphas and lifts the event block.
     */
    class ShowNormalThemeRunnable implements Runnable {

        @Override
        public void run() {
            themeView.setAlpha(1.0f);
            selectedThemeView.setAlpha(0);
            JBCInteraction.endIgnoringAllEvents();
        }
    }

    class ShowNormalThemeAnimatorsCallback extends JBAnimator.AnimatorsCallback {

        @Override
        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animatorList) {

            viewValuesHolders.add(JBAnimator.getVVH(themeView, JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.getVVH(selectedThemeView, JBAnimator.getAlphaHolder(0.0f)));
        }
    }

    public JBPresetTheme getTheme() {
        return theme;
    }


    public void setTheme(JBPresetTheme theme, Context context) {

        // Taken together, these lines come down to this.theme = theme. On the first call the theme
        // must be non-null, because its image names are read.
        if ( this.theme != null ) {

            this.theme = null;
        }

        this.theme = theme;

        // Views are built only on the first call. A later theme replaces what getTheme returns but
        // keeps the images from the first theme.
        if (themeView == null) {

            themeView = new ThumbnailThemeView(context, viewSize);
            // Clipping is on here, unlike in the FilterButton layouts, so the thumbnail content
            // stays within each view's bounds.
            themeView.setClipChildren(true);
            themeView.initWithThemeName(theme.imageName, theme.imageTextName, false, getThemeButtonScale());
            addView(themeView);
        }

        if (selectedThemeView == null) {

            selectedThemeView = new ThumbnailThemeView(context, viewSize);
            selectedThemeView.setClipChildren(true);

            selectedThemeView.initWithThemeName(theme.imageOnName, theme.imageTextOnName, true, getThemeButtonScale());
            addView(selectedThemeView);
        }

        // Lay out the theme views and show the current selection state
        refreshViews();
    }

    /**
     * This hop works like FilterButton's but leaves parent clipping unchanged. The returned
     * animator has not been started, and completion runs after the 0.21 s return to a Y
     * translation of 0.
     */
    public Animator getAnimateWithCompletion(final View view, final Runnable completion) {

        Animator animator = JBAnimator.animateView(view, 0.15f, new ThemeTranslationUpCallback());
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                Animator resetAnimator = JBAnimator.animateView(view, 0.21f, new ThemeTranslationResetCallback());
                resetAnimator.addListener(new CompletionListener());
                resetAnimator.start();
            }

            class CompletionListener extends  AnimatorListenerAdapter {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    if (completion != null) {
                        completion.run();
                    }
                }
            }

            class ThemeTranslationResetCallback extends JBAnimator.AnimatorCallback {

                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
                    propertyValuesHolderList.add(JBAnimator.getTranslationYHolder(0));
                }
            }
        });
        return animator;
    }

    /**
     * Lifts the view by 12 units, from a Y translation of 0 to a negative value.
     */
    class ThemeTranslationUpCallback extends JBAnimator.AnimatorCallback {

        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
            propertyValuesHolderList.add(JBAnimator.getTranslationYHolder(0, -JBResource.getPx(12)));
        }
    }
}
