/*
 * Stand-in for the text-sticker library's FlipVerticallyEvent (package com.TextSticker),
 * which no registry serves; written from Edit2Activity's calls: the icon event that
 * mirrors the selected sticker top to bottom when tapped.
 */
package com.TextSticker;

import android.view.MotionEvent;

public class FlipVerticallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.flipCurrentSticker(false);
    }
}
