/*
 * List with no visible selector or divider, and fixed-height empty header and footer rows that
 * keep its content clear of overlay bars. The footer row also hosts a spinner for loading more
 * items. Each constructor leads to the five-argument one; those without padding values make
 * zero-height spacers.
 */
package com.privodex.Util.inspiration.post;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privodex.Util.inspiration.ProgressView;

public class ListView extends android.widget.ListView {
    /**
     * Initial heights of the header and footer spacer rows.
     */
    private int paddingTop, paddingBottom;
    public RelativeLayout headerView, footerView;
    public ProgressBar lastProgressView;

    public ListView(Context context) {
        this(context, null);
    }

    public ListView(Context context, int paddingTop, int paddingBottom) {
        this(context, null, android.R.attr.listViewStyle, paddingTop, paddingBottom);
    }

    public ListView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.listViewStyle);
    }

    public ListView(Context context, AttributeSet attributeSet, int defaultStyle) {
        this(context, attributeSet, defaultStyle, 0, 0);
    }

    public ListView(Context context, AttributeSet attributeSet, int defaultStyle, int paddingTop, int paddingBottom) {
        super(context, attributeSet, defaultStyle);

        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;

        // The transparent selector hides the press highlight; the transparent 1 px divider leaves
        // a 1 px gap between rows.
        setSelector(new PaintDrawable(Color.TRANSPARENT));
        setDivider(new PaintDrawable(Color.TRANSPARENT));
        setDividerHeight(1);

        headerView = new RelativeLayout(context);
        // Rows inside an AbsListView need AbsListView.LayoutParams; the height is the top spacer.
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, this.paddingTop));
        addHeaderView(headerView);

        footerView = new RelativeLayout(context);
        footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, this.paddingBottom));
        addFooterView(footerView);

        lastProgressView = new ProgressView(context);
    }

    /**
     * Removes and re-adds the footer so the list picks up the new height; it comes back after any
     * other footers.
     */
    public void setFooterViewHeight(int height) {
        this.removeFooterView(footerView);
        this.footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
        this.addFooterView(footerView);
    }

    public void showLastProgress() {
        // The parent check keeps repeated calls from adding the spinner twice.
        if (lastProgressView.getParent() == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Top-centred inside the footer spacer, so it appears just below the last post.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lastProgressView.setLayoutParams(layoutParams);
            footerView.addView(lastProgressView);
        }
    }
    public void hideLastProgress() {
        footerView.removeView(lastProgressView);
    }
}
