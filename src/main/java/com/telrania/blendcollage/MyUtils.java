package com.telrania.blendcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class MyUtils {

    private Context mContext;

    public MyUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Draws the view as it is laid out into a new bitmap of the view's own size.
     */
    public Bitmap loadBitmapFromView(View view) {
        // The view must already be laid out: createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
