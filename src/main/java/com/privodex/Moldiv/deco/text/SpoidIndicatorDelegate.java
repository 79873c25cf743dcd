package com.privodex.Moldiv.deco.text;

import android.view.View;

/**
 * Reports the colour picker (spoid) indicator: shown or hidden, and the view it follows.
 */
public interface SpoidIndicatorDelegate {

    void onChangeIndicatorState(boolean flag);

    void onChangeIndicatorPosition(View targetView);
}
