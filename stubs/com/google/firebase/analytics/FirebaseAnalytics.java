/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), an analytics service that is not
 * rebuilt here: logEvent keeps each event in the log (tag "FirebaseAnalytics"), as its name and
 * every value with its type, e.g. "enlight_mainpage action=1:Byte item_id=3:Short".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {

    public static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                Object value = params.get(key);
                line.append(' ').append(key).append('=').append(value)
                        .append(':').append(value == null ? "null" : value.getClass().getSimpleName());
            }
        }
        Log.i(TAG, line.toString());
    }
}
