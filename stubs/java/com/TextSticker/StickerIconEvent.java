/*
 * Part of the stand-in for the text-sticker library (package com.TextSticker), which no registry
 * serves: what a BitmapStickerIcon does when it is dragged or tapped on the selected sticker.
 */
package com.TextSticker;

import android.view.MotionEvent;

public interface StickerIconEvent {

    default void onActionMove(TextStickerView view, MotionEvent event) {
    }

    void onActionUp(TextStickerView view, MotionEvent event);
}
