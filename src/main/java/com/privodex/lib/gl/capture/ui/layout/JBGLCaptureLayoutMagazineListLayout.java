/*
 * Builds a horizontal expandable list of capture layouts grouped by slot count, with one group
 * icon for each distinct slot count and one button for each layout under its icon. initListLayout
 * walks the collection, finds or creates the matching group and keeps groups sorted by slot count.
 * A second pass then wraps each group in a container that places its child row to the right of the
 * icon. initChildView and initListLayout both read the sizes and spacings that initSizeValues
 * sets. Clicks run the base handlers first and are then forwarded to the one registered
 * OnListItemClickListener.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.util.ArrayList;

public class JBGLCaptureLayoutMagazineListLayout extends JBHorizontalExpandableListLayout {
    
    private final String TAG = "MagazineListLayout";
    
    private JBLayoutCollection collection;

    private RelativeLayout.LayoutParams childLayoutParams;
    private LinearLayout.LayoutParams groupLayoutParams;
    
    public interface OnListItemClickListener {
        void onGroupClick(View view);
        void onChildClick(JBGLCaptureLayoutButton button);
    }
    
    private OnListItemClickListener magazineListItemClickListener;
    
    public JBGLCaptureLayoutMagazineListLayout(Context context, JBLayoutCollection collection) {
        super(context, collection);
        this.collection = collection;
    }

    @Override
    public void initOptionValue(Object initValue) {
        // Replaces the collection with the passed value; the cast throws ClassCastException for
        // anything that is not a JBLayoutCollection.
        collection = (JBLayoutCollection) initValue;
    }

    @Override
    public void initSizeValues() {
        // Group icons and child buttons are both squares with the magazine icon length as their
        // side, and both spacings come from the same dimension, rounded to whole pixels.
        groupItemSize = new JBSize<Integer>((int) JBResource.getDimension("capture_layout_magazine_icon_length"), (int) JBResource.getDimension("capture_layout_magazine_icon_length"));
        childItemSize = new JBSize<Integer>((int) JBResource.getDimension("capture_layout_magazine_icon_length"), (int) JBResource.getDimension("capture_layout_magazine_icon_length"));
        layoutMarginW = 0;
        groupSpacingLength = Math.round(JBResource.getDimension("capture_layout_magazine_icon_spacing"));
        childSpacingLength = Math.round(JBResource.getDimension("capture_layout_magazine_icon_spacing"));

    }

    private View initChildView(Context context, int slotCount, JBLayout layout) {
        // Width comes from childItemSize and height from groupItemSize, which are equal here; the
        // right margin keeps neighbouring buttons childSpacingLength apart.
        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(childItemSize.width, groupItemSize.height);
        imageParam.setMargins(0, 0, childSpacingLength, 0);

        JBGLCaptureLayoutButton button = new JBGLCaptureLayoutButton(context);
        button.setLayoutParams(imageParam);
        button.setOnClickListener(childClickListener);
        button.setLayout(layout);
        button.shown = true;
        button.setSelected(false);
        
        // Starts loading the layout's image with null arguments, so no completion runs when it
        // finishes.
        button.loadLayoutImageAsyncWithCompletion(null, null);
        
        return button;
    }

    @Override
    public void initListLayout(Context context) {

        int slotCount = 0;
        boolean isThereGroupIndex = false;
        int existingGroupPos = -1;

        for (int i = 0; i < collection.getLayouts().size(); i++) {

            JBLayout layout = collection.getLayouts().get(i);
            // A group's index is its slot count minus one, so a layout with 3 slots belongs to the
            // group whose index is 2.
            slotCount = layout.slotCount;

            // Layouts are grouped by slot count; look for an existing group first.
            isThereGroupIndex = false;
            for (int j = 0; j < groupDetailList.size(); j++) {
                if (slotCount - 1 == groupDetailList.get(j).groupIndex) {
                    isThereGroupIndex = true;
                    existingGroupPos = j;
                    break;
                }
            }

            if (isThereGroupIndex) {
                // Adds to the group found above, at whatever list position it holds.
                groupDetailList.get(existingGroupPos).addChildView(initChildView(context, slotCount, layout));
            } else {
                
                // No group matched, so a new one is made holding this layout as its first child.
                int groupIndex = slotCount - 1;
                
                ArrayList<View> childViewList = new ArrayList<View>();

                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(groupItemSize.width, groupItemSize.height);
                imageParam.addRule(RelativeLayout.CENTER_VERTICAL);

                ImageView img = new ImageView(context);
                img.setLayoutParams(imageParam);
                // The icon carries its group index as a tag and shares the base class's group
                // click listener.
                img.setTag(groupIndex);
                img.setOnClickListener(groupClickListener);
                // The icon image loads asynchronously from a resource whose name contains the slot
                // count, such as the group resource for slot count 2.
                ResourceLoadTask task = new ResourceLoadTask(img, String.format("camera_frame_magazine_group%d", slotCount));
                task.execute();

                // The child row starts at zero width and invisible, so a new group shows only its
                // icon.
                LinearLayout.LayoutParams childViewParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                LinearLayout childView = new LinearLayout(context);
                childView.setClipChildren(false);
                childView.setGravity(Gravity.CENTER);
                childView.setOrientation(LinearLayout.HORIZONTAL);
                childView.setLayoutParams(childViewParam);
                childView.setVisibility(View.INVISIBLE);

                GroupDetailInfo groupDetailValue = new GroupDetailInfo(groupIndex, img, childView, childViewList, 0);
                groupDetailValue.addChildView(initChildView(context, slotCount, layout));

                // Inserting before the first group with a larger index keeps groups ordered by
                // slot count whatever order the layouts come in. For example, slot 2 then slot 1
                // gives [group 1], then [group 0, group 1].
                int insertPos = 0;
                while (insertPos < groupDetailList.size() && groupDetailList.get(insertPos).groupIndex < groupIndex) {
                    insertPos++;
                }
                if (insertPos < groupDetailList.size()) {
                    groupDetailList.add(insertPos, groupDetailValue);
                } else {
                    groupDetailList.add(groupDetailValue);
                }
            }
        }

        // Containers are built only after all grouping is done, because inserting a group can
        // shift the positions of groups already in the list.
        for (int i = 0; i < groupDetailList.size(); i++) {
            LinearLayout.LayoutParams groupContainerViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout groupContainerView = new RelativeLayout(context);
            groupContainerView.setGravity(Gravity.CENTER);
            groupContainerView.setLayoutParams(groupContainerViewParam);

            // The cast holds because the icon was given RelativeLayout params when its group was
            // created; its right margin sets the gap to the next group.
            RelativeLayout.LayoutParams groupViewParams = (RelativeLayout.LayoutParams) groupDetailList.get(i).groupView.getLayoutParams();
            groupViewParams.setMargins(0, 0, groupSpacingLength, 0);
            groupDetailList.get(i).groupView.setLayoutParams(groupViewParams);
            // The icon needs a fresh id so the RIGHT_OF rule below can refer to it.
            groupDetailList.get(i).groupView.setId(JBFeature.generateViewId());

            groupContainerView.addView(groupDetailList.get(i).childLayout);
            groupContainerView.addView(groupDetailList.get(i).groupView);

            // The cast holds only after addView, which converts the child row's LinearLayout
            // params into RelativeLayout params; this field keeps only the last group's params.
            childLayoutParams = (RelativeLayout.LayoutParams) groupDetailList.get(i).childLayout.getLayoutParams();
            childLayoutParams.addRule(RelativeLayout.RIGHT_OF, groupDetailList.get(i).groupView.getId());

            groupDetailList.get(i).childLayout.setLayoutParams(childLayoutParams);
            addView(groupContainerView);
        }

        // Selection state is cleared once building is done, so no group or child starts out
        // selected or expanded.
        currentGroupView = null;
        currentSelectedGroupView = null;
        currentSelectedChildView = null;
    }

    @Override
    public void groupClick(View v) {
        super.groupClick(v);
        
        // A listener must be set through setOnListItemClickListener before the first click, since
        // it is called directly.
        magazineListItemClickListener.onGroupClick(v);
    }
    
    @Override
    public void childClick(View v) {
        super.childClick(v);
        
        // The child is deselected after base handling and before the button goes to the listener.
        v.setSelected(false);
        
        magazineListItemClickListener.onChildClick((JBGLCaptureLayoutButton) v);
    }
    
    @Override
    public AnimatorSet getSelectChildAnimator(View view) {
        return null;
    }
    
    
    public void setOnListItemClickListener(OnListItemClickListener listener) {
        this.magazineListItemClickListener = listener;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // Widen by one group spacing and use it as left padding.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The mode is kept and the width grows by one group spacing. For example, a parent width
        // of 1000 with a spacing of 20 is measured as 1020, and the extra 20 becomes left padding.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth + groupSpacingLength, MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Padding is set only when it differs, which avoids resetting it on every measure pass;
        // top, right and bottom padding are forced to zero.
        if (getPaddingLeft() != groupSpacingLength) {
            setPadding(groupSpacingLength, 0, 0, 0);
        }
    }
    
}
