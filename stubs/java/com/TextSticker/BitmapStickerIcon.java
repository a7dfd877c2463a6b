/*
 * Stand-in for the text-sticker library's corner icon (package com.TextSticker), which no registry
 * serves; written from Edit2Activity's calls. TextStickerView draws it at one corner of the
 * selected sticker and hands it the touches that start on it.
 */
package com.TextSticker;

import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {

    private final Drawable mDrawable;
    private final int mPosition;
    private StickerIconEvent mIconEvent;

    /** position: the corner, 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom. */
    public BitmapStickerIcon(Drawable drawable, int position) {
        mDrawable = drawable;
        mPosition = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        mIconEvent = iconEvent;
    }

    Drawable getDrawable() {
        return mDrawable;
    }

    int getPosition() {
        return mPosition;
    }

    StickerIconEvent getIconEvent() {
        return mIconEvent;
    }
}
