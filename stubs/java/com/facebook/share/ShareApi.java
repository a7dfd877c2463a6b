/*
 * Stand-in for the Facebook SDK's direct share call (com.facebook.share.ShareApi), written from
 * FinalActivity's call. Facebook's service can't be had here; this plain stand-in posts nothing
 * and does nothing outside the app.
 */
package com.facebook.share;

import com.facebook.share.model.SharePhotoContent;

public class ShareApi {

    /** The only caller passes a null callback, so any object is taken and none is called. */
    public static void share(SharePhotoContent content, Object callback) {
    }
}
