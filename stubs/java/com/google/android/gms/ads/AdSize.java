/*
 * Stand-in for the Google Mobile Ads banner size (com.google.android.gms.ads.AdSize), written
 * from the activities' calls. A plain stand-in: it does nothing outside the app.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
