/*
 * Builds the full-screen post list in code. The root is near black, with a centred column whose
 * width comes from the shorter screen side. A list whose empty header and footer rows match the
 * top and bottom bar heights sits under tiled shadow strips, a header with a title and a tag chip,
 * and a close arrow at the bottom. The constructor also sets InfoView's static cell size from the
 * same column width, so it has to run before any InfoView is laid out. Tag and close clicks, item
 * taps and reaching the end of the list go to protected no-op hooks that subclasses override.
 */
package com.privodex.Util.inspiration.post;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Util.inspiration.Common;
import com.privodex.Util.inspiration.ProgressView;
import com.privodex.Util.inspiration.Util;

import java.lang.reflect.Method;

public class ListLayout extends RelativeLayout {
    /**
     * Centred spinner that showProgress adds to the root and hideProgress removes.
     */
    private ProgressBar progressView;

    /**
     * Added before listLayout, so it sits beneath the list in drawing order, centred at the column
     * width.
     */
    public FrameLayout underListFrameLayout;
    public RelativeLayout listLayout;
    public ListView listView;
    public InsideRelativeLayout headerLayout, footerLayout;

    /**
     * Empty hooks, called from the listener classes below; subclasses override them.
     */
    protected void onListViewLast() {}
    protected void onListViewItemClick(AdapterView<?> adapterView, View v, int position, long id) {}

    protected void onCloseButtonClick(View view) {}
    protected void onTagButtonClick(View view) {}

    /**
     * Call only while the spinner is hidden: addView throws if the view is still attached from an
     * earlier call.
     */
    public void showProgress() {
        RelativeLayout.LayoutParams progressViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressViewParams.addRule(CENTER_VERTICAL);
        progressViewParams.addRule(CENTER_HORIZONTAL);

        addView(progressView, progressViewParams);
    }
    public void hideProgress() {
        removeView(progressView);
    }

    private void addHeaderTagButtonClickListener(View headerTagButton) {
        headerTagButton.setOnClickListener(new TagButtonClickListener());
    }
    class TagButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {
            onTagButtonClick(view);
        }
    }

    private void addFooterCloseButtonClickListener(View footerCloseButton) {
        footerCloseButton.setOnClickListener(new CloseButtonClickListener());
    }
    class CloseButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {
            onCloseButtonClick(view);
        }
    }

    private void addListViewListeners(ListView listView) {
        listView.setOnItemClickListener(new ListItemClickListener());
        listView.setOnScrollListener(new ListScrollListener());
    }
    class ListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
            onListViewItemClick(adapterView, v, position, id);
        }
    }
    class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        /**
         * Fires once the last row is visible in a list longer than the screen, and the counts
         * include the header and footer spacers. With 12 items and 4 visible, first = 8 gives 13 >
         * 12 and fires, while first = 7 gives 12 and does not. It fires on each scroll callback
         * while the end stays visible, so onListViewLast may be called repeatedly.
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount > visibleItemCount && firstVisibleItem + visibleItemCount + 1 > totalItemCount) {
                onListViewLast();
            }
        }
    }

    public ListLayout(final Context context) {
        this(context, null);
    }

    public ListLayout(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Opaque near-black root that fills its parent.
        setBackgroundColor(0xFF050505);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screen = new Point();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Util fills screen with the display size in pixels.
        Util.getDisplayRealSize(display, screen);

        // Sizing on the shorter side gives the same column width in portrait and landscape.
        int screenSmallest = ((screen.x < screen.y) ? screen.x : screen.y);

        int dp10;

        int headerHeight;
        int footerHeight;
        int headerTitleTagTextSize;

        int listContentWidth;
        int listTopShadowHeight;
        int listBottomShadowHeight;

        RelativeLayout.LayoutParams layoutParams;

        // Tablet column is 2/3 of the short side (1200 gives 800), with a 13 mm header, a footer
        // 1.25 times the header and text at header/3. Phone column is 7/8 (1080 gives 945), with a
        // 9 mm header, a footer 1.5 times the header and text at header/2.6. In both cases dp10
        // equals headerHeight, the top shadow is twice that and the bottom shadow is twice the
        // footer.
        if (Common.isTablet) {
            listContentWidth = (int)(((double)screenSmallest)/3d*2d);
            headerHeight = (int) android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 13, dm);
            footerHeight = (int)((double)headerHeight * 1.25d);
            listBottomShadowHeight = (int)(((double)footerHeight)*2d);
            dp10 = (int)((double)headerHeight);
            headerTitleTagTextSize = dp10/3;
            listTopShadowHeight = (int)(((double)dp10)*2d);
        } else {
            listContentWidth = (int)(((double)screenSmallest)/8d*7d);
            headerHeight = (int) android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 9, dm);
            footerHeight = (int)((double)headerHeight * 1.5d);
            listBottomShadowHeight = (int)(((double)footerHeight)*2d);

            dp10 = (int)((double)headerHeight);
            headerTitleTagTextSize = (int)((double)dp10/2.6d);

            listTopShadowHeight = (int)(((double)dp10)*2d);
        }

        progressView = new ProgressView(getContext());
        underListFrameLayout = new FrameLayout(getContext());
        listLayout = new RelativeLayout(getContext());
        // The list's top and bottom spacer rows equal the header and footer heights, so the first
        // and last posts can scroll out from under the overlay bars.
        listView = new ListView(getContext(), headerHeight, footerHeight);

        // Cells match the column width and are 1.05 times as tall; a 945 px column gives 992 px
        // cells.
        InfoView.innerLayoutWidth = listContentWidth;
        InfoView.innerLayoutHeight = (int)((double)listContentWidth * 1.05d);

        // Instagram post list
        {
            // Frame layout:: under list and outside list view
            layoutParams = new RelativeLayout.LayoutParams(listContentWidth, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(CENTER_VERTICAL);
            layoutParams.addRule(CENTER_HORIZONTAL);
            underListFrameLayout.setLayoutParams(layoutParams);
            addView(underListFrameLayout);

            // List:
            {
                // The list spans the full root width; InfoView's left margin centres each cell
                // within its row.
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.addRule(CENTER_VERTICAL);
                layoutParams.addRule(CENTER_HORIZONTAL);
                listView.setLayoutParams(layoutParams);
                listLayout.addView(listView);

                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.addRule(CENTER_VERTICAL);
                layoutParams.addRule(CENTER_HORIZONTAL);
                listLayout.setLayoutParams(layoutParams);
                addView(listLayout);
            }
        }

        // Shadow on list top and bottom
        View bottomShadowView = new View(getContext());
        View topShadowView = new View(getContext());
        {
            // The shadows are added after the list, so they draw over it; each strip spans the
            // full width.
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, listTopShadowHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(CENTER_HORIZONTAL);
            topShadowView.setLayoutParams(layoutParams);
            addView(topShadowView);

            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, listBottomShadowHeight);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(CENTER_HORIZONTAL);
            bottomShadowView.setLayoutParams(layoutParams);
            addView(bottomShadowView);

            try {
                Method method;
                method = topShadowView.getClass().getMethod((android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) ? "setBackground" : "setBackgroundDrawable", Drawable.class);
                // If the reflective call or the drawable fails, the exception is swallowed and the
                // strips stay transparent.
                method.invoke(topShadowView, Util.getTileDrawable(getContext(), Common.topShadowDrawable, true, false, 0, listTopShadowHeight));

                method = bottomShadowView.getClass().getMethod((android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) ? "setBackground" : "setBackgroundDrawable", Drawable.class);
                method.invoke(bottomShadowView, Util.getTileDrawable(getContext(), Common.bottomShadowDrawable, true, false, 0, listBottomShadowHeight));
            } catch (Exception e) {}
        }

        // Header and footer area
        {
            // Both bars get the column width; title and tag go into the header's insideLayout.
            headerLayout = new InsideRelativeLayout(getContext(), listContentWidth);
            footerLayout = new InsideRelativeLayout(getContext(), listContentWidth);

            // Header
            {
                // Header layout
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
                // The header and footer are added after the shadows, so they draw over both the
                // shadows and the list.
                layoutParams.addRule(ALIGN_PARENT_TOP);
                layoutParams.addRule(CENTER_HORIZONTAL);
                headerLayout.setLayoutParams(layoutParams);
                addView(headerLayout);

                // Footer layout
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(CENTER_HORIZONTAL);
                footerLayout.setLayoutParams(layoutParams);
                addView(footerLayout);

                // Title
                TextView headerTitleTextView = new TextView(getContext());
                headerTitleTextView.setText(Common.inspirationTitle);
                headerTitleTextView.setTextColor(0xFFFFFFFF);
                headerTitleTextView.setTypeface(null, Typeface.BOLD);
                // Sizes are in pixels because they derive from the pixel header height: a 150 px
                // phone header gives 57 px title text and 34 px tag text (57 × 0.6).
                headerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTitleTagTextSize);

                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(CENTER_VERTICAL);
                layoutParams.addRule(ALIGN_PARENT_LEFT);
                headerTitleTextView.setLayoutParams(layoutParams);
                headerLayout.insideLayout.addView(headerTitleTextView);

                // Tag
                int margin = (int)((double)headerTitleTagTextSize * 0.25d);
                TextView headerTagTextView = new TextView(getContext());
                // The padding makes a chip: 57 px horizontally and 14 px (57 × 0.25) vertically,
                // using the example above.
                headerTagTextView.setPadding(headerTitleTagTextSize, margin, headerTitleTagTextSize, margin);
                headerTagTextView.setText("#" + Common.instagramTagName);
                headerTagTextView.setTextColor(0xAAFFFFFF);
                headerTagTextView.setTypeface(null, Typeface.BOLD);
                headerTagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)headerTitleTagTextSize * 0.6d));
                {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(0x55000000);
                    // Translucent black fill with a 2 px faint white outline; a failed background
                    // call leaves the chip plain.
                    gradientDrawable.setStroke(2, 0x44FFFFFF);

                    Method method;
                    try {
                        method = headerTagTextView.getClass().getMethod((android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) ? "setBackground" : "setBackgroundDrawable", Drawable.class);
                        method.invoke(headerTagTextView, gradientDrawable);
                    } catch (Exception e) {}

                }

                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(CENTER_VERTICAL);
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                headerTagTextView.setLayoutParams(layoutParams);
                headerLayout.insideLayout.addView(headerTagTextView);
                // The tag chip acts as a button that calls onTagButtonClick.
                addHeaderTagButtonClickListener(headerTagTextView);
            }

            // Close
            {
                ImageView footerCloseButtonImageView = new ImageView(getContext());
                Drawable footerCloseButtonDrawable = getResources().getDrawable(Common.closeArrowDrawable);
                footerCloseButtonImageView.setImageDrawable(footerCloseButtonDrawable);

                // Column width and the drawable's own height, pinned to the bottom; added last, so
                // it draws above the footer bar.
                layoutParams = new RelativeLayout.LayoutParams(listContentWidth, footerCloseButtonDrawable.getIntrinsicHeight());
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(CENTER_HORIZONTAL);
                footerCloseButtonImageView.setLayoutParams(layoutParams);
                addView(footerCloseButtonImageView);

                // Add button listeners
                addFooterCloseButtonClickListener(footerCloseButtonImageView);
            }

            // Item taps and the scroll end check feed onListViewItemClick and onListViewLast.
            addListViewListeners(listView);
        }
    }
}
