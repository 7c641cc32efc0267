/*
 * Stand-in for the AppsFlyer attribution SDK's entry point (com.appsflyer, names as the app calls
 * them), which is not served. Attribution is a remote service: this stand-in records nothing and
 * sends nothing, it only lets LumosApplication start.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class g {

    private static final String TAG = "AppsFlyerStandIn";

    private static final g instance = new g();

    public static g c() {
        return instance;
    }

    /** Takes the developer key and the conversion listener; the listener is never called. */
    public void a(String devKey, e_2 listener, Context context) {
        Log.d(TAG, "init");
    }

    /** Takes the device's Android id. */
    public void a(String androidId) {
        Log.d(TAG, "device id set");
    }

    /** Starts tracking for the application; nothing is sent. */
    public void a(Application application) {
        Log.d(TAG, "start");
    }
}
