/*
 * Stand-in for the maker's wrapper of Firebase Analytics (cmcm.firebase.analytics): each event goes at
 * once to the Firebase Analytics stand-in, which keeps it in the log, so flush() has nothing left to
 * send. The coming-call checker is kept for the callers that set it; dateFormat is the day format
 * the daily-report marks use.
 */
package cmcm.firebase.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.AppGlobals;

public class FirebaseAnalytics2 {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static ComingCallChecker comingCallChecker;

    public interface ComingCallChecker {
        boolean isComingCall();
    }

    public static void setComingCallChecker(ComingCallChecker checker) {
        comingCallChecker = checker;
    }

    public static void logEvent(String name, Bundle params) {
        FirebaseAnalytics.getInstance(AppGlobals.Companion.getApplication()).logEvent(name, params);
    }

    public static void flush() {
    }
}
