package com.telrania.blendcollage.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picked image file at a reduced sample size and scales it to a given width, keeping
 * its aspect ratio.
 */
public class ResizeImage {

    private Context mContext;

    public ResizeImage() {
    }

    public ResizeImage(Context context) {
        this.mContext = context;
    }

    /**
     * The file is first read for its size only; the sample size is the largest power of two that
     * still leaves the decoded width at or above the width asked for, so a large photo is never
     * decoded whole. Returns null when the file cannot be decoded.
     */
    public Bitmap getBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // Example: a file 4000 wide asked for at 1000 gives 4000/2 = 2000 and 4000/4 = 1000, both
        // at least 1000, then 4000/8 = 500 stops it, so sampleSize is 4.
        while (options.outWidth / (sampleSize * 2) >= width) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }

        // Height from the decoded bitmap's own ratio, at least 1 so the scaled size is valid. A
        // 1000x750 decode at width 500 gives 375.
        int height = Math.max(1, Math.round((float) decoded.getHeight() * width / decoded.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        // createScaledBitmap may return its input when the size already matches; recycling that
        // would hand back an unusable bitmap.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
