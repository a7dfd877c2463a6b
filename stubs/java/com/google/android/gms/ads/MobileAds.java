/*
 * Stand-in for the Google Mobile Ads SDK entry point (com.google.android.gms.ads.MobileAds),
 * written from MainActivity's call. Ad services can't run here; this plain stand-in does nothing
 * outside the app.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
