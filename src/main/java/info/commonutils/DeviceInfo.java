/*
 * Collects device facts for reporting: lowercased build fields, SIM operator codes, Android ID,
 * locale, OS version and install time. The mobile country code and the Android ID are kept in
 * static fields after the first usable result, so later calls skip the system services; nothing
 * here is synchronized. Many getters return null, "" or 0 instead of throwing when a context or
 * service fails.
 */
package info.commonutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

public class DeviceInfo {

    public static final String model        = Build.MODEL.toLowerCase();
    public static final String manufacturer = Build.MANUFACTURER.toLowerCase();
    public static final String brand        = Build.BRAND.toLowerCase();

    public static String getMcc(Context context) {
        if (mccCache != null) {
            return mccCache;
        }
        if (context == null) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String s = null;
        try {
            // The SIM operator string is the MCC followed by the MNC, so "310260" gives an MCC of
            // "310"; if the lookup fails, s stays null.
            s = tm.getSimOperator();
        } catch (Exception e) {
        }
        if (s != null && s.length() >= 3) {
            // Only a result of at least three characters is cached; a null or short operator
            // string is looked up again on the next call.
            mccCache = s.substring(0, 3);
            return mccCache;
        }
        return null;
    }

    public static String getMnc(Context context) {
        if (context == null) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String s = null;
        try {
            s = tm.getSimOperator();
        } catch (Exception e) {
        }
        if (s != null && s.length() >= 3) {
            // Everything after the first three characters is returned, so "310260" gives "260";
            // unlike the MCC, this value is read fresh on every call.
            return s.substring(3);
        }
        return null;
    }


    private static String mccCache = null;

    private static String androidIdCache = null;

    public static String getAndroidId(Context context) {
        if (androidIdCache != null) {
            return androidIdCache;
        }

        String result = "";
        try {
            // The cache is assigned before result, so a null lookup is returned as null and stays
            // uncached, while an exception leaves result as "".
            androidIdCache = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            result = androidIdCache;
        } catch (Throwable e) {
        }

        return result;
    }


    public static String getPaddedAndroidId(Context context) {
        return  context == null ? null : padTo32(getAndroidId(context));
    }

    private static String padTo32(String sourceText) {

        // Left-pads with '0' up to 32 characters, so a 16-character id gets 16 zeros in front;
        // longer input is kept whole, and null yields only the padding.
        int sourceBytes = sourceText != null ? sourceText.length() : 0;
        StringBuilder paddingBuffer = new StringBuilder();
        for (int i = 0; i < 32 - sourceBytes; i++) {
            paddingBuffer.append('0');
        }
        if (sourceText != null) {
            paddingBuffer.append(sourceText);
        }
        return paddingBuffer.toString();
    }

    public static String getLocaleTag(Context context) {
        Resources resources = context != null ? context.getResources() : null;
        Configuration configuration = resources != null ? resources.getConfiguration() : null;
        // Gives for example "en-US"; a locale with no country gives "en-".
        return configuration != null && configuration.locale != null ?
                configuration.locale.getLanguage() + "-" + configuration.locale.getCountry() : null;
    }

    public static String getOsVersion(){
        String version = "unknown";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Throwable e) {
            // The fallback reads the same release value through the reflective property lookup in
            // NetUtils.
            version = NetUtils.getSystemProperty("ro.build.version.release", "unknown");
        }
        return version;
    }

    public static long getFirstInstallTime(Context context) {
        long firstInstallTime = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    public static long getInstallTimeWithOffset(Context context) {
        // Adds the raw zone offset plus the zone's DST savings, whether or not DST applied at
        // install time; for UTC+8 with no DST that is 28,800,000 ms.
        long offset = TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings();
        long installTime = getFirstInstallTime(context);
        return installTime + offset;
    }

}
