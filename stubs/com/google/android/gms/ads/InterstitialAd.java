/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads): an ad
 * service that is not rebuilt, so no ad is fetched. loadAd answers on the main thread, as the SDK
 * does: the listener hears onAdLoaded when an ad unit id is set, onAdFailedToLoad otherwise.
 * show() shows a loaded ad by starting the SDK's AdActivity by its component, once, and tells the
 * listener onAdOpened; closing that activity tells it onAdClosed.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {

    /** The error code of a request without an ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /** The ad whose AdActivity is on screen. */
    private static InterstitialAd showing;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        // This stub lets the id be set again; the SDK throws IllegalStateException on a second
        // call.
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(() -> {
            // This stub reports a missing id to the listener; the SDK throws IllegalStateException
            // instead.
            loaded = !TextUtils.isEmpty(adUnitId);
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    /** Whether an ad is loaded and not shown yet. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad in the SDK's AdActivity; without one it does nothing. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = this;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), AdActivity.class.getName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    /** Called by AdActivity when it closes. */
    static void onAdActivityClosed() {
        InterstitialAd ad = showing;
        showing = null;
        if (ad != null && ad.adListener != null) {
            ad.adListener.onAdClosed();
        }
    }
}
