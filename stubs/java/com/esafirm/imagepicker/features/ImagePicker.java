/*
 * Stand-in for the esafirm image picker (com.esafirm.imagepicker.features.ImagePicker), which no
 * registry serves; written from PreviewActivity's and EditActivity's calls. A small working
 * replacement: start() opens the system's image picker instead of the library's own gallery
 * screen, and getImages turns its result into images with file paths that the app can decode.
 */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static final int REQUEST_CODE = 553;

    // getImages is static and takes no context, so the picking activity's application context is
    // kept here by create(); content URIs are copied into its cache folder.
    private static Context sContext;
    // The system picker takes no limit, so the last start()'s limit is applied to its result.
    private static int sLimit = Integer.MAX_VALUE;

    private final Activity mActivity;
    private boolean mMulti;
    private int mLimit = Integer.MAX_VALUE;

    private ImagePicker(Activity activity) {
        mActivity = activity;
    }

    public static ImagePicker create(Activity activity) {
        sContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    /** The system picker shows its own folders; kept for the callers, it changes nothing. */
    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    /** The system picker offers no camera here; kept for the callers, it changes nothing. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker single() {
        mMulti = false;
        mLimit = 1;
        return this;
    }

    public ImagePicker multi() {
        mMulti = true;
        return this;
    }

    public ImagePicker limit(int limit) {
        mLimit = limit;
        return this;
    }

    public void start() {
        sLimit = mLimit;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMulti);
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked images in the picker's order, at most the limit of the last start(). */
    public static List<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<Image> images = new ArrayList<>();
        for (Uri uri : uris) {
            if (images.size() == sLimit) {
                break;
            }
            images.add(new Image(toFilePath(uri)));
        }
        return images;
    }

    public static Image getFirstImageOrNull(Intent data) {
        List<Image> images = getImages(data);
        return images.isEmpty() ? null : images.get(0);
    }

    /**
     * A file URI is its own path. Other URIs are copied into the cache folder; the file ends in
     * the image type's name ("image/gif" gives ".gif") so the callers can tell the format by
     * the path's end.
     */
    private static String toFilePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String type = sContext.getContentResolver().getType(uri);
        String suffix = type == null ? "" : "." + type.substring(type.indexOf('/') + 1);
        try (InputStream in = sContext.getContentResolver().openInputStream(uri)) {
            File file = File.createTempFile("picked", suffix, sContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
