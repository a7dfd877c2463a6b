/*
 * Stand-in for the text-sticker library's ZoomIconEvent (package com.TextSticker), which no
 * registry serves; written from Edit2Activity's calls: the icon event that scales and rotates the
 * selected sticker about its centre as the icon is dragged.
 */
package com.TextSticker;

import android.view.MotionEvent;

public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.finishZoom();
    }
}
