/*
 * Callback with one no-argument method, so implementers get no detail beyond the call itself.
 */
package com.telrania.blendcollage.presenter;

public interface StickerDeleteListener {
    void onDelete();
}
