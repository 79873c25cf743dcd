/*
 * Builds StateListDrawable objects from drawable resource names or from colors. The name-based
 * builders load each drawable through JBResource and apply a per-state alpha taken from static
 * current values. They then reset those current values to the static defaults, so a value set
 * through setCurrent*Alpha affects only the next build. The order of addState calls matters,
 * because a StateListDrawable shows the first entry whose states match the view.
 */
package com.privodex.lib.others;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/*
 * StateListDrawable utilities
 */
public class JBStateList {

    private static final String TAG = "JBStateList";

////////////////////////////////////////////////////////////////////////////////
//
// Common Methods
//
////////////////////////////////////////////////////////////////////////////////

    private static StateListDrawable createStateListDrawable(Drawable drawableNormal, Drawable drawablePressed, Drawable drawableSelected) {

        // Pressed is added before selected, and the empty state set, which matches any state, is
        // added last. A pressed view therefore shows the pressed image even when it is also
        // selected.
        StateListDrawable drawable = new StateListDrawable();

        // pressed
        if (drawablePressed != null)
            drawable.addState(new int[] {android.R.attr.state_pressed}, drawablePressed);

        // selected
        if (drawableSelected != null) {
            drawable.addState(new int[] {android.R.attr.state_selected}, drawableSelected);
            // A disabled view also shows the selected drawable.
            drawable.addState(new int[] {-android.R.attr.state_enabled}, drawableSelected);
        }

        // normal
        if (drawableNormal != null)
            drawable.addState(new int[] {}, drawableNormal);

        // reset alpha
        setCurrentNormalAlpha(defaultNomalAlpha);
        // Alphas go back to the defaults after every build, whether or not the caller changed
        // them.
        setCurrentPressedAlpha(defaultPressedAlpha);
        setCurrentSelectedAlpha(defaultSelectedAlpha);

        return drawable;
    }

    private static StateListDrawable createStateListDrawable(String resourceNameNormal, String resourceNamePressed, String resourceNameSelected, boolean hasPressed) {
    	
    	// The three-name form (hasPressed false) forces full opacity, 255, for every state, since
    	// each state has its own image. The one-name form keeps the current alphas, so its single
    	// image is dimmed when pressed or selected.
    	if (!hasPressed) {
    		setCurrentNormalAlpha(255);
    		setCurrentPressedAlpha(255);
    		setCurrentSelectedAlpha(255);
    	}
    	
        Drawable drawableNormal = null;
        Drawable drawablePressed = null;
        Drawable drawableSelected = null;

        // normal
        if (resourceNameNormal != null && !resourceNameNormal.equals(""))
            drawableNormal = getDrawableWithAlpha(currentNormalAlpha, resourceNameNormal);

        // pressed
        if (resourceNamePressed != null && !resourceNamePressed.equals(""))
            drawablePressed = getDrawableWithAlpha(currentPressedAlpha, resourceNamePressed);

        // selected
        if (resourceNameSelected != null && !resourceNameSelected.equals(""))
            drawableSelected = getDrawableWithAlpha(currentSelectedAlpha, resourceNameSelected);

        return createStateListDrawable(drawableNormal, drawablePressed, drawableSelected);
    }


////////////////////////////////////////////////////////////////////////////////
//
// Variables
//
////////////////////////////////////////////////////////////////////////////////

    private static int defaultNomalAlpha = 255;
    /**
     * 255 * 0.3 is 76.5, which is truncated to 76.
     */
    private static int defaultPressedAlpha = (int)(255 * 0.3f);
    private static int defaultSelectedAlpha = (int)(255 * 0.3f);

    /**
     * Current values start at the defaults and are what the next build applies.
     */
    private static int currentNormalAlpha = defaultNomalAlpha;
    private static int currentPressedAlpha = defaultPressedAlpha;
    private static int currentSelectedAlpha = defaultSelectedAlpha;

////////////////////////////////////////////////////////////////////////////////
//
// Setter / Getter
//
////////////////////////////////////////////////////////////////////////////////

    public static int getCurrentNormalAlpha() {
        return currentNormalAlpha;
    }

    public static int getCurrentPressedAlpha() {
        return currentPressedAlpha;
    }

    public static int getCurrentSelectedAlpha() {
        return currentSelectedAlpha;
    }

    public static int getDefaultNormalAlpha() {
        return defaultNomalAlpha;
    }

    public static int getDefaultPressedAlpha() {
        return defaultPressedAlpha;
    }

    public static int getDefaultSelectedAlpha() {
        return defaultSelectedAlpha;
    }

    public static void setCurrentNormalAlpha(int alpha) {
        currentNormalAlpha = alpha;
    }

    public static void setCurrentPressedAlpha(int alpha) {
        currentPressedAlpha = alpha;
    }

    public static void setCurrentSelectedAlpha(int alpha) {
        currentSelectedAlpha = alpha;
    }

    /**
     * Changing a default also changes the current value, so the new value applies to the next
     * build and after each reset.
     */
    public static void setDefaultNormalAlpha(int alpha) {
        defaultNomalAlpha = alpha;
        currentNormalAlpha = alpha;
    }

    public static void setDefaultPressedAlpha(int alpha) {
        defaultPressedAlpha = alpha;
        currentPressedAlpha = alpha;
    }

    public static void setDefaultSelectedAlpha(int alpha) {
        defaultSelectedAlpha = alpha;
        currentSelectedAlpha = alpha;
    }

////////////////////////////////////////////////////////////////////////////////
//
// Methods for StateListDrawable 
//
////////////////////////////////////////////////////////////////////////////////

    /*
     * Create StateListDrawable
     */
    public static StateListDrawable getStateListDrawable(String resourceNameDefault) {
        // The same image is used for all three states. With the stock defaults it shows at alpha
        // 255 normally and at 76 when pressed, selected or disabled.
        return createStateListDrawable(resourceNameDefault, resourceNameDefault, resourceNameDefault, true);
    }

    public static StateListDrawable getStateListDrawable(String resourceNameNormal, String resourceNamePressed, String resourceNameSelected) {
        return createStateListDrawable(resourceNameNormal, resourceNamePressed, resourceNameSelected, false);
    }

////////////////////////////////////////////////////////////////////////////////
//
// Methods for getColorStateList
//
////////////////////////////////////////////////////////////////////////////////

    public static Drawable getColorStateList(int disabled, int defaults, int selected, int focused) {

        // -1 skips a state, so opaque white, whose int value is -1, cannot be passed as a color.
        // The focused color is used for the pressed state.
        StateListDrawable drawable = new StateListDrawable();

        if (disabled != -1)
            drawable.addState(new int[] {-android.R.attr.state_enabled}, new ColorDrawable(disabled));
        if (selected != -1)
            drawable.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(selected));
        if (focused != -1)
            drawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(focused));
        // A selected or pressed view is enabled too, so the enabled state comes after them.
        if (defaults != -1)
            drawable.addState(new int[] {android.R.attr.state_enabled}, new ColorDrawable(defaults));

        return drawable;
    }

////////////////////////////////////////////////////////////////////////////////
//
// Other Methods
//
////////////////////////////////////////////////////////////////////////////////

    /**
     * Drawable 객체에 알파 값을 설정하는 메소드
     *
     * @param alpha 설정할 알파 값
     * @param resourceName Drawable 리소스 이름
     * @return  Drawable 객체
     */
    private static Drawable getDrawableWithAlpha(int alpha, String resourceName) {

        // Null when the name is unknown; the caller then leaves that state out.
        Drawable drawable = JBResource.getDrawable(resourceName);

        if (drawable != null) {
            // mutate gives this drawable its own state, so the alpha does not spread to other
            // drawables loaded from the same resource.
            drawable.mutate().setAlpha(alpha);            
        }

        return drawable;
    }
}
