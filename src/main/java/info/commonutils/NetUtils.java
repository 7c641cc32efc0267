/*
 * Groups network and system helpers: reading the process name, connectivity checks, a numeric
 * network-type code, reflective system properties, local time, and turning Facebook web links into
 * deep links for its app. getNetworkType calls isWifiConnected for the Wi-Fi case, and
 * createFacebookIntent tries the four private URL matchers in a fixed order, returning the first
 * match. Most checks catch their own failures and return a default instead of throwing.
 */
package info.commonutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络及系统相关工具方法
 */
public class NetUtils {


    public static String readProcessName() {
        File file = new File("/proc/self/cmdline");
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] bytes = new byte[256];
            int n = is.read(bytes);
            if (n > 0) {
                // At most 256 bytes of this process's command line are read; trim() strips the
                // trailing NUL bytes, and a failed or empty read returns "".
                return new String(bytes, 0, n).trim();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return "";
    }

    public static String getDeviceLanguage(Context context) {
        // Requires a non-null context; there is no fallback here.
        return context.getResources().getConfiguration().locale.getLanguage();
    }


    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                // A null WifiInfo counts as address 0, so Wi-Fi counts as connected only when it
                // is enabled and holds a non-zero IPv4 address.
                int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
                return wifiManager.isWifiEnabled() && ipAddress != 0;
            } catch (Throwable e) {

            }
        }

        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context
                        .CONNECTIVITY_SERVICE);

                NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
                // True only when an active network exists and reports itself connected; a missing
                // service or any error gives false.
                if (activeInfo != null && activeInfo.isConnected()) {
                    return true;
                }
            } catch (Throwable e) {

            }
        }

        return false;
    }

    public static int getNetworkType(Context context) {
        if (context != null) {
            try {

                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context
                        .CONNECTIVITY_SERVICE);
                NetworkInfo info = conn.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    // Return codes: 2 for Wi-Fi that isWifiConnected confirms; 4, 8 and 16 for the
                    // mobile subtype groups below; 1 for other transports and unlisted mobile
                    // subtypes; 0 when nothing is connected or an unconfirmed Wi-Fi falls through.
                    int netType = info.getType();
                    int netSubtype = info.getSubtype();
                    if (netType == ConnectivityManager.TYPE_WIFI) {
                        if (isWifiConnected(context)) {
                            return 2;
                        }
                    } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                        switch (netSubtype) {
                            // Newer subtypes such as 5G fall to the default of 1.
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                return 4;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                return 8;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return 16;
                            default:
                                return 1;
                        }
                    } else {
                        return 1;
                    }
                }
                return 0;
            } catch (NullPointerException e) {
                // A NullPointerException, for example from a null ConnectivityManager, is reported
                // as 32 instead of 0.
                return 32;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        // A null context gives 1, unlike the 0 returned when a context is present but nothing is
        // connected.
        return 1;
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // SystemProperties is a hidden platform class, so its static get(key, default) is
            // reached by reflection and invoked with a null receiver; any failure returns
            // defaultValue.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(null, key, defaultValue));
        } catch (Exception e) {
            // getMessage() can be null, which Log.e does not take.
            Log.e("Hack", String.valueOf(e.getMessage()));
        }
        return value;
    }


    /**
     * Returns the current time shifted to local wall-clock millis; DST savings are added only
     * while daylight saving time is in effect.
     */
    public static long getLocalTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getDefault();

        // In a UTC+1 zone during summer time, getOffset returns 7,200,000, so two hours are added
        // to the epoch millis.
        return timeZone.getOffset(calendar.getTimeInMillis()) + calendar.getTimeInMillis();
    }

    public static boolean isFacebookUrl(String url) {
        return url.startsWith("https://www.facebook.com") || url.startsWith("http://www.facebook.com");
    }

    private static String extractFacebookPageId(String url) {
        Matcher matcher =
                Pattern.compile("(http|https)://www.facebook.com/(\\d+)", Pattern.DOTALL).matcher(url);
        if (matcher.matches()) {
            return matcher.group(2);
        }
        return null;
    }

    private static String extractFacebookGroupId(String url) {
        Matcher matcher = Pattern.compile("(http|https)://www.facebook" +
                ".com/groups/(\\d+)", Pattern.DOTALL).matcher(url);
        if (matcher.matches()) {
            return matcher.group(2);
        }
        return null;
    }

    private static String extractFacebookPostId(String url) {
        // Matches digits joined by an underscore, so ".../12_34" gives "12_34"; the page matcher
        // cannot take this URL because \d+ excludes '_'.
        Matcher matcher = Pattern.compile("(http|https)://www.facebook.com/(\\d+_\\d+)", Pattern.DOTALL).matcher(url);
        if (matcher.matches()) {
            return matcher.group(2);
        }
        return null;
    }

    private static String extractFacebookPhotoId(String url) {
        Matcher matcher =
                Pattern.compile("(http|https)://www.facebook.com/(\\S+)/photos/(\\d+)", Pattern.DOTALL).matcher(url);
        if (matcher.matches()) {
            return matcher.group(3);
        }
        return null;
    }

    public static Intent createFacebookIntent(Context context, String url) {
        if (context == null || url == null || !isFacebookUrl(url)) {
            return null;
        }

        Intent intent = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            // The launch intent serves only as a presence check; if the app is absent or has no
            // launch activity, null is returned.
            intent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
        } catch (IllegalArgumentException ignored) {
        }
        if (intent == null) {
            return null;
        }

        // Page IDs are tried first, then group, post and photo; a URL that matches none of them
        // returns null even when the app is present.
        String facebookPageId = extractFacebookPageId(url);
        if (facebookPageId != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + facebookPageId));
            // NEW_TASK lets the caller start this from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            return intent;
        }

        String facebookGroupId = extractFacebookGroupId(url);
        if (facebookGroupId != null) {
            intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/" + facebookGroupId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            return intent;
        }
        String facebookPostId = extractFacebookPostId(url);
        if (facebookPostId != null) {
            intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("fb://post/" + facebookPostId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            return intent;
        }
        String facebookPhotoId = extractFacebookPhotoId(url);
        if (facebookPhotoId != null) {
            intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("fb://photo/" + facebookPhotoId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            return intent;
        }
        return null;
    }

}
