/*
 * Sets an ImageView's alpha from its selected and pressed states. Every state change and every
 * alpha setter calls setStateAlpha. setStateAlpha picks the alpha for the current state and
 * multiplies it by disabledAlphaRatio, so the ratio dims every state alike.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.widget.ImageView;

public class JBStateImageView extends ImageView {

    public final float DEFAULT_ALPHA_100 = 1.0f;
    public final float DEFAULT_ALPHA_50 = 0.5f;

    /**
     * Multiplier applied on top of every state alpha; 1.0 leaves the state alpha unchanged.
     */
    protected float disabledAlphaRatio = DEFAULT_ALPHA_100;

    protected float normalAlpha = DEFAULT_ALPHA_100;
    protected float pressedAlpha = DEFAULT_ALPHA_50;
    protected float selectedAlpha = DEFAULT_ALPHA_50;
    /**
     * When false, the selected state shows normalAlpha instead of selectedAlpha; the pressed state
     * is not affected.
     */
    protected boolean useAlphaValue = true;

    public JBStateImageView(Context context) {
        super(context);
        // Applies the normal alpha at once, since setSelected goes through setStateAlpha.
        this.setSelected( false );
        this.setAlpha( this.normalAlpha );
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Getter
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public float getStateNormalAlpha() {
        return this.normalAlpha;
    }

    public float getStatePressedAlpha() {
        return this.pressedAlpha;
    }

    public float getStateSelectedAlpha() {
        return this.selectedAlpha;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Setter
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        this.setStateAlpha();
    }

    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.setStateAlpha();
    }

    public void setUseAlphaValue(boolean useAlphaValue) {
        this.useAlphaValue = useAlphaValue;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Updater
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected void setStateAlpha() {
        float alpha = 1.0f;

        // Selected wins over pressed. Example with the defaults: selected gives 0.5, and after
        // setStateDisabledAlpha(0.5) the view gets 0.5 * 0.5 = 0.25.
        if ( this.isSelected() || this.isPressed() ) {
            if ( this.isSelected() ) {
                if ( this.useAlphaValue )
                    alpha = this.selectedAlpha;
                else
                    alpha = this.normalAlpha;
            } else {
                alpha = this.pressedAlpha;
            }
        } else {
            alpha = this.normalAlpha;
        }

        this.setAlpha( alpha * this.disabledAlphaRatio );
    }

    public void resetAlphaValues() {
        // Only stores the defaults. The alpha on screen changes at the next state change or alpha
        // setter call.
        this.normalAlpha = this.DEFAULT_ALPHA_100;
        this.selectedAlpha = this.DEFAULT_ALPHA_50;
        this.pressedAlpha = this.DEFAULT_ALPHA_50;
    }

    public void reverseAlphaState() {
        // Swaps the normal and selected values so the view is dimmed unless selected. Like
        // resetAlphaValues, it does not reapply alpha.
        this.normalAlpha = this.DEFAULT_ALPHA_50;
        this.selectedAlpha = this.DEFAULT_ALPHA_100;
        this.pressedAlpha = this.DEFAULT_ALPHA_50;
    }

    public void setStateDisabledAlpha( float ratio ) {
        this.disabledAlphaRatio = ratio;
        this.setStateAlpha();
    }

    public void setStateNormalAlpha( float ratio ) {
        this.normalAlpha = ratio;
        this.setStateAlpha();
    }

    public void setStatePressedAlpha( float ratio ) {
        this.pressedAlpha = ratio;
        this.setStateAlpha();
    }

    public void setStateSelectedAlpha( float ratio ) {
        this.selectedAlpha = ratio;
        this.setStateAlpha();
    }
}
