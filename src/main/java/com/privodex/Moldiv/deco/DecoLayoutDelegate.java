package com.privodex.Moldiv.deco;

import android.graphics.Point;

import com.privodex.Moldiv.deco.ui.DecoControlView;

/**
 * Touch callbacks of the deco overlay (DecoLayout, StampLayout) to the edit screen.
 */
public interface DecoLayoutDelegate {

    void onDecoItemTouchBegin(int position);

    void onDecoItemTouchEnd(int position);

    void onCollageDoubleTap(int position);

    boolean isRemovePosition(int position);

    void onDecoItemDragging(DecoControlView decoItem, Point touchPoint, int w, int h);
}
