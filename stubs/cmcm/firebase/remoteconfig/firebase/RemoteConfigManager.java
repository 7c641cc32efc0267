/*
 * Stand-in for the maker's wrapper of Firebase Remote Config (cmcm.firebase.remoteconfig.firebase),
 * which is not served. The values come from a local file, remote_config.properties in the app's
 * files dir (java.util.Properties format: one key=value a line). No file: every value is empty.
 * Like the real service's activated values, the last fetched ones are read in every process.
 */
package cmcm.firebase.remoteconfig.firebase;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.AppGlobals;

public class RemoteConfigManager {

    public static final String FILE_NAME = "remote_config.properties";

    private static RemoteConfigManager instance;

    private volatile Properties values = new Properties();

    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
            instance.fetch();
        }
        return instance;
    }

    /** Loads the key/value pairs of the local file; without the file every value is empty. */
    public void fetch() {
        Properties loaded = new Properties();
        Context context = AppGlobals.Companion.getApplication();
        if (context != null) {
            File file = new File(context.getFilesDir(), FILE_NAME);
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    loaded.load(in);
                } catch (IOException ignored) {
                    loaded = new Properties();
                }
            }
        }
        values = loaded;
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    /** 0 when the value is empty or not a number, as the real service gives for a missing key. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
