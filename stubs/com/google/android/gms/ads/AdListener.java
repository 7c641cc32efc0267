/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads), an ad service
 * that is not rebuilt. The members are the ones InterstitialAdLoader overrides, under the names it
 * uses: a() hears that the ad loaded, b() that the shown ad was closed, onAdFailedToLoad(code) that
 * no ad could load. The stand-in sends no other event, so c() to f() stay empty.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded and may be shown. */
    public void a() {
    }

    /** The shown ad has been closed. */
    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
