/*
 * Stand-in for the Facebook SDK's shared photo (com.facebook.share.model.SharePhoto), written from
 * FinalActivity's calls. A plain stand-in: it holds the photo and does nothing outside the app.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {

    private final Bitmap mBitmap;
    private final String mCaption;

    private SharePhoto(Builder builder) {
        mBitmap = builder.mBitmap;
        mCaption = builder.mCaption;
    }

    public static class Builder {
        private Bitmap mBitmap;
        private String mCaption;

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            mCaption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
