/*
 * Stand-in for the text-sticker library's FlipHorizontallyEvent (package com.TextSticker),
 * which no registry serves; written from Edit2Activity's calls: the icon event that
 * mirrors the selected sticker left to right when tapped.
 */
package com.TextSticker;

import android.view.MotionEvent;

public class FlipHorizontallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.flipCurrentSticker(true);
    }
}
