/*
 * Builds a horizontal bar of image buttons for the capture preview (cancel, an optional edit, and
 * share) and routes touches on the bar to an OnBottomListener. The bar's own touch listener
 * hit-tests raw touch coordinates against each child, drives the pressed look through
 * refreshTouchEvent, and on release passes the child under the finger to onClickButton.
 * onClickButton maps that child's tag to one callback. Sizing has to come first: initViewSizeValue
 * computes the icon size, the base spacings and a share of the leftover display width, and
 * initLayout turns them into per-button margins. useEditing picks the three-button or two-button
 * variant in both steps.
 */
package com.privodex.lib.gl.preview.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCImageView;
import com.privodex.lib.gl.preview.manager.JBGLCapturePreviewManager;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;

import java.util.ArrayList;

public class JBGLCapturePreviewBottomLayout extends LinearLayout {

    /** Tag */
    private final String TAG = "BottomLayout";

    /** Background color */
    private final int bottomBackgroundColor = Color.parseColor("#D2141414");

    /** bottom button */
    private JBCImageView cancelButton;
    /**
     * Stays null in the two-button variant because initLayout only creates it when useEditing
     * returns true; getEditButton then returns null.
     */
    private JBCImageView editButton;
    private JBCImageView shareButton;

    /** Current childView */
    private JBCImageView currentChildView;

    /** listener */
    private OnBottomListener bottomListener;
    /**
     * initLayout registers this on the layout and no listener on the buttons themselves, so their
     * press state and clicks are driven from this one handler.
     */
    private View.OnTouchListener bottomMenuViewTouchListener = new BottomMenuTouchListener();

    /** Icon size */
    private int bottomIconSize;
    /** Icon spacing */
    private ArrayList<Integer> bottomIconSpacing;
    /** Extra spacing left over on the screen width */
    private int totalExtraSpacing;
    /** Extra spacing per gap */
    private int splitExtraSpacing;

    /** Constructor */
    public JBGLCapturePreviewBottomLayout(Context context) {
        // initViewSizeValue has to run before initLayout, because the margins read
        // bottomIconSpacing and splitExtraSpacing, and the list stays null until the first call
        // fills it.
        super(context);

        // init
        initViewSizeValue();
        initLayout(context);
    }

    /**
     * Scans children in index order and returns the first whose visible rectangle contains the
     * point, truncated to int. It returns null when the bar has no children or the point falls
     * between buttons; the touch listener passes raw MotionEvent coordinates.
     */
    private JBCImageView getBottomMenuViewChild(float x, float y) {
        if(this.getChildCount() <= 0) return null;
        Rect childRect = new Rect();
        int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index ) {
            View child = getChildAt(index);
            child.getGlobalVisibleRect(childRect);
            if(childRect.contains((int)x, (int)y)) {
                return (JBCImageView)child;
            }
        }
        return null;
    }

    private void onClickButton(View v) {
        // Every child the hit test can return got a BottomMenuItemType tag in initLayout, so
        // getTag is non-null here; a tag matching none of the three types does nothing.
        if (v.getTag().equals(JBGLCapturePreviewManager.BottomMenuItemType.BACK)) {
            if(bottomListener != null) {
                bottomListener.onBottomCancel();
            }
        } else if (v.getTag().equals(JBGLCapturePreviewManager.BottomMenuItemType.EDIT)) {
            // Once the edit callback fires the listener is dropped, so cancel and share stop
            // reporting too until setOnBottomListener is called again.
            if(bottomListener != null) {
                bottomListener.onBottomEdit();

                // 중복 클릭을 방지하고자 listener 제거
                bottomListener = null;
            }
        } else if (v.getTag().equals(JBGLCapturePreviewManager.BottomMenuItemType.SAVE)) {
            if(bottomListener != null) {
                bottomListener.onBottomShare();
            }
        }
    }

    /**
     * Returns false when the app package name contains one specific substring. Both init methods
     * call it and must agree, since the three-button layout reads four spacing entries and the
     * two-button path stores only three.
     */
    private static boolean useEditing() {
        return !JBFeature.getAppPackageName().contains("Moldiv");
    }


    /**
     * Returns true from every branch, so the layout keeps receiving the MOVE and UP events of a
     * gesture it saw start; currentChildView holds the button currently shown as pressed, or null.
     */
    class BottomMenuTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final float x = event.getRawX();
            final float y = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    JBCImageView newChildView = getBottomMenuViewChild(x, y);
                    if(newChildView == null) {
                        return true;
                    }
                    currentChildView = newChildView;
                    currentChildView.refreshTouchEvent(JBCInteraction.Action.DOWN);
                    break;
                }

                // Sliding onto a different button moves the press: the old button gets UP and the
                // new one DOWN. Staying on the same button, leaving all buttons, or reaching a
                // button when none was pressed at DOWN changes nothing.
                case MotionEvent.ACTION_MOVE: {
                    JBCImageView newChildView = getBottomMenuViewChild(x, y);
                    if(newChildView != null) {
                        if(currentChildView != null) {
                            if(newChildView != currentChildView){
                                //move 일경우, 자기자신이 아니면..
                                currentChildView.refreshTouchEvent(JBCInteraction.Action.UP);
                            }else{
                                return true ;
                            }
                        }else{
                            return true ;
                        }
                    }else{
                        return true ;
                    }
                    currentChildView = newChildView;
                    currentChildView.refreshTouchEvent(JBCInteraction.Action.DOWN);
                    break;
                }

                // The click goes to the button under the finger at release, even if the press
                // began elsewhere. CANCEL releases the press like UP but fires no click.
                case MotionEvent. ACTION_UP:
                case MotionEvent. ACTION_CANCEL: {
                    JBCImageView newChildView = getBottomMenuViewChild(x, y);
                    if(currentChildView != null) {
                        if(currentChildView != getEditButton()){
                            currentChildView.refreshTouchEvent(JBCInteraction.Action.UP);
                        }
                        currentChildView = null;
                    }
                    // getAction is compared unmasked, so only a plain single-pointer ACTION_UP
                    // fires the click.
                    if(newChildView != null && event.getAction() == MotionEvent.ACTION_UP) {
                        onClickButton(newChildView);
                    }
                    break;
                }
            }
            return true;
        }
    }

    // - init View Size
    public void initViewSizeValue() {
        // 아이콘 사이즈
        bottomIconSize = (int)JBResource.getDimension("capture_preview_bottomlayout_icon_size");

        // 아이콘 간격 - 재공유 포함 시
        bottomIconSpacing = new ArrayList<Integer>();
        // Three-button example: display width 1080, icon size 100 and four base spacings of 60
        // give 1080 - 300 - 240 = 540, and 540 / 4 = 135 extra per gap, so icons plus margins fill
        // the width exactly. Integer division drops up to three pixels, and a negative total
        // shrinks every gap below its base spacing.
        if(useEditing()) {
            bottomIconSpacing.add((int) JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_1"));
            bottomIconSpacing.add((int) JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_2"));
            bottomIconSpacing.add((int) JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_3"));
            bottomIconSpacing.add((int) JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_3_4"));

            totalExtraSpacing = JBDevice.getDisplaySize().width - (bottomIconSize * 3) - (
                    bottomIconSpacing.get(0) + bottomIconSpacing.get(1) + bottomIconSpacing.get(2) + bottomIconSpacing.get(3));
            splitExtraSpacing = totalExtraSpacing / 4;
        } else {
            // Two-button variant: three gaps (left edge, middle, right edge), so the leftover
            // width is split by 3.
            bottomIconSpacing.add((int) JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_1"));
            bottomIconSpacing.add((int) JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_2"));
            bottomIconSpacing.add((int) JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_2_3"));

            totalExtraSpacing = JBDevice.getDisplaySize().width - (bottomIconSize * 2) - (
                    bottomIconSpacing.get(0) + bottomIconSpacing.get(1) + bottomIconSpacing.get(2));
            splitExtraSpacing = totalExtraSpacing / 3;
        }

        new StringBuilder("JBDevice.getDisplaySize().width : ").append(JBDevice.getDisplaySize().width);
        new StringBuilder("totalExtraSpacing : ").append(totalExtraSpacing);
        new StringBuilder("splitExtraSpacing : ").append(splitExtraSpacing);
    }

    // - - - - INIT
    public void initLayout(Context context) {

        // Background Color
        setBackgroundColor(bottomBackgroundColor);

        // TouchEvent
        setOnTouchListener(bottomMenuViewTouchListener);

        // cancel button (Trash)
        LinearLayout.LayoutParams cancelButtonLayoutParams = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0);
        cancelButtonLayoutParams.setMargins(bottomIconSpacing.get(0) + splitExtraSpacing, 0, 0, 0);
        cancelButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;;
        cancelButton = new JBCImageView(context);
        cancelButton.setLayoutParams(cancelButtonLayoutParams);
        cancelButton.setImageResource(JBResource.getId("drawable", "camera_preview_delete"));
        cancelButton.setTag(JBGLCapturePreviewManager.BottomMenuItemType.BACK);
        addView(cancelButton);

        // 재공유 포함 여부
        if(useEditing()) {
            // edit button
            LinearLayout.LayoutParams editButtonLayoutParams = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0);
            // Edit carries both middle gaps as its left and right margins, so share in this
            // variant needs only its right-edge margin.
            editButtonLayoutParams.setMargins(bottomIconSpacing.get(1) + splitExtraSpacing, 0, bottomIconSpacing.get(2) + splitExtraSpacing, 0);
            editButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;;
            editButton = new JBCImageView(context);
            editButton.setLayoutParams(editButtonLayoutParams);
            editButton.setImageResource(JBResource.getId("drawable", "camera_preview_edit"));
            editButton.setTag(JBGLCapturePreviewManager.BottomMenuItemType.EDIT);

            // save button (share)
            LinearLayout.LayoutParams saveButtonLayoutParams = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0);
            saveButtonLayoutParams.setMargins(0, 0, bottomIconSpacing.get(3) + splitExtraSpacing, 0);
            saveButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;;
            shareButton = new JBCImageView(context);
            shareButton.setLayoutParams(saveButtonLayoutParams);
            shareButton.setImageResource(JBResource.getId("drawable", "camera_preview_save"));
            shareButton.setTag(JBGLCapturePreviewManager.BottomMenuItemType.SAVE);

            // Children line up left to right in the default horizontal orientation, so edit is
            // added before the shared addView of share below.
            addView(editButton);
        } else {
            //share
            LinearLayout.LayoutParams saveButtonLayoutParams = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0);

            // Without edit, share takes the middle gap as its left margin and the right-edge gap
            // as its right margin.
            saveButtonLayoutParams.setMargins(bottomIconSpacing.get(1) + splitExtraSpacing, 0, bottomIconSpacing.get(2) + splitExtraSpacing, 0);
            saveButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;;
            shareButton = new JBCImageView(context);
            shareButton.setLayoutParams(saveButtonLayoutParams);
            shareButton.setImageResource(JBResource.getId("drawable", "camera_preview_save"));
            shareButton.setTag(JBGLCapturePreviewManager.BottomMenuItemType.SAVE);
        }

        addView(shareButton);
    }

    // Bottom Button Listener
    public interface OnBottomListener {

        void onBottomCancel();
        void onBottomEdit();
        void onBottomShare();
    }

    public void setOnBottomListener(OnBottomListener listener) {
        bottomListener = listener;
    }

    public JBCImageView getCancelButton() {
        return cancelButton;
    }

    public JBCImageView getEditButton() {
        return editButton;
    }

    public JBCImageView getShareButton() {
        return shareButton;
    }

    /**
     * After this, touches still refresh button states but fire no callbacks until a new listener
     * is set.
     */
    public void release() {
        if(currentChildView != null) {
            currentChildView = null;
        }

        if(bottomListener != null) {
            bottomListener = null;
        }
    }
}
