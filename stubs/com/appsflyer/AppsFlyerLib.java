/*
 * Stand-in for the AppsFlyer attribution SDK's entry point (com.appsflyer). Attribution is a remote
 * service: this stand-in records nothing and sends nothing, it only lets LumosApplication start.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerStandIn";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Takes the developer key and the conversion listener; the listener is never called. */
    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init");
    }

    /** Takes the device's Android id. */
    public void setAndroidIdData(String androidId) {
        Log.d(TAG, "device id set");
    }

    /** Starts tracking for the application; nothing is sent. */
    public void startTracking(Application application) {
        Log.d(TAG, "start");
    }
}
