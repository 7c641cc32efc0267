/*
 * Wires the reporting stack together. init hands a shared PublicConfig and a preference-backed
 * string store to ReporterClient, then initializes that client. It then registers the library and
 * Firebase sinks with ReportBase and snapshots the public fields as ReportBase's shared
 * parameters. Events sent before init find no sinks registered here.
 */
package flashlight.enlight.report.config;

import android.content.Context;

import info.commonutils.lazy.LazyHolder;
import app.report.ReporterClient;
import app.report.StringStore;
import flashlight.enlight.report.core.FirebaseReporter;
import flashlight.enlight.report.core.LibraryReporter;
import flashlight.enlight.report.core.ReportBase;
import flashlight.enlight.settings.PrefsHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReportManager {
    /**
     * Creates the PublicConfig lazily, and the same instance serves as both the client config and
     * the shared-parameter source.
     */
    private static final LazyHolder<PublicConfig> configProvider = new LazyHolder<PublicConfig>() {
        @Override
        protected PublicConfig compute() {
            return new PublicConfig();
        }
    };
    /**
     * Adapts the app's preference helper to the library's StringStore interface, so the client
     * stores its strings in preferences.
     */
    private static final StringStore storeAdapter = new StringStore() {
        @Override
        public void put(String key, String value) {
            PrefsHelper.Companion.getInstance().putString(key, value);
        }

        @Override
        public String get(String key, String defaultValue) {
            return PrefsHelper.Companion.getInstance().getString(key, defaultValue);
        }
    };
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void init(Context context) {
        // The flag is set only after setup finishes, so a call that throws leaves it false and a
        // later call runs the setup again.
        if (!initialized.get()) {
            initDependencies(context);
            registerReporters();
            initialized.set(true);
        }
    }

    private static void initDependencies(Context context) {
        ReporterClient.getInstance().setConfig(configProvider.get());
        ReporterClient.getInstance().setStore(storeAdapter);
        ReporterClient.init(context);
    }

    private static void registerReporters() {
        ReportBase.registerReporter(new LibraryReporter());
        ReportBase.registerReporter(new FirebaseReporter());
        // getData runs only here, so shared parameters such as event_time keep the values from
        // init time for every later event.
        ReportBase.setSharedParams(configProvider.get());
    }
}
