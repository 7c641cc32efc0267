/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (com.google.android.gms.ads): an ad service
 * that is not rebuilt. Nothing is set up and the stand-in's ads play no sound, so these calls have
 * nothing to do.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Sets the SDK up for the application. */
    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }

    public static void setAppVolume(float volume) {
    }
}
