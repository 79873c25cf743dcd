package com.privodex.lib.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

/**
 * Horizontal row of group items, each owning a child layout. Subclasses supply the sizes and build
 * the items into groupDetailList.
 */
public abstract class JBHorizontalExpandableListLayout extends LinearLayout {

    // A custom View List Layout
    //
    //
    final private static String TAG = "H_ExpandableListLayout";

    public OnListItemClickListener listItemClickListener;
    public View currentGroupView;
    public View currentSelectedGroupView;
    public View currentSelectedChildView;

    // Views' OnClickListener
    public View.OnClickListener childClickListener = new ChildClickListener();
    public View.OnClickListener groupClickListener = new GroupClickListener();

    // Member variables of child list items
    protected int childSpacingLength = 0;
    protected JBSize<Integer> childItemSize;

    // Member variables of group list items
    public ArrayList<GroupDetailInfo> groupDetailList = new ArrayList<GroupDetailInfo>();
    protected int groupSpacingLength = 0;
    protected JBSize<Integer> groupItemSize;

    protected int layoutMarginH = 0;
    protected int layoutMarginW = 0;


    // ############################################################################################
    // Custom Constructor
    // ############################################################################################

    /**
     * @param context
     */
    public JBHorizontalExpandableListLayout(Context context) {
        // The init steps run from the constructor, before any subclass field initialisers.
        // Subclass fields they rely on must be assigned inside these methods.
        super(context);

        // initialize variables if needed
        initSizeValues();

        // initialize main layout
        initLayout();

        // initialize list layout
        initListLayout(context);
    }

    /**
     * Custom Construction
     *
     * @param context
     * @param initValue : describes specific option value like checkbox
     */
    public JBHorizontalExpandableListLayout(Context context, Object initValue) {
        // Option values come first because size values may depend on them. Sizes come before
        // initLayout because it reads layoutMarginW and layoutMarginH for padding.
        super(context);

        // initialize option value
        initOptionValue(initValue);

        // initialize variables if needed
        initSizeValues();

        // initialize main layout
        initLayout();

        // initialize list layout
        initListLayout(context);
    }

    // ############################################################################################
    // Custom Interface
    // ############################################################################################

    // Interface OnListItemClickListener
    public interface OnListItemClickListener {
        public void onGroupClick(View v);

        public void onChildClick(View v);

        public void onShuffleClick();

        public void onResetClick();
    }

    // Setter of OnListItemClickListener
    public void setOnListItemClickListener(OnListItemClickListener l) {
        listItemClickListener = l;
    }

    // ############################################################################################
    // Initialize methods
    // ############################################################################################

    /**
     * initialize main layout
     */
    protected void initLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // set padding, gravity, clipping, layout_params
        setPadding(layoutMarginW / 2, layoutMarginH / 2, layoutMarginW / 2, layoutMarginH / 2);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // These are FrameLayout params, so this layout expects a FrameLayout parent.
        setLayoutParams(layoutParams);
        setClipToPadding(false);
        setClipChildren(false);
    }

    // ############################################################################################
    // Initialize methods (abstract)
    // ############################################################################################

    /**
     * initialize list layout
     *
     * @param context
     */
    abstract protected void initListLayout(Context context);

    /**
     * initialize size variables
     */
    abstract protected void initSizeValues();

    /**
     * initialize option values
     *
     * @param initValue
     */
    protected void initOptionValue(Object initValue) {
    }


    // ############################################################################################
    // Implements OnClickListener
    // ############################################################################################
    class GroupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View clickedView) {
            // notify the listener
            listItemClickListener.onGroupClick(clickedView);

            // select a group view
            groupClick(clickedView);
        }

    }

    class ChildClickListener implements View.OnClickListener {

        @Override
        public void onClick(View clickedView) {
            // notify the listener
            listItemClickListener.onChildClick(clickedView);

            // select a child view
            childClick(clickedView);
        }

    }

    // ############################################################################################
    // Selection methods
    // ############################################################################################

    /**
     * select the clicked group view, toggling it if it is already the current group
     *
     * @param currentClickedGroupView
     */
    protected void groupClick(View currentClickedGroupView) {

        // if it is the first click
        if (currentGroupView == null) {
            // set a new current group
            currentGroupView = currentClickedGroupView;

            currentGroupView.setSelected(true);
        }
        // if clicked the same group view
        else if (currentGroupView == currentClickedGroupView) {
            // Clicking the current group again toggles it. It stays current even when deselected.
            currentGroupView.setSelected(!currentGroupView.isSelected());
        } else {
            // change the state of lastly selected group view
            currentGroupView.setSelected(false);

            // set a new current group
            currentGroupView = currentClickedGroupView;

            currentGroupView.setSelected(true);
        }

    }

    /**
     * select a lastly selected child view
     *
     * @param currentClickedChildView
     */
    protected void childClick(View currentClickedChildView) {

        // if another child view is clicked
        if (currentSelectedChildView != currentClickedChildView) {
            // Clicking the already selected child leaves it selected; children do not toggle.
            if (currentSelectedChildView != null) {
                // change the state of lastly selected child view
                currentSelectedChildView.setSelected(false);
            }
        }

        // set new current child view
        currentClickedChildView.setSelected(true);
        // This records the group that is current at the time of the click, which can differ from
        // the selected group after later group clicks.
        currentSelectedChildView = currentClickedChildView;

        // set new current group view
        currentSelectedGroupView = currentGroupView;

    }

    /**
     * set a selecting animation
     *
     * @param selectedChildView
     * @return AnimatorSet of the selecting animation
     */
    abstract protected AnimatorSet getSelectChildAnimator(View selectedChildView);

    // ############################################################################################
    // Getters
    // ############################################################################################

    public View getCurrentGroupView() {
        return currentGroupView;
    }

    public View getCurrentSelectedChildView() {
        return currentSelectedChildView;
    }

    public View getCurrentSelectedGroupView() {
        return currentSelectedGroupView;
    }

    public View getGroupView(int groupId) {
        // groupId is an index into groupDetailList, so an out-of-range id throws
        // IndexOutOfBoundsException.
        return groupDetailList.get(groupId).groupView;
    }

    public View getChildLayoutView(int groupId) {
        return groupDetailList.get(groupId).childLayout;
    }

    public View getChildView(int groupId, int childId) {
        return groupDetailList.get(groupId).childList.get(childId);
    }

    // ############################################################################################
    // Methods for move pattern
    // ############################################################################################

    protected int getGroupItemSingleWidth() {
        // size + spacing
        return groupItemSize.width + groupSpacingLength;
    }

    protected int getChildItemSingleWidth() {
        // size + spacing
        return childItemSize.width + childSpacingLength;
    }

    protected int getGroupLayoutWidth() {
        // left padding + right padding + (group item width + spacing length) * total group length
        return (groupItemSize.width + groupSpacingLength) * groupDetailList.size()
                + getPaddingLeft()
                + getPaddingRight();
    }

    public int getChildLayoutWidth(int groupId) {
        return groupDetailList.get(groupId).childLayoutWidth;
    }

    protected int getGroupOffsetXInGroupLayout(int groupId) {

        // size * i + spacing * i
        int groupLayoutOffSetX = groupItemSize.width * groupId + groupSpacingLength * groupId;

        // A shift is set to identical  with child's horizontal margin
        int shift = (layoutMarginW == 0) ? 0 : layoutMarginW - childSpacingLength;
        return groupLayoutOffSetX + shift;

    }

    protected int getChildOffsetXInChildLayout(int childId) {
        // size * j + spacing * j
        return childItemSize.width * childId + childSpacingLength * childId;
    }

    public int getSelectedGroupOffsetXInScrollLayout(int groupId, boolean defaultGroup) {
        // The adjustment applies only for the default group. It is zero or negative, pulling the
        // offset back to the largest scroll position.
        return (defaultGroup) ? getGroupOffsetXInGroupLayout(groupId) + distanceOffsetXCurrentToDefault(getGroupOffsetXInGroupLayout(groupId)) : getGroupOffsetXInGroupLayout(groupId);
    }

    public int getSelectedChildOffsetXInScrollLayout(int groupId, int childId) {
        // This ends half a child item and half the margin past the child's start, roughly the
        // child's centre.
        return getGroupOffsetXInGroupLayout(groupId)
                + getGroupItemSingleWidth()
                + getChildOffsetXInChildLayout(childId)
                + (getChildItemSingleWidth() / 2 + layoutMarginW / 2);
    }

    protected int distanceOffsetXCurrentToDefault(int currentOffsetX) {

        int move = 0;
        int groupLayoutWidth = getGroupLayoutWidth();

        // if the view is fully filled with views
        if (currentOffsetX > groupLayoutWidth - (int) JBDevice.getDisplaySize().width) {
            // set max offset(the rightest position)
            move = (groupLayoutWidth - (int) JBDevice.getDisplaySize().width) - currentOffsetX;
        }

        return move;
    }


    // ############################################################################################
    // Data structure for holding object of group information
    // ############################################################################################

    public class GroupDetailInfo {
        public int groupIndex;
        public View groupView;
        public LinearLayout childLayout;
        public ArrayList<View> childList = new ArrayList<View>();
        public int childLayoutWidth = 0;

        public GroupDetailInfo(int groupIndex, View groupView, LinearLayout childLayout, ArrayList<View> childList, int childLayoutWidth) {
            this.groupIndex = groupIndex;
            this.groupView = groupView;
            this.childLayout = childLayout;
            // The given list replaces the empty default, so it must be non-null. A non-empty list
            // makes addChildView number new tags from its current size.
            this.childList = childList;
            this.childLayoutWidth = childLayoutWidth;
        }

        // this method will automatically set child index starting as 0 for initialization
        public void addChildView(View childView) {
            // The tag is the child's index as an Integer, so children must be added in display
            // order.
            childView.setTag(childList.size());
            childLayout.addView(childView);
            childList.add(childView);

            // Update group's total child layout width
            LinearLayout.LayoutParams childViewLayoutParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
            childLayoutWidth += (childViewLayoutParams.width
                    + childViewLayoutParams.leftMargin
                    + childViewLayoutParams.rightMargin);
        }
    }

    // ############################################################################################
    // AsyncTask for loading resource images
    // ############################################################################################

    // AsyncTask for reading resource images
    public class ResourceLoadTask extends AsyncTask<Void, Void, Drawable> {
        private ImageView imageView;
        private String imageName;

        public ResourceLoadTask(ImageView imageView, String resName) {
            this.imageView = imageView;
            this.imageName = resName;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            // A task cancelled before it starts skips the resource lookup entirely.
            if (isCancelled()) return null;

            return JBResource.getDrawable(imageName);
        }

        // Executed on the UI thread.
        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                // A cancelled task does not touch the view, even when loading succeeded.
                if (isCancelled()) return;
                imageView.setImageDrawable(result);
            }
        }
    }

}
