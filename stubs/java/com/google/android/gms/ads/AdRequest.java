/*
 * Stand-in for the Google Mobile Ads request (com.google.android.gms.ads.AdRequest), written from
 * the activities' calls. A plain stand-in: it asks for nothing outside the app.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
