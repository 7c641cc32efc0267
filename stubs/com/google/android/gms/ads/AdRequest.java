/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads): an ad service
 * that is not rebuilt, so a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * This builder has none of the SDK builder's setters.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
