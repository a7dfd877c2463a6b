package com.telrania.blendcollage.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves mBitmap as a JPEG of the "quality" extra under the public Pictures folder, then has the
 * media scanner add it so the gallery shows it. The service stops once the file is written.
 */
public class SaveBitmapService extends IntentService {

    /**
     * Static, so it must be set before the intent is sent; the intent carries only the quality.
     */
    public static Bitmap mBitmap;

    public SaveBitmapService() {
        super("SaveBitmapService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no bitmap the intent is dropped and no file is written.
        if (mBitmap == null) {
            return;
        }
        // JPEG quality 0..100, and 100 when the extra is missing.
        int quality = intent.getIntExtra("quality", 100);
        File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Blend Collage");
        // The result is ignored; a folder that cannot be made shows up as an IOException when the
        // file is opened.
        myDir.mkdirs();
        // The current time in milliseconds in the name gives each save its own file.
        File file = new File(myDir, "Image-" + System.currentTimeMillis() + ".jpg");
        try {
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
            mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            // The scan starts after the stream is closed, so the scanner sees the finished file.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
