/*
 * Callback with one no-argument method; the call carries no event or position data.
 */
package com.telrania.blendcollage.presenter;

public interface StickerTouchListener {
    void onTouch();
}
