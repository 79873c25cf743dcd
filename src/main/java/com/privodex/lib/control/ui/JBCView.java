package com.privodex.lib.control.ui;

import android.content.Context;
import android.view.View;

import com.privodex.lib.control.JBCInteraction;

/**
 * Plain View base of the custom drawn views.
 */
public class JBCView extends View {

    public JBCView(Context context) {
        super(context);
    }

    public void refreshTouchEvent(JBCInteraction.Action action) {
        setPressed(action == JBCInteraction.Action.DOWN);
    }
}
