/*
 * Stand-in for the text-sticker library's DeleteIconEvent (package com.TextSticker),
 * which no registry serves; written from Edit2Activity's calls: the icon event that
 * removes the selected sticker when tapped.
 */
package com.TextSticker;

import android.view.MotionEvent;

public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
