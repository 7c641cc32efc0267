/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads), an ad service
 * that is not rebuilt. The members are the SDK's, in its order; the stand-in's InterstitialAd tells
 * onAdLoaded or onAdFailedToLoad after a load, onAdOpened when it shows the ad and onAdClosed when
 * the ad's screen closes. It sends no left-application, click or impression event.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The shown ad has been closed. */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    /** The ad is shown. */
    public void onAdOpened() {
    }

    /** The ad has loaded and may be shown. */
    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
