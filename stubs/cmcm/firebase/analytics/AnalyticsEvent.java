/*
 * Stand-in for the maker's Firebase Analytics event base (cmcm.firebase.analytics): send() hands the
 * event's name and extras to FirebaseAnalytics2.
 */
package cmcm.firebase.analytics;

import android.os.Bundle;

public abstract class AnalyticsEvent {

    public abstract String getEventName();

    public abstract Bundle buildExtras();

    public void send() {
        FirebaseAnalytics2.logEvent(getEventName(), buildExtras());
    }
}
