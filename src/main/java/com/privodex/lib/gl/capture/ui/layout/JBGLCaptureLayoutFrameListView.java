/*
 * Shows one collection's layouts as a horizontally scrolling row of frame buttons, with an
 * optional landscape row built from aspect-swapped layouts. initContents sizes each button, starts
 * image loading for portrait buttons right away, and records each row's content width. onMeasure
 * uses that portrait width to center the row when it is narrower than the view. Clicks on either
 * row go to the delegate. The load, unload and release methods rely on the button lists and scroll
 * views that initContents creates.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.layout.JBLayoutUtil;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

/**
 * Single-collection list with size rules that differ by layout type and orientation.
 */
public class JBGLCaptureLayoutFrameListView extends JBGLCaptureLayoutListView {


    private final String TAG = "FrameListView";

    private int edgeSpacingLength;
    private int itemSpacingLength;

    private HorizontalScrollView portraitListScroll;
    private HorizontalScrollView landscapeListScroll;
    private LinearLayout landListLayout;

    /**
     * Sums of button widths plus margins per row; onMeasure uses the portrait sum to center the
     * row.
     */
    private float portraitListScrollContentWidth;
    private float landscapeListScrollContentWidth;

    private ArrayList<JBGLCaptureLayoutButton> portraitButtons;
    private ArrayList<JBGLCaptureLayoutButton> landscapeButtons;

    /**
     * Scratch values reused for each landscape item; afterwards they hold the last item's values.
     */
    private JBLayout layouts;
    private JBSize<Float> buttonViewSize;
    private JBGLCaptureLayoutButton layoutButton;
    private JBSize<Float> portraitListScrollContentSize;
    private JBSize<Float> landscapeListScrollContentSize;

    private float ratio;

    public JBGLCaptureLayoutFrameListView(Context context, JBSize<Integer> newSize, JBLayoutCollection collection) {
        super(context, newSize, collection);
    }

    @Override
    public void initContents() {
        // listScroll, listLayout, collection, buttons and layoutSize are not declared here and
        // must be ready once the superclass has set up its contents.
        super.initContents();

        Context context = getContext();

        portraitListScroll = listScroll;

        portraitButtons = new ArrayList<>();

        for (int i = 0; i < collection.getLayouts().size(); i++) {
            JBLayout layout = collection.getLayouts().get(i);

            JBSize<Float> buttonSize = JBLayoutDrawer.getSize(layout, JBLayoutDrawer.getListThumbnailDrawingOptions(layout));

            // MAGAZINE layouts keep their drawn size, treated as dp, while other types are scaled
            // so the longer side is 88 dp. For example, a 100x300 drawing gives ratio 1/3, so the
            // height becomes convertDip(88) and the width a third of that.
            if (layout.type == JBLayout.Type.MAGAZINE) {

                buttonSize.width = convertDip(context, buttonSize.width);
                buttonSize.height = convertDip(context, buttonSize.height);

            } else {

                if (buttonSize.width > buttonSize.height) {
                    ratio = buttonSize.height / buttonSize.width;
                    buttonSize.width = convertDip(context, 88.0f);
                    buttonSize.height = buttonSize.width * ratio;
                } else {
                    ratio = buttonSize.width / buttonSize.height;
                    buttonSize.height = convertDip(context, 88.0f);
                    buttonSize.width = buttonSize.height * ratio;
                }
            }

            // Both sides are then divided by the default layout scale.
            buttonSize.width = buttonSize.width / JBLayoutUtil.getDefaultScale();
            buttonSize.height = buttonSize.height / JBLayoutUtil.getDefaultScale();

            JBGLCaptureLayoutButton layoutButton = new JBGLCaptureLayoutButton(context);
            // The button fills its parent, while the computed size, margins and vertical centering
            // go on its inner image view.
            layoutButton.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize.width.intValue(), buttonSize.height.intValue());
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Margins follow the first, last and middle rule; a single layout takes only the first
            // branch, so it gets item spacing on the right.
            if (i == 0) {
                layoutParams.leftMargin = edgeSpacingLength;
                layoutParams.rightMargin = itemSpacingLength;
            } else if (i == collection.getLayouts().size() - 1) {
                layoutParams.rightMargin = edgeSpacingLength;
            } else {
                layoutParams.rightMargin = itemSpacingLength;
            }
            layoutButton.layoutImageView.setLayoutParams(layoutParams);
            layoutButton.setOnClickListener(new FrameListPortraitClickListener());
            layoutButton.setLayout(layout);
            layoutButton.shown = true;
            layoutButton.setSelected(false);
            // Portrait thumbnails start loading here with no header label; landscape ones wait for
            // loadLayoutImages.
            layoutButton.loadLayoutImageAsyncWithCompletion(null, null);

            portraitListScrollContentWidth = buttonSize.width + (layoutParams.leftMargin + layoutParams.rightMargin) + portraitListScrollContentWidth;

            listLayout.addView(layoutButton);
            portraitButtons.add(layoutButton);
            buttons.add(layoutButton);
        }

        // The list layout must be the scroll's child before refreshListScrollContentSizeWidth
        // reads getChildAt(0).
        portraitListScroll.addView(listLayout);

        // The content height comes from layoutSize rather than the scroll's params.
        portraitListScrollContentSize = new JBSize<>(portraitListScrollContentWidth, Float.valueOf(layoutSize.height.intValue()));

        // The landscape row exists only when useOrientation() is true, and the later methods check
        // that same flag before touching it.
        if (useOrientation() == true) {
            landscapeButtons = new ArrayList<>();

            // Landscape Setup.

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize.width.intValue(), layoutSize.height.intValue());
            landListLayout = new LinearLayout(context);
            landListLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams)listScroll.getLayoutParams();
            landscapeListScroll = new HorizontalScrollView(context);
            landscapeListScroll.setHorizontalScrollBarEnabled(false);
            landscapeListScroll.setVerticalScrollBarEnabled(false);
            // The copy constructor gives the landscape scroll its own params object, so the two
            // scroll views do not share one.
            landscapeListScroll.setLayoutParams(new RelativeLayout.LayoutParams(scrollLayoutParams));

            addView(landscapeListScroll);

            for (int i = 0; i < collection.getLayouts().size(); i++) {
                // Each landscape item works on the result of clone() and swaps its aspect with
                // exchangeAspect before measuring.
                layouts = collection.getLayouts().get(i).clone();

                layouts.exchangeAspect();

                buttonViewSize = JBLayoutDrawer.getSize(layouts, JBLayoutDrawer.getListThumbnailDrawingOptions(layouts));

                // Landscape sizes skip the 88 dp fit: the drawn size is converted from dp and
                // divided by the default scale.
                buttonViewSize.width = convertDip(context, buttonViewSize.width);
                buttonViewSize.height = convertDip(context, buttonViewSize.height);

                buttonViewSize.width = buttonViewSize.width / JBLayoutUtil.getDefaultScale();
                buttonViewSize.height = buttonViewSize.height / JBLayoutUtil.getDefaultScale();

                layoutButton = new JBGLCaptureLayoutButton(context);

                RelativeLayout.LayoutParams automatedLayoutParams = new RelativeLayout.LayoutParams(buttonViewSize.width.intValue(), buttonViewSize.height.intValue());
                // Landscape margins lead on the left: the first item gets edge spacing, the others
                // get item spacing, and the last also gets edge spacing on the right.
                if (i == 0) {
                    automatedLayoutParams.leftMargin = edgeSpacingLength;
                } else if (i == collection.getLayouts().size() - 1) {
                    automatedLayoutParams.leftMargin = itemSpacingLength;
                    automatedLayoutParams.rightMargin = edgeSpacingLength;
                } else {
                    automatedLayoutParams.leftMargin = itemSpacingLength;
                }

                layoutButton.setLayoutParams(automatedLayoutParams);
                layoutButton.setOnClickListener(new FrameListLandscapeClickListener());

                layoutButton.setLayout(layouts);
                layoutButton.shown = true;

                // Accumulated the same way as the portrait width, with both margins included.
                landscapeListScrollContentWidth = buttonViewSize.width + (automatedLayoutParams.leftMargin + automatedLayoutParams.rightMargin) + landscapeListScrollContentWidth;

                landListLayout.addView(layoutButton);
                landscapeButtons.add(layoutButton);
                buttons.add(layoutButton);
            }

            landscapeListScroll.addView(landListLayout);

            landscapeListScrollContentSize = new JBSize<>(landscapeListScrollContentWidth, Float.valueOf(layoutSize.height.intValue()));
        }

        // Only the portrait scroll and its child are resized here.
        refreshListScrollContentSizeWidth();
    }

    @Override
    protected void initViewSize(JBSize<Integer> newSize) {
        super.initViewSize(newSize);

        // getDimension returns a float, so the cast truncates any fractional pixels.
        edgeSpacingLength = (int) JBResource.getDimension("capture_layout_sub_edge_spacing");
        itemSpacingLength = (int) JBResource.getDimension("capture_layout_sub_spacing");
    }

    /**
     * Both listeners forward the clicked button with this view as the source, and nothing happens
     * without a delegate.
     */
    class FrameListLandscapeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (delegate != null) {
                delegate.listItemClickListener(JBGLCaptureLayoutFrameListView.this, (JBGLCaptureLayoutButton) v);
            }
        }
    }

    class FrameListPortraitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (delegate != null) {
                delegate.listItemClickListener(JBGLCaptureLayoutFrameListView.this, (JBGLCaptureLayoutButton) v);
            }
        }
    }

    @Override
    public void loadLayoutImages() {

        for (int i = 0; i < portraitButtons.size(); i++) {
            portraitButtons.get(i).loadLayoutImageAsyncWithCompletion(null, null);
        }

        // landscapeButtons is non-null only if useOrientation() was also true when initContents
        // ran.
        if (useOrientation()) {
            for (int i = 0; i < landscapeButtons.size(); i++) {
                landscapeButtons.get(i).loadLayoutImageAsyncWithCompletion(null, null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes from the previous pass are read before super.onMeasure overwrites them, so the
        // view can tell whether the size has changed.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This work runs only when the old measured size differs from the new spec size, and it
        // needs initContents to have created portraitListScroll.
        if (w != MeasureSpec.getSize(widthMeasureSpec) || h != MeasureSpec.getSize(heightMeasureSpec)) {
            refreshListScrollContentSizeWidth();
            // Centers a narrow row by setting half the free width as the left margin. For example,
            // a width of 1080 and content of 600 give (int)480.0 / 2 = 240. The cast applies
            // before the division, so an odd difference such as 481 also yields 240.
            if (portraitListScrollContentWidth < getMeasuredWidth()) {

                // The cast requires the portrait scroll to sit in a RelativeLayout.
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) portraitListScroll.getLayoutParams();
                param.leftMargin = (int) (getMeasuredWidth() - portraitListScrollContentWidth) / 2;

                portraitListScroll.setLayoutParams(param);
            } else {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) portraitListScroll.getLayoutParams();
                // A row at least as wide as the view starts flush at the left so it can scroll.
                param.leftMargin = 0;

                portraitListScroll.setLayoutParams(param);
            }
        }
    }

    @Override
    public void refreshListScrollContentSizeWidth() {
        // Applies listScrollSize() to both the scroll view and its first child. getChildAt(0)
        // assumes listLayout has already been added.
        JBSize<Integer> portraitScrollSize = listScrollSize();
        portraitListScroll.getChildAt(0).getLayoutParams().width = portraitScrollSize.width;
        portraitListScroll.getChildAt(0).getLayoutParams().height = portraitScrollSize.height;
        portraitListScroll.getLayoutParams().width = portraitScrollSize.width;
        portraitListScroll.getLayoutParams().height = portraitScrollSize.height;
    }

    @Override
    public void release() {
        // Clears the superclass state first, then detaches the list layouts from their scroll
        // views and empties them.
        super.release();
        portraitListScroll.removeAllViews();
        listLayout.removeAllViews();

        if (useOrientation()) {
            landscapeListScroll.removeAllViews();
            landListLayout.removeAllViews();
        }
    }

    @Override
    public void unloadLayoutImages() {
        // Unloads every portrait thumbnail, then the landscape ones only when orientation support
        // is on.
        for (int i = 0; i < portraitButtons.size(); i++) {
            portraitButtons.get(i).unloadLayoutImage();
        }

        if (useOrientation()) {
            for (int i = 0; i < landscapeButtons.size(); i++) {
                landscapeButtons.get(i).unloadLayoutImage();
            }
        }
    }
}
