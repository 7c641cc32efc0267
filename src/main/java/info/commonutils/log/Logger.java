package info.commonutils.log;

import android.util.Log;

/**
 * Static logging front end over android.util.Log; every call takes a tag and a message.
 */
public class Logger {

    /**
     * log, d and debug all write at debug level; i and info write at info level.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
