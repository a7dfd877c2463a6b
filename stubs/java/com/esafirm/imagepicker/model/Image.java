/*
 * Stand-in for the esafirm image picker's picked image (com.esafirm.imagepicker.model.Image),
 * written from PreviewActivity's and EditActivity's calls: a picked image as a file path.
 */
package com.esafirm.imagepicker.model;

public class Image {

    private final String mPath;

    public Image(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
