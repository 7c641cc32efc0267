/*
 * Sends each event to Firebase Analytics as a bundle built from two maps. Shared fields are typed
 * by the schema ReporterClient returns for the app key, and the event's own fields by the schema
 * for the event name. Only keys listed in those schemas are copied, and missing or empty values
 * are sent as 0. If building the bundle throws, the reporter waits 200 ms and tries once more; the
 * event is logged to Firebase either way.
 */
package flashlight.enlight.report.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.AppGlobals;
import app.report.ReporterClient;

import java.util.Map;

public class FirebaseReporter implements ReportSink{

    @Override
    public void send(String name, Map<String, String> sharedParams, Map<String, String> specificParams, boolean instant) {
        Bundle bundle = new Bundle();

        String appKey = ReporterClient.getInstance().getConfig().getAppKey();
        try {
            fillBundle(appKey, sharedParams, bundle);
            fillBundle(name, specificParams, bundle);
        } catch (Exception e) {
            // The retry reuses the partly filled bundle, and a key put again overwrites its
            // earlier value. A second failure is ignored, so whatever was filled by then is still
            // sent.
            try {
                Thread.sleep(200);
                fillBundle(appKey, sharedParams, bundle);
                fillBundle(name, specificParams, bundle);
            } catch (Exception e1) {}
        }

        FirebaseAnalytics.getInstance(AppGlobals.Companion.getApplication()).logEvent(name, bundle);
    }

    private Bundle fillBundle(String name, Map<String, String> specificParams, Bundle bundle) {
        // The schema maps each key to its declared class, and the loop walks the schema rather
        // than the params map.
        Map<String, Class> typeMap = ReporterClient.getInstance().queryTypes(name);
        for (Map.Entry<String, Class> entry: typeMap.entrySet()) {
            String cls = entry.getValue().getName();
            String key = entry.getKey();
            String value = specificParams.get(key);

            // A missing or empty value becomes "0", so a String-typed key then carries the text 0.
            if (TextUtils.isEmpty(value)) value = "0";

            // Types are compared by class name. A class not listed below is skipped, and its key
            // is left out of the bundle.
            if (cls.equals(Byte.class.getName())) {
                bundle.putByte(key, Byte.valueOf(value));
            } else if (cls.equals(Short.class.getName())) {
                bundle.putShort(key, Short.valueOf(value));
            } else if (cls.equals(Integer.class.getName())) {
                // For example, 3000000000 does not fit an int and is sent as a long. A non-numeric
                // value fails both parses and throws out of fillBundle.
                try {
                    bundle.putInt(key, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    // 超出int范围的数值按long上报
                    bundle.putLong(key, Long.valueOf(value));
                }
            } else if (cls.equals(Long.class.getName())) {
                bundle.putLong(key, Long.valueOf(value));
            } else if (cls.equals(String.class.getName())){
                bundle.putString(key, value);
            }
        }
        return bundle;
    }

}
