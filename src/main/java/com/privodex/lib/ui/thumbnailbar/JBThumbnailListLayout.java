/*
 * A horizontal expandable list layout whose size, list and select-child animation hooks are all
 * empty, returning no animator. It turns off child clipping so that children can draw outside
 * their bounds.
 */
package com.privodex.lib.ui.thumbnailbar;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

public class JBThumbnailListLayout extends JBHorizontalExpandableListLayout {

    private static final String TAG = JBThumbnailListLayout.class.getSimpleName();

    public JBThumbnailListLayout(Context context) {
        super(context);
        setClipChildren(false);
    }

    @Override
    public void initSizeValues() {

    }

    @Override
    public void initListLayout(Context context) {

    }


    @Override
    public AnimatorSet getSelectChildAnimator(View view) {

        return null;
    }

}
