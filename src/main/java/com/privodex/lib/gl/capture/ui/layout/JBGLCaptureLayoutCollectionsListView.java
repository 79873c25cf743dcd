/*
 * Builds a horizontally scrolling strip of layout thumbnail buttons for every layout in every
 * collection that the layout manager returns, and an optional second strip for landscape.
 * initContents sizes each thumbnail so its longer side is 88 dp and adds up each strip's content
 * width. It then resizes the scroll content and starts loading images. A click on any button goes
 * through layoutButton to the delegate. loadLayoutImages, unloadLayoutImages and release walk the
 * portraitButtons and landscapeButtons lists that initContents fills, so initContents must run
 * before them.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.layout.JBLayoutUtil;
import com.privodex.lib.others.JBClass;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Layout list that spans several collections instead of one; the first collection is handed to the
 * superclass.
 */
public class JBGLCaptureLayoutCollectionsListView extends JBGLCaptureLayoutListView {

    private static final String TAG = JBGLCaptureLayoutCollectionsListView.class.getSimpleName();

    private HorizontalScrollView portraitListScroll;
    private HorizontalScrollView landscapeListScroll;
    private LinearLayout landListLayout;

    /**
     * Running sums of each strip's button widths plus their left and right margins, built up in
     * initContents.
     */
    private float portraitListScrollContentWidth;
    private float landscapeListScrollContentWidth;
    private JBSize<Float> portraitListScrollContentSize;
    private JBSize<Float> landscapeListScrollContentSize;

    /**
     * Buttons per orientation; the same buttons are also added to the inherited buttons list.
     */
    private ArrayList<JBGLCaptureLayoutButton> portraitButtons;
    private ArrayList<JBGLCaptureLayoutButton> landscapeButtons;

    private ArrayList<JBLayoutCollection> collections;

    /**
     * Scratch values reused for each landscape item and in loadLayoutImages; afterwards they hold
     * the last item's values.
     */
    private JBLayout layouts;
    private JBSize<Float> buttonViewSize;
    private RelativeLayout.LayoutParams layoutParams;
    private JBGLCaptureLayoutButton layoutButton;
    private String attributedString;
    private float ratio;

    /**
     * Pixel margins read from dimension resources in initViewSize and used as button margins in
     * initContents.
     */
    private int edgeSpacingLength;
    private int itemSpacingLength;

    /**
     * collections must hold at least one entry: an empty list throws at get(0) before the field is
     * assigned.
     */
    public JBGLCaptureLayoutCollectionsListView(Context context, JBSize<Integer> newSize, ArrayList<JBLayoutCollection> collections) {
        super(context, newSize, collections.get(0));
        this.collections = collections;
    }

    /**
     * Returns the first stored collection, or null when the list is missing or empty.
     */
    public JBLayoutCollection collection() {
        if(collections != null && !collections.isEmpty()) {
            return collections.get(0);
        }

        return null;
    }

    @Override
    public void initContents() {
        // listScroll, listLayout, buttons and layoutSize are not declared here and are expected to
        // be ready once the superclass has set up its contents.
        super.initContents();

        Context context = getContext();

        portraitListScroll = listScroll;

        portraitButtons = new ArrayList<>();

        // Both strips use this scroll height as the height of their content size.
        int height = listScroll.getLayoutParams().height;

        // This local list from the manager shadows the collections field, so the buttons reflect
        // the manager's collections rather than the constructor argument.
        ArrayList<JBLayoutCollection> collections = (ArrayList<JBLayoutCollection>) JBGLCaptureLayoutManager.getManager().getLayoutCollections();

        // The "layoutButtonClass" default can name a subclass to build instead; its constructor
        // must take a single Context.
        Class<?> layoutButtonClass = JBGLCaptureLayoutButton.class;
        if(JBGLCameraDefaults.getString("layoutButtonClass") != null) {
            layoutButtonClass = JBClass.forName(JBGLCameraDefaults.getString("layoutButtonClass"));
        }
        Constructor layoutButtonConstructor = JBClass.getConstructor(layoutButtonClass, Context.class);

        for(int i = 0; i < collections.size(); i++) {

            JBLayoutCollection collection = collections.get(i);

            for(int j = 0; j < collection.getLayouts().size(); j++) {
                JBLayout layout = collection.getLayouts().get(j);

                // The drawn thumbnail size only sets the aspect ratio; the longer side is then
                // fixed at 88 dp. For example, a 200x100 thumbnail gives ratio 0.5, and if
                // convertDip yields 264 the size becomes 264x132.
                JBSize<Float> buttonSize = JBLayoutDrawer.getSize(layout, JBLayoutDrawer.getListThumbnailDrawingOptions(layout));

                if(buttonSize.width > buttonSize.height) {
                    float ratio = buttonSize.height / buttonSize.width;
                    buttonSize.width = convertDip(context, 88.0f);
                    buttonSize.height = buttonSize.width * ratio;
                } else {
                    float ratio = buttonSize.width / buttonSize.height;
                    buttonSize.height = convertDip(context, 88.0f);
                    buttonSize.width = buttonSize.height * ratio;
                }

                // Both sides are divided by the default layout scale, so with a scale of 2 the
                // 264x132 example ends up as 132x66 pixels.
                buttonSize.width = buttonSize.width / JBLayoutUtil.getDefaultScale();
                buttonSize.height = buttonSize.height / JBLayoutUtil.getDefaultScale();

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonSize.width.intValue(), buttonSize.height.intValue());
                // The first button gets the edge spacing on the left and item spacing on the
                // right, and the last gets edge spacing on the right. With a single layout only
                // the first branch runs, so its right margin is the item spacing.
                if (j == 0) {
                    layoutParams.leftMargin = edgeSpacingLength;
                    layoutParams.rightMargin = itemSpacingLength;
                } else if (j == collection.getLayouts().size() - 1) {
                    layoutParams.rightMargin = edgeSpacingLength;
                } else {
                    layoutParams.rightMargin = itemSpacingLength;
                }

                JBGLCaptureLayoutButton automatedLayoutButton = null;

                // Without a resolved constructor the base button class is used.
                if(layoutButtonConstructor != null) {
                    automatedLayoutButton = (JBGLCaptureLayoutButton) JBClass.newInstance(layoutButtonConstructor, context);
                } else {
                    automatedLayoutButton = new JBGLCaptureLayoutButton(context);
                }

                automatedLayoutButton.setOnClickListener(new CollectionsListClickListener());

                automatedLayoutButton.setLayout(layout);
                automatedLayoutButton.shown = true;
                automatedLayoutButton.setLayoutParams(layoutParams);

                // The content width adds the button width and both margins, so a 132 px button
                // with margins 16 and 8 adds 156.
                portraitListScrollContentWidth = buttonSize.width + (layoutParams.leftMargin + layoutParams.rightMargin)
                        + portraitListScrollContentWidth;

                listLayout.addView(automatedLayoutButton);
                portraitButtons.add(automatedLayoutButton);
                // Also registered in the inherited buttons list alongside the orientation-specific
                // list.
                buttons.add(automatedLayoutButton);
            }
        }

        setBackgroundColor(Color.TRANSPARENT);
        // The filled list layout becomes the scroll view's single child.
        portraitListScroll.addView(listLayout);

        portraitListScrollContentSize = new JBSize<>(portraitListScrollContentWidth, Float.valueOf(height));

        // The landscape strip is built only when useOrientation() is true; otherwise
        // landscapeButtons stays null, which is why later methods null-check it.
        if(useOrientation() == true) {
            landscapeButtons = new ArrayList<>();

            // Landscape Setup.
            layoutParams = new RelativeLayout.LayoutParams(layoutSize.width.intValue(), layoutSize.height.intValue());
            landListLayout = new LinearLayout(context);
            landListLayout.setLayoutParams(layoutParams);

            // The landscape scroll view is given the same params object as the portrait one, so a
            // later change to either params object applies to both scroll views.
            LinearLayout.LayoutParams scrollLayoutParams = (LinearLayout.LayoutParams) listScroll.getLayoutParams();

            landscapeListScroll = new HorizontalScrollView(context);
            landscapeListScroll.setHorizontalScrollBarEnabled(false);
            landscapeListScroll.setVerticalScrollBarEnabled(false);
            landscapeListScroll.setLayoutParams(scrollLayoutParams);

            addView(landscapeListScroll);

            // Iterates the layouts of collection, not the manager's whole list, so the landscape
            // strip covers a single collection.
            for (int j = 0; j < collection.getLayouts().size(); j++) {
                layouts = collection.getLayouts().get(j);

                buttonViewSize = JBLayoutDrawer.getSize(layouts, JBLayoutDrawer.getListThumbnailDrawingOptions(layouts));

                if (buttonViewSize.width > buttonViewSize.height) {
                    ratio = buttonViewSize.height / buttonViewSize.width;
                    buttonViewSize.width = convertDip(context, 88.0f);
                    buttonViewSize.height = buttonViewSize.width * ratio;
                } else {

                    ratio = buttonViewSize.width / buttonViewSize.height;
                    buttonViewSize.height = convertDip(context, 88.0f);
                    buttonViewSize.width = buttonViewSize.height * ratio;
                }

                buttonViewSize.width = buttonViewSize.width / JBLayoutUtil.getDefaultScale();
                buttonViewSize.height = buttonViewSize.height / JBLayoutUtil.getDefaultScale();

                // Sizing and margins repeat the portrait rules, but each button also gets vertical
                // centering.
                layoutParams = new RelativeLayout.LayoutParams(buttonViewSize.width.intValue(), buttonViewSize.height.intValue());
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                if (j == 0) {
                    layoutParams.leftMargin = edgeSpacingLength;
                    layoutParams.rightMargin = itemSpacingLength;
                } else if (j == collection.getLayouts().size() - 1) {
                    layoutParams.rightMargin = edgeSpacingLength;
                } else {
                    layoutParams.rightMargin = itemSpacingLength;
                }

                JBGLCaptureLayoutButton automatedLayoutButton = null;

                // Here the constructor is invoked directly, and any exception is only printed.
                if(layoutButtonConstructor != null) {
                    try {
                        automatedLayoutButton = (JBGLCaptureLayoutButton) layoutButtonConstructor.newInstance(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    automatedLayoutButton = new JBGLCaptureLayoutButton(context);
                }

                automatedLayoutButton.setOnClickListener(new CollectionsListClickListener());

                automatedLayoutButton.setLayout(layouts);
                automatedLayoutButton.shown = true;

                automatedLayoutButton.setLayoutParams(layoutParams);
                // Accumulated the same way as the portrait width.
                landscapeListScrollContentWidth = buttonViewSize.width + (layoutParams.leftMargin + layoutParams.rightMargin) + landscapeListScrollContentWidth;

                landListLayout.addView(automatedLayoutButton);
                landscapeButtons.add(automatedLayoutButton);
                buttons.add(automatedLayoutButton);
            }

            landscapeListScroll.addView(landListLayout);

            landscapeListScrollContentSize = new JBSize<>(landscapeListScrollContentWidth, Float.valueOf(height));
        }

        // Runs after both strips have their children, then image loading starts.
        refreshListScrollContentSizeWidth();

        loadLayoutImages();
    }

    @Override
    protected void initViewSize(JBSize<Integer> newSize) {
        super.initViewSize(newSize);

        // getDimension returns a float, so the cast truncates any fractional pixels.
        edgeSpacingLength = (int) JBResource.getDimension("capture_layout_sub_edge_spacing");
        itemSpacingLength = (int) JBResource.getDimension("capture_layout_sub_spacing");
    }

    /**
     * Passes the clicked button to the delegate and does nothing when no delegate is set.
     */
    public void layoutButton(JBGLCaptureLayoutButton button) {
        if (delegate != null) {
            delegate.listItemClickListener(this, button);
        }
    }

    /**
     * One new listener instance is created per button, and every instance routes through
     * layoutButton.
     */
    class CollectionsListClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            layoutButton((JBGLCaptureLayoutButton)v);
        }
    }

    @Override
    public void loadLayoutImages() {

        // Only the first layout of its collection, found by indexOf == 0, gets the collection's
        // text as a header label; the rest load with a null label.
        for(int i = 0; i < portraitButtons.size(); i++) {
            JBGLCaptureLayoutButton layoutButton = portraitButtons.get(i);
            String headerLabelString = null;
            if( layoutButton.getLayout().getCollection().getLayouts().indexOf(layoutButton.getLayout()) == 0) {
                headerLabelString = layoutButton.getLayout().getCollection().text;
            }
            layoutButton.loadLayoutImageAsyncWithCompletion(null, headerLabelString);
        }

        if(landscapeButtons != null) {
            for (int i = 0; i < landscapeButtons.size(); i++) {
                // Uses the shared layoutButton and attributedString fields instead of locals, so
                // they keep the last button's values.
                layoutButton = landscapeButtons.get(i);
                attributedString = null;
                if (layoutButton.getLayout().getCollection().getLayouts().indexOf(layoutButton.getLayout()) == 0) {
                    attributedString = layoutButton.getLayout().getCollection().text;
                }

                layoutButton.loadLayoutImageAsyncWithCompletion(null, attributedString);
            }
        }
    }

    @Override
    public void release() {
        // Detaches the scroll views first, then releases each button and empties the lists so that
        // later loops over them do nothing.
        removeAllViews();

        portraitListScroll.removeAllViews();

        for(JBGLCaptureLayoutButton button: portraitButtons) {
            button.release();
        }

        portraitButtons.clear();

        // Both landscape checks are needed because the landscape strip exists only when
        // orientation support was on during initContents.
        if(landscapeListScroll != null) {
            landscapeListScroll.removeAllViews();
        }

        if(landscapeButtons != null) {
            for(JBGLCaptureLayoutButton button: landscapeButtons) {
                button.release();
            }

            landscapeButtons.clear();
        }
    }

    @Override
    public void unloadLayoutImages() {

        // Asks each button to drop its thumbnail image, portrait strip first and then landscape
        // when it exists.
        for(int i = 0; i < portraitButtons.size(); i++) {
            JBGLCaptureLayoutButton layoutButton = portraitButtons.get(i);
            layoutButton.unloadLayoutImage();
        }

        if(landscapeButtons != null) {
            for (int i = 0; i < landscapeButtons.size(); i++) {
                landscapeButtons.get(i).unloadLayoutImage();
            }
        }
    }
}
