package com.privodex.lib.control.ui;

import android.content.Context;
import android.view.View;

/**
 * Plain View base of the custom drawn views.
 */
public class JBCView extends View {

    public JBCView(Context context) {
        super(context);
    }
}
