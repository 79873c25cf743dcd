package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

/**
 * Base of the layout lists of the layout panel: a horizontal scroll (listScroll) over a row
 * (listLayout) of layout buttons. The constructor builds the list in three overridable steps:
 * initViewSize, initAdditions, initContents. They run before the subclass's field initializers,
 * so subclasses assign their fields inside those steps.
 */
public abstract class JBGLCaptureLayoutListView extends RelativeLayout {

    public interface LayoutListItemClickListener {

        void listItemClickListener(JBGLCaptureLayoutListView listView, JBGLCaptureLayoutButton layoutButton);
    }

    public LayoutListItemClickListener delegate;

    public JBLayoutCollection collection;

    public ArrayList<JBGLCaptureLayoutButton> buttons;

    public HorizontalScrollView listScroll;
    public LinearLayout listLayout;

    public boolean shown;

    protected JBSize<Integer> layoutSize;

    public JBGLCaptureLayoutListView(Context context, JBSize<Integer> size, JBLayoutCollection collection) {
        super(context);

        this.collection = collection;

        initViewSize(size);
        initAdditions();
        initContents();
    }

    protected void initViewSize(JBSize<Integer> newSize) {
        layoutSize = new JBSize<Integer>(newSize.width, newSize.height);
    }

    public void initAdditions() {
        buttons = new ArrayList<JBGLCaptureLayoutButton>();
    }

    /**
     * Adds the scroll, filling the list, and an empty horizontal row for the buttons. Subclasses
     * fill the row and attach it to the scroll.
     */
    public void initContents() {
        Context context = getContext();

        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
        scrollParams.addRule(RelativeLayout.CENTER_VERTICAL);

        listScroll = new HorizontalScrollView(context);
        listScroll.setHorizontalScrollBarEnabled(false);
        listScroll.setVerticalScrollBarEnabled(false);
        listScroll.setLayoutParams(scrollParams);

        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.HORIZONTAL);
        listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, layoutSize.height));

        addView(listScroll);
    }

    /** Landscape rows are not used: the lists keep to the portrait layouts. */
    public boolean useOrientation() {
        return false;
    }

    public float convertDip(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /** Size of the scroll and its row. */
    public JBSize<Integer> listScrollSize() {
        return new JBSize<Integer>(layoutSize.width, layoutSize.height);
    }

    /**
     * Gives the scroll the list size; its row keeps wrapping its buttons.
     */
    public void refreshListScrollContentSizeWidth() {
        JBSize<Integer> scrollSize = listScrollSize();
        listScroll.getLayoutParams().width = scrollSize.width;
        listScroll.getLayoutParams().height = scrollSize.height;
        listScroll.requestLayout();
    }

    public void loadLayoutImages() {
        for (JBGLCaptureLayoutButton button : buttons) {
            button.loadLayoutImageAsyncWithCompletion(null, null);
        }
    }

    public void unloadLayoutImages() {
        for (JBGLCaptureLayoutButton button : buttons) {
            button.unloadLayoutImage();
        }
    }

    public void release() {
        for (JBGLCaptureLayoutButton button : buttons) {
            button.release();
        }
        buttons.clear();
        delegate = null;
    }
}
