/*
 * Shows a vertical menu of photo-slot actions, with an arrow bitmap pointing toward the touched
 * area, and reports the chosen action to a handler. setMenuType picks the buttons and builds the
 * MenuButton views, the row heights and the arrow priority list. setShowRect then places the menu
 * inside touchRect, so it must run after setMenuType. onTouchEvent hit-tests each touch against
 * the buttons and highlights the one under the finger. On release it calls onButtonUp or cancelled
 * and fades the menu out. The static isPopupMenuShowing and currentPopupMenu fields are set by
 * showAnimate and cleared when the fade-out ends.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.engine.JBImage;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.JBMath;
import com.privodex.Util.ViewAssist;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import velderex.photomixer.photoeditor.collagemaker.R;

public class PopupMenu extends RelativeLayout
{
    /**
     * Receives the outcome of a menu touch: onButtonUp with the tapped tag and the slotNumber set
     * by setSlotNumber, or cancelled when the touch ends off the buttons or hide is called.
     */
    public interface PopupMenuActionHandler
    {
        void onButtonUp(ButtonTag bt, int slotNumber);
        void cancelled();
    }

    /**
     * NONE marks no button under the finger; the other tags map through buttonTagToInt to 1..7,
     * which selects their icon bitmaps and menu titles.
     */
    public enum ButtonTag
    {
        NONE,
        LOAD_PHOTO,
        CAMERA,
        FILTER,
        ROTATE,
        SWITCH,
        REMOVE,
        PUSH
    }

    /**
     * Static state shared by all instances: true from showAnimate until the fade-out started by
     * hideAnimate finishes.
     */
    public static boolean isPopupMenuShowing = false;
    /**
     * The menu most recently passed to showAnimate; cleared at the same point as
     * isPopupMenuShowing.
     */
    public static PopupMenu currentPopupMenu = null;
    /**
     * Arrow drawn beside an untouched button; arrowOn is used when the arrow's own button is
     * highlighted.
     */
    public static Bitmap arrowOff = BitmapResourceManager.loadBitmap(R.drawable.main_pop_arrow_off);
    public static Bitmap arrowOn = BitmapResourceManager.loadBitmap(R.drawable.main_pop_arrow_on);
    /**
     * Both arrow bitmaps are placed using the size of arrowOff alone.
     */
    public static int arrowWidth = arrowOff.getWidth();
    public static int arrowHeight = arrowOff.getHeight();

    /**
     * Index into the arrow positions described below, chosen by setShowRect; -1 means no arrow,
     * and dispatchDraw then draws none.
     */
    public int arrowPosition = 0;

    // number of arrow positions = buttonList.length * 2 + 2
    // 0: top, 1 .. buttonList.length: right edge beside each button from the first, buttonList.length + 1: bottom
    // buttonList.length + 2 .. buttonList.length * 2 + 1: left edge beside each button from the last

    public MenuButton button;
    /**
     * Filled by setMenuType with three background heights: index 0 for the first row, 1 for middle
     * rows and 2 for the last.
     */
    public ArrayList<Integer> buttonHeights = null;
    /**
     * Tags in menu order from top to bottom; its length n fixes the 2n+2 arrow positions.
     */
    public ButtonTag buttonList[] = null;
    /**
     * Title text size in pixels, taken from the language-dependent offset in the constructor.
     */
    int buttonTitleSize = 0;
    public HashMap<ButtonTag,MenuButton> buttons = null;
    public PopupMenuActionHandler delegate = null;
    int iconLeftMargin = 0;
    public LinearLayout menuContainer = null;
    public Rect menuRect = null;
    public int menuWidth = 0;
    /**
     * Index in buttonList of the button under the finger during the current touch, or -1;
     * dispatchDraw compares it with the arrow's button.
     */
    int onButtonNum = -1;
    /**
     * Order in which setShowRect tries arrow positions; built by setMenuType.
     */
    public int[] priority = null;
    /**
     * Once set by setMenuType, this greys the camera icon, and camera taps then neither highlight,
     * fire nor close the menu.
     */
    public boolean shouldDisableCamera = false;
    boolean shouldHideMenu = true; // should hide menu after logic is processed
    public int slotNumber = -1;
    int textLeftMargin = 0;
    int textTopMargin = 0;
    public boolean touchEnabled = true;
    /**
     * True when the current gesture began on no button; such a gesture ends with cancelled, if a
     * delegate is set, and a fade-out, wherever it is released.
     */
    boolean touchStartedOutside = false;

    public PopupMenu(Context context)
    {
        super(context);

        // Margins and title size are fixed per language code in Common.language; English gets
        // larger title text (18 dip) than Korean and the rest (16 dip).
        float menuOffsetDip = 0f;
        if ( Common.language.equalsIgnoreCase("en") )
        {
            iconLeftMargin = (int)Util.changeDipToPixels( context, 19 );
            textLeftMargin = (int)Util.changeDipToPixels( context, 58 );
            textTopMargin = (int)Util.changeDipToPixels( context, 7 );
            menuOffsetDip = (int)Util.changeDipToPixels( context, 18 );
        }
        else if ( Common.language.equalsIgnoreCase("ko") )
        {
            iconLeftMargin = (int)Util.changeDipToPixels( context, 21 );
            textLeftMargin = (int)Util.changeDipToPixels( context, 60 );
            textTopMargin = (int)Util.changeDipToPixels( context, 6 );
            menuOffsetDip = (int)Util.changeDipToPixels( context, 16 );
        }
        else // other languages
        {
            iconLeftMargin = (int)Util.changeDipToPixels( context, 20 );
            textLeftMargin = (int)Util.changeDipToPixels( context, 59 );
            textTopMargin = (int)Util.changeDipToPixels( context, 6 );
            menuOffsetDip = (int)Util.changeDipToPixels( context, 16 );
        }

        // menuOffsetDip already holds whole pixels, so this cast only narrows the float.
        buttonTitleSize = (int)menuOffsetDip;

        // The popup fills its parent, so onTouchEvent also receives taps outside the menu rows,
        // which is how outside taps cancel it.
        setLayoutParams( new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );

        // set buttons
        buttons = new HashMap<ButtonTag,MenuButton>();
        buttonHeights = new ArrayList<Integer>();
    }

    /**
     * Returns the arrow tip relative to the menu's top-left corner for position p, with n =
     * buttonList.length. Top and bottom sit at half the width, positions 1..n at the right edge
     * and the rest at x = 0. Left positions are mirrored to their right-edge partner with 2n+2-p,
     * so their y matches. Example with n = 3, heights 60/50/50 and p = 2: x = menuWidth, y =
     * getButtonHeight(1) + 50/2 = 85. p = 6 mirrors to 2 and gives the same y with x = 0.
     */
    private PointF getArrowPosition(int pointerPosition)
    {
        float x = 0f;
        float y = 0f;

        if ( pointerPosition == 0 || pointerPosition == buttonList.length + 1 )
        {
            x = menuWidth / 2f;
        }
        else if ( pointerPosition < buttonList.length + 1 ) // right edge
        {
            x = menuWidth;
        }
        // left edge positions keep x = 0

        // left edge positions mirror the right edge ones
        if ( pointerPosition > buttonList.length + 1 )
        {
            pointerPosition = buttonList.length + 1 - (pointerPosition - (buttonList.length + 1));
        }

        if ( pointerPosition == buttonList.length + 1 )
        {
            y = getButtonHeight( buttonList.length );
        }
        else if ( pointerPosition != 0 ) // counts button halves
        {
            // The half row added is buttonHeights[1], or buttonHeights[2] beside the last button,
            // so the arrow points at the middle of that row.
            y = getButtonHeight( pointerPosition - 1 ) + ((pointerPosition != buttonList.length) ? buttonHeights.get( 1 ) / 2f : buttonHeights.get( 2 ) / 2f);
        }

        return new PointF( x, y );
    }

    /**
     * Maps tags to 1..7 in declaration order and NONE to 0. setMenuType uses the number in the
     * icon resource name and as a 1-based index into the title string array, so that array must
     * follow this order.
     */
    public static final int buttonTagToInt( ButtonTag bt )
    {
        switch (bt)
        {
            case LOAD_PHOTO:
                return 1;
            case CAMERA:
                return 2;
            case FILTER:
                return 3;
            case ROTATE:
                return 4;
            case SWITCH:
                return 5;
            case REMOVE:
                return 6;
            case PUSH:
                return 7;
        }
        return 0;
    }

    /**
     * Sums the heights of the first lastButtonIdx rows: buttonHeights[0] for row 0 and
     * buttonHeights[1] for each later row below buttonList.length. With heights 60/50/50,
     * getButtonHeight(3) = 60 + 50 + 50 = 160, and getButtonHeight(0) is 0.
     */
    private final int getButtonHeight(int lastButtonIdx)
    {
        int height = 0;

        for ( int i = 0; i < lastButtonIdx; ++i )
        {
            height += (i == 0) ? buttonHeights.get( 0 ) : (i != buttonList.length) ? buttonHeights.get( 1 ) : buttonHeights.get( 2 );
        }

        return height;
    }

    /**
     * Draws the arrow on top, after the child rows have been drawn.
     */
    @Override
    protected void dispatchDraw( Canvas c )
    {
        super.dispatchDraw(c);

        if ( arrowPosition == -1 ) return;

        // Index of the button the arrow sits beside: 0 for the top, p-1 on the right, 2n+1-p on
        // the left and n-1 for the bottom. With n = 3, left position 5 gives 2, the last button,
        // matching the left side's bottom-up order.
        int lastBtnNum = (arrowPosition == 0) ? 0 : (arrowPosition < buttonList.length + 1) ? (arrowPosition - 1) : (arrowPosition > buttonList.length + 1) ? buttonList.length - (arrowPosition - buttonList.length) + 1 : arrowPosition - 2;

        // The arrow lights up only while its own button is under the finger.
        boolean onFrame = (lastBtnNum == onButtonNum) ? true : false;
        // Top keeps the bitmap unrotated; right, bottom and left turn it by 90, 180 and 270
        // degrees about its own center.
        float arrowAngle = (arrowPosition == 0) ? 0f : (arrowPosition < buttonList.length + 1) ? 90f : (arrowPosition > buttonList.length + 1) ? 270f : 180f;
        PointF arrowPos = getArrowPosition( arrowPosition );

        if ( arrowPosition == 0 || (arrowPosition < buttonList.length + 1) || arrowPosition > buttonList.length + 1 )
        {
            arrowPos.x += menuContainer.getX();
            arrowPos.y += menuContainer.getY();
        }
        else
        {
            arrowPos.x += menuContainer.getX();
            // Only the bottom arrow is moved down by half its height less one pixel, so it hangs
            // below the last row instead of being centered on the edge.
            arrowPos.y += menuContainer.getY() + arrowHeight / 2f - 1f;
        }

        Bitmap arrow = null;

        if ( onFrame )
        {
            arrow = arrowOn;
        }
        else
        {
            arrow = arrowOff;
        }

        // save and restore keep the rotation from affecting later drawing on this canvas.
        c.save();

        c.rotate( arrowAngle, arrowPos.x, arrowPos.y );
        c.drawBitmap( arrow, arrowPos.x - arrowWidth / 2f, arrowPos.y - arrowHeight / 2f, new Paint(Paint.FILTER_BITMAP_FLAG) );

        c.restore();
    }

    /**
     * Runs when the fade-out ends: it detaches the menu and clears the static showing state, so
     * isPopupMenuShowing stays true during the 100 ms fade.
     */
    class HideAnimationListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation)
        {
            setVisibility( View.GONE );

            // remove from its parent
            ViewGroup vg = (ViewGroup)getParent();

            if ( vg != null )
            {
                vg.removeView( PopupMenu.this );
            }

            isPopupMenuShowing = false;
            currentPopupMenu = null;
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }

        @Override
        public void onAnimationStart(Animation animation) { }
    }

    /**
     * Dismisses the menu outside a touch: the delegate hears cancelled first, then the menu fades
     * and removes itself.
     */
    public void hide()
    {
        if ( delegate != null )
        {
            delegate.cancelled();
        }

        hideAnimate();
    }

    /**
     * Fades out over 100 ms without notifying the delegate; removal happens in
     * HideAnimationListener.
     */
    public void hideAnimate()
    {
        AlphaAnimation mFadeOut = new AlphaAnimation(1.0f, 0.0f);
        mFadeOut.setDuration( 100 );
        mFadeOut.setAnimationListener( new HideAnimationListener() );

        startAnimation( mFadeOut );
    }

    /**
     * Handles every touch on the popup. Each event first hit-tests the raw screen point against
     * each button's on-screen rect. The action then decides the outcome, and finally each button's
     * highlight is reset to match.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // With touch disabled the event is not consumed, so the parent may handle it.
        if ( touchEnabled == false )
        {
            return false;
        }

        ButtonTag onButton = ButtonTag.NONE;
        onButtonNum = -1;
        // Raw coordinates are compared with on-screen button locations, so the hit test works
        // wherever the menu sits in its parent.
        Point touchPos = new Point((int)event.getRawX(), (int)event.getRawY());

        int i = 0;

        for ( ButtonTag bt : buttonList )
        {
            MenuButton b = buttons.get( bt );

            Point buttonPos = ViewAssist.getViewLocationOnScreen( b );
            Rect buttonRect = new Rect( buttonPos.x, buttonPos.y, buttonPos.x + b.getWidth(), buttonPos.y + b.getHeight() );

            if ( buttonRect.contains(touchPos.x, touchPos.y) )
            {
                shouldHideMenu = false; // activating button was tapped, do not hide menu
                onButton = bt;
                onButtonNum = i;
                break;
            }

            ++i;
        }

        switch ( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
            {
                // A new gesture starts with hiding enabled; this overrides the false that the hit
                // loop above may have just set for this event.
                shouldHideMenu = true;

                if ( onButton != ButtonTag.NONE )
                {
                    touchStartedOutside = false;
                }
                else
                {
                    touchStartedOutside = true;
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            {
                if ( touchStartedOutside == false )
                {
                    // A release on the disabled camera skips this block and leaves shouldHideMenu
                    // false from the hit test, so the menu stays open. Example: DOWN and UP both
                    // on the greyed camera row fire nothing and keep the menu.
                    if ( onButton != ButtonTag.CAMERA || shouldDisableCamera == false )
                    {
                        if ( onButton != ButtonTag.NONE )
                        {
                            if ( delegate != null )
                            {
                                try
                                {
                                    delegate.onButtonUp( onButton, slotNumber );
                                    // After a successful onButtonUp the delegate is cleared, so
                                    // later cancelled calls, including from hide, find it null and
                                    // this menu reports at most one action.
                                    delegate = null;
                                }
                                catch ( Exception e )
                                {
                                }
                            }
                        }
                        else
                        {
                            // A touch released off the buttons after starting on one is treated as
                            // a cancel.
                            if ( delegate != null )
                            {
                                delegate.cancelled();
                            }
                        }

                        shouldHideMenu = true;
                    }
                }

                onButton = ButtonTag.NONE;
                onButtonNum = -1;

                // Gestures that began outside the buttons cancel even if released on a button,
                // because they never reach the onButtonUp branch.
                if ( touchStartedOutside == true && delegate != null )
                {
                    delegate.cancelled();
                }

                if ( shouldHideMenu || touchStartedOutside == true )
                {
                    hideAnimate();
                }

                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // A gesture that began outside never highlights a button it slides over.
                if ( touchStartedOutside == true )
                {
                    onButton = ButtonTag.NONE;
                    onButtonNum = -1;
                }
                break;
            }
        }

        // Only the tag under the finger is switched on, and a disabled camera stays off; all other
        // buttons are reset to off.
        for ( ButtonTag bt : buttonList )
        {
            button = buttons.get( bt );

            if ( bt != onButton )
            {
                button.setOn( false );
            }
            else // on button
            {
                // if camera and shouldn't enable, skip
                if ( onButton != ButtonTag.CAMERA || shouldDisableCamera == false )
                {
                    button.setOn( true );
                }
            }
        }

        invalidate();

        // Consuming every event, including ACTION_DOWN, lets this view receive the MOVE and UP
        // events of the same gesture.
        return true;
    }

    public void setDelegate(PopupMenuActionHandler delegateHandler)
    {
        delegate = delegateHandler;
    }

    /**
     * Same as the five-argument form with touchLocked false.
     */
    public void setMenuType(Context context, Layout.LayoutType type, int imgCount, boolean isEmptySlot)
    {
        setMenuType( context, type, imgCount, isEmptySlot, false );
    }

    /**
     * Rebuilds the menu for a layout type. Polygon-like types show only LOAD_PHOTO and CAMERA for
     * an empty slot; otherwise SWITCH appears only when imgCount is not 1. Stitch and Collage
     * ignore isEmptySlot and use touchLocked instead; locked with 9 or more images, they disable
     * the camera. The method then recreates menuContainer with one MenuButton per tag and fills
     * the arrow priority list.
     */
    public void setMenuType(Context context, Layout.LayoutType type, int imgCount, boolean isEmptySlot, boolean touchLocked)
    {
        // load menu button
        switch (type)
        {
            case Polygon:
            case Shape:
            case Curve:
            case Circle:
            case Stack:
            case Magazine:
            {
                if ( isEmptySlot )
                {
                    buttonList = (new ButtonTag[]{ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA});
                }
                else
                {
                    if ( imgCount != 1 )
                    {
                        buttonList = (new ButtonTag[]{ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA, ButtonTag.FILTER, ButtonTag.ROTATE, ButtonTag.SWITCH, ButtonTag.REMOVE});
                    }
                    else
                    {
                        buttonList = (new ButtonTag[]{ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA, ButtonTag.FILTER, ButtonTag.ROTATE, ButtonTag.REMOVE});
                    }
                }
                break;
            }
            case Stitch:
            {
                if ( touchLocked == false )
                {
                    if ( imgCount != 1 )
                    {
                        buttonList = (new ButtonTag[]{ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA, ButtonTag.FILTER, ButtonTag.ROTATE, ButtonTag.SWITCH, ButtonTag.REMOVE});
                    }
                    else
                    {
                        buttonList = (new ButtonTag[]{ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA, ButtonTag.FILTER, ButtonTag.ROTATE, ButtonTag.REMOVE});
                    }
                }
                else
                {
                    buttonList = (new ButtonTag[]{ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA});

                    if ( imgCount >= 9 )
                    {
                        shouldDisableCamera = true;
                    }
                }
                break;
            }
            case Collage:
            {
                if ( touchLocked == false )
                {
                    buttonList = (new ButtonTag[]{ButtonTag.FILTER, ButtonTag.ROTATE, ButtonTag.PUSH, ButtonTag.REMOVE});
                }
                else
                {
                    buttonList = (new ButtonTag[]{ButtonTag.LOAD_PHOTO, ButtonTag.CAMERA});

                    if ( imgCount >= 9 )
                    {
                        shouldDisableCamera = true;
                    }
                }
                break;
            }
        }

        // A previous container is removed first, so repeated calls leave one menu in the view.
        if ( menuContainer != null)
        {
            removeView( menuContainer );

            menuContainer = null;
        }

        menuContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams menuContainerParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        menuContainer.setOrientation( LinearLayout.VERTICAL );
        menuContainer.setLayoutParams( menuContainerParams );

        // Backgrounds for the first, middle and last rows, in that index order; bgIdx below picks
        // from these arrays.
        Bitmap[] topButtonBG = {
                JBImage.resizeByRatio( BitmapResourceManager.loadBitmap(R.drawable.add), 1f ),
                JBImage.resizeByRatio( BitmapResourceManager.loadBitmap(R.drawable.add), 1f ),
                JBImage.resizeByRatio( BitmapResourceManager.loadBitmap(R.drawable.add), 1f )
        };
        Bitmap[] topButtonBG_on = {
                JBImage.resizeByRatio( BitmapResourceManager.loadBitmap(R.drawable.add), 1f ),
                JBImage.resizeByRatio( BitmapResourceManager.loadBitmap(R.drawable.add), 1f ),
                JBImage.resizeByRatio( BitmapResourceManager.loadBitmap(R.drawable.add), 1f )
        };

        // Menu width and row heights come from the background bitmaps, not from the laid-out
        // views, so placement can be computed before layout.
        menuWidth = topButtonBG[0].getWidth();
        buttonHeights.add( topButtonBG[0].getHeight() );
        buttonHeights.add( topButtonBG[1].getHeight() );
        buttonHeights.add( topButtonBG[2].getHeight() );

        // Old buttons are dropped, so buttons holds only the current buttonList tags.
        buttons.clear();
        String[] ibNames = context.getResources().getStringArray(R.array.popup_menu_string);

        for ( int i = 0; i < buttonList.length; ++i )
        {
            MenuButton b = new MenuButton(context);
            int btNum = buttonTagToInt( buttonList[i] );

            if ( (buttonList[i] == ButtonTag.CAMERA) && shouldDisableCamera )
            {
                b.setEnabled( false );
                // A disabled camera gets the _inactive variant of its numbered icon, e.g.
                // main_pop_i2_inactive for CAMERA (2).
                b.setIcon( JBImage.resizeByRatio( BitmapResourceManager.loadBitmap(String.format( Locale.US, "main_pop_i%d_inactive", btNum )), 1f ) );
            }
            else // default button
            {
                b.setIcon( JBImage.resizeByRatio( BitmapResourceManager.loadBitmap(String.format( Locale.US, "main_pop_i%d", btNum )), 1f ) );
            }

            // The first row takes 0, the last row 2 and the others 1; a single-button list takes
            // 0.
            int bgIdx = (i == 0) ? 0 : (i == buttonList.length - 1) ? 2 : 1;

            b.setBG( topButtonBG[bgIdx], topButtonBG_on[bgIdx] );
            // Titles are indexed by btNum - 1, so FILTER (3) reads the third string.
            b.setText( ibNames[btNum - 1] );
            b.setOn( false );

            // The first and last flags shift their content by 4 px in MenuButton.onDraw; a single
            // button is flagged only as first.
            if ( i == 0 )
            {
                b.setFirstOfMenu( true );
            }
            else if ( i == buttonList.length - 1 )
            {
                b.setLastOfMenu( true );
            }

            buttons.put( buttonList[i], b );
            menuContainer.addView( b );
        }

        addView( menuContainer );

        // set arrow priority
        priority = new int[buttonList.length * 2 + 2];
        priority[0] = buttonList.length + 1;
        priority[1] = 0;

        int idx = 2;
        int next = 1;

        while ( idx < priority.length )
        {
            if ( next == buttonList.length + 1 )
            {
                ++next;
            }

            priority[idx] = next;

            ++idx;
            ++next;
        }
    }

    /**
     * Places the menu inside touchRect so its arrow points toward placeRect, using buttonList,
     * priority and menuWidth from setMenuType. It starts from a point between the two rects and
     * tries each arrow position in priority order. It then steps that point toward touchRect's
     * center for up to ten rounds; if nothing fits, the menu is centered on touchRect without an
     * arrow.
     */
    public void setShowRect(Rect placeRect, Rect touchRect)
    {
        PointF roiClose = null;
        PointF placeCenter = new PointF( placeRect.centerX(), placeRect.centerY() );
        // Centers are taken first because Rect.intersect overwrites placeRect with the overlap
        // when the rects meet.
        PointF touchCenter = new PointF( touchRect.centerX(), touchRect.centerY() );

        // check if two rects (slot strip rect and touch rect) intersects
        if ( placeRect.intersect( touchRect ) == false )
        {
            // Tries ratios 0.2 to 0.9 in getPointOnLine from placeCenter to touchCenter and keeps
            // the first point inside touchRect; if none is inside, the 0.9 point remains.
            for ( int i = 2; i < 10; ++i )
            {
                float r = i * 0.1f;

                roiClose = JBMath.getPointOnLine( placeCenter, touchCenter, r);

                if ( touchRect.contains( (int)roiClose.x, (int)roiClose.y ) )
                {
                    break;
                }
            }
        }
        else
        {
            // When the rects overlap, the start point comes from paths built on both rects instead
            // of from the line walk.
            SVGSmartPath sp1 = new SVGSmartPath( new RectF(placeRect));
            SVGSmartPath sp2 = new SVGSmartPath( new RectF(touchRect));

            roiClose = sp1.a( sp2, SVGSmartPath.a.a, SVGSmartPath.c.b, SVGSmartPath.c.b).c();
        }

        // set menu pos & arrow pos according to priority arrow positions
        int numArrowPos = buttonList.length * 2 + 2;

        int loopCount = 10;

        // set when no position fits, the menu is then centered on the touch rect
        boolean useTouchCenter = false;

        // Each round tries all positions at the current point; on failure the point moves by ratio
        // 0.1 toward touchCenter.
        for ( int j = 0; j < loopCount; ++j )
        {
            for ( int i = 0; i < numArrowPos; ++i )
            {
                PointF arrowPos = getArrowPosition( priority[i] );

                // The menu's top-left is placed so the arrow tip from getArrowPosition lands on
                // roiClose; its size is menuWidth by the total row height.
                menuRect = new Rect( (int)(roiClose.x - arrowPos.x), (int)(roiClose.y - arrowPos.y), (int)(roiClose.x - arrowPos.x) + menuWidth, (int)(roiClose.y - arrowPos.y) + getButtonHeight( buttonList.length ) );

                if ( touchRect.contains( menuRect ) )
                {
                    arrowPosition = priority[i];
                    break;
                }
            }

            // The test is repeated here because the inner break only leaves the position loop.
            if ( touchRect.contains( menuRect ) )
            {
                break;
            }

            roiClose = JBMath.getPointOnLine( roiClose, touchCenter, 0.1f );

            // On the last round roiClose moves to touchCenter but is not tested again, and the
            // flag selects the centered fallback. A fit found in that round breaks out before this
            // check.
            if ( j == loopCount-1 )
            {
                useTouchCenter = true;
                roiClose = touchCenter;
            }
        }

        if ( useTouchCenter )
        {
            // The fallback centers the last tried rect, whose size is the same for every position,
            // on touchCenter and hides the arrow with -1.
            menuContainer.setX( touchCenter.x - menuRect.width() / 2f );
            menuContainer.setY( touchCenter.y - menuRect.height() / 2f );

            arrowPosition = -1;
        }
        else
        {
            menuContainer.setX( menuRect.left );
            menuContainer.setY( menuRect.top );
        }
    }

    public void setSlotNumber(int num)
    {
        slotNumber = num;
    }

    public void setTouchEnabled(boolean enabled)
    {
        touchEnabled = enabled;
    }

    /**
     * Marks this menu as the shown one and fades it in over 100 ms.
     */
    public void showAnimate()
    {
        isPopupMenuShowing = true;

        currentPopupMenu = this;

        AlphaAnimation mFadeIn = new AlphaAnimation(0.0f, 1.0f);
        mFadeIn.setDuration( 100 );

        startAnimation( mFadeIn );
    }

    /**
     * One menu row: the ImageView shows the on or off background, set through setOn, and onDraw
     * paints the icon and title over it using the enclosing PopupMenu's margins and title size.
     */
    public class MenuButton extends ImageView
    {
        private Bitmap bgOff = null;
        private Bitmap bgOn = null;
        private Bitmap icon = null;
        private boolean isEnabled = true;
        private boolean isFirstOfMenu = false;
        private boolean isLastOfMenu = false;
        private boolean isOn = false;
        private boolean isSetScaleTextSize = false;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private String text = null;
        Paint textPaint = new Paint( Paint.ANTI_ALIAS_FLAG );

        public MenuButton(Context context)
        {
            super(context);

            int textColor = Color.rgb( 75, 82, 82 );
            textPaint.setColor( textColor );
            textPaint.setTextSize( buttonTitleSize );
            textPaint.setFakeBoldText( true );
        }

        @Override
        protected void onDraw(Canvas c)
        {
            super.onDraw(c);

            // First and last rows shift their icon and title 4 px down or up respectively.
            int offset = 0;
            if (isFirstOfMenu) offset = 4;
            else if (isLastOfMenu) offset = -4;

            // Disabled rows switch the title paint to grey.
            if ( isEnabled == false )
            {
                textPaint.setColor( Color.rgb(176, 176, 176) );
            }

            // Title space is the canvas width minus iconLeftMargin and textLeftMargin. A wider
            // title is scaled once by the ratio: with 100 px of space, a 125 px title at size 16
            // becomes size 12.8. isSetScaleTextSize stops rescaling on later draws.
            float textWidth = c.getWidth() - (iconLeftMargin + textLeftMargin);
            if ( isSetScaleTextSize == false && textWidth < textPaint.measureText(text) )
            {
                isSetScaleTextSize = true;
                textPaint.setTextSize(textPaint.getTextSize() * (textWidth / textPaint.measureText(text)));
            }

            c.drawBitmap( icon, iconLeftMargin, (getHeight() / 2f) - (icon.getHeight() / 2f) + offset, paint );
            // The title baseline sits textTopMargin below the row's vertical middle.
            c.drawText( text, textLeftMargin, getHeight()/2f + textTopMargin + offset, textPaint );
        }

        public void setBG(Bitmap img, Bitmap onImg)
        {
            bgOff = img;
            bgOn = onImg;
        }

        /**
         * Stores the flag without calling the View method; touch handling for the disabled camera
         * is done by PopupMenu through shouldDisableCamera.
         */
        @Override
        public void setEnabled(boolean enabled)
        {
            isEnabled = enabled;
        }

        public void setFirstOfMenu(boolean first)
        {
            isFirstOfMenu = first;
        }

        public void setIcon(Bitmap img)
        {
            icon = img;
        }

        public void setLastOfMenu(boolean last)
        {
            isLastOfMenu = last;
        }

        /**
         * Swaps the ImageView bitmap between the backgrounds given to setBG, which setMenuType
         * calls before this.
         */
        public void setOn(boolean on)
        {
            isOn = on;
            setImageBitmap(isOn ? bgOn : bgOff);
        }

        public void setText(String text)
        {
            this.text = text;
        }
    }
}
