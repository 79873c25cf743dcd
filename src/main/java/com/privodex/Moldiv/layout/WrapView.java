/*
 * Forwards touch-down and touch-up events to an optional delegate and consumes every touch, so
 * none reach the views beneath it. Move and other actions are swallowed without a callback.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class WrapView extends RelativeLayout
{
    public interface WrapViewEventDelegate
    {
        void onWrapViewTouchDown( MotionEvent event );
        void onWrapViewTouchUp( MotionEvent event );
    }

    private WrapViewEventDelegate eventDelegate = null;

    public WrapView(Context context)
    {
        super(context);
    }

    /**
     * Consuming ACTION_DOWN is what makes the matching ACTION_UP arrive here; with no delegate
     * set, the touch is still consumed.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        if ( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            if ( eventDelegate != null )
            {
                eventDelegate.onWrapViewTouchDown( event );
            }
        }
        else if ( event.getAction() == MotionEvent.ACTION_UP )
        {
            if ( eventDelegate != null )
            {
                eventDelegate.onWrapViewTouchUp( event );
            }
        }

        // accepts every event
        return true;
    }

    public void setEventDelegate( WrapViewEventDelegate delegate )
    {
        eventDelegate = delegate;
    }
}
