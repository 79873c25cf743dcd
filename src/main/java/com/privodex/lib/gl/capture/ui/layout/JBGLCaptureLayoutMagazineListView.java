/*
 * Puts a magazine list layout inside a magazine scroll view and pins the scroll view to the bottom
 * centre of this view at layoutSize. Once the layout is built, every group icon is copied into
 * groupButtons and every layout button into buttons, in group order. The view registers itself as
 * the layout's click listener: child clicks go on to the delegate, if one is set, and group clicks
 * are ignored.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.util.ArrayList;

public class JBGLCaptureLayoutMagazineListView extends JBGLCaptureLayoutListView implements JBGLCaptureLayoutMagazineListLayout.OnListItemClickListener {
    
    private final String TAG = "MagazineListView";

    private JBGLCaptureLayoutMagazineScrollView magazineListScrollView;
    
    private JBGLCaptureLayoutMagazineListLayout magazineListLayout;
    
    private ArrayList<ImageView> groupButtons;
    
    public JBGLCaptureLayoutMagazineListView(Context context, JBSize<Integer> size, JBLayoutCollection collection) {
        super(context, size, collection);
    }
    
    @Override
    public void initAdditions() {
        // setGroupButtonsWithLayoutButtons appends to both lists, so they must exist before
        // initContents reaches it.
        groupButtons = new ArrayList<ImageView>();
        buttons = new ArrayList<JBGLCaptureLayoutButton>();
    }
    
    @Override
    public void initContents() {
        super.initContents();
        
        Context context = getContext();
        
        RelativeLayout.LayoutParams scrollParam = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
        scrollParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        listLayout = new JBGLCaptureLayoutMagazineListLayout(context, collection);
        ((JBGLCaptureLayoutMagazineListLayout) listLayout).setOnListItemClickListener(this);
        magazineListLayout = (JBGLCaptureLayoutMagazineListLayout) listLayout;
        
        listScroll = new JBGLCaptureLayoutMagazineScrollView(context, magazineListLayout);
        listScroll.setLayoutParams(scrollParam);
        magazineListScrollView = (JBGLCaptureLayoutMagazineScrollView) listScroll;

        addView(magazineListScrollView);
        
        setGroupButtonsWithLayoutButtons();
    }
    
    private void setGroupButtonsWithLayoutButtons() {
        // The casts rely on the list layout making each group view an ImageView and each child a
        // JBGLCaptureLayoutButton.
        for (JBHorizontalExpandableListLayout.GroupDetailInfo info : magazineListLayout.groupDetailList) {
            groupButtons.add((ImageView) info.groupView);
            for (View view : info.childList) {
                buttons.add((JBGLCaptureLayoutButton) view);
            }
        }
    }
    
    @Override
    public void loadLayoutImages() {
    }
    
    @Override
    public void unloadLayoutImages() {
    }
    
    @Override
    public void release() {
        // Only groupButtons is emptied, and it is left null afterwards; buttons stays untouched.
        groupButtons.clear();
        groupButtons = null;
    }
    
    @Override
    public void onGroupClick(View view) {
    }
    
    @Override
    public void onChildClick(JBGLCaptureLayoutButton button) {
        
        if (delegate != null) {
            delegate.listItemClickListener(this, button);
        }
    }
    
    /**
     * The completion runnable is passed unchanged to the scroll view.
     */
    public void scrollToSelectedChild(boolean animated, final Runnable completion) {
        magazineListScrollView.scrollToSelectedChild(animated, completion);
    }
    
}
