/*
 * Stores and reads attribution strings in app preferences under "channel_id" and "sub_channel_id".
 * saveSubChannelFromUrl takes three query values from a URL, joins them with "#" and passes the
 * result to setSubChannelId. The setters ignore empty input, so a stored value is kept, and the
 * getters fall back to defaults when nothing is stored.
 */
package flashlight.enlight.util;

import android.text.TextUtils;

import cmcm.permanentservice.a.PermanentPrefs;
import flashlight.enlight.LumosApplication;
import flashlight.enlight.settings.PrefsHelper;

public class ChannelUtils {

    public static void setChannelId(String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            PrefsHelper.Companion.getInstance().putString("channel_id", channelId);
        }
    }

    public static String getChannelId() {
        // When no channel is stored, the install-referrer preference is returned; if that is
        // missing too, the result is "unknown".
        return PrefsHelper.Companion.getInstance().getString("channel_id", PermanentPrefs.Companion.getStringPref(LumosApplication.Companion.getApplication(), "pref_install_referrer_key", "unknown"));
    }

    public static void setSubChannelId(String subChannelId) {
        if (!TextUtils.isEmpty(subChannelId)) {
            PrefsHelper.Companion.getInstance().putString("sub_channel_id", subChannelId);
        }
    }

    public static String getSubChannelId() {
        return PrefsHelper.Companion.getInstance().getString("sub_channel_id", "unknown");
    }

    public static void saveSubChannelFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            StringBuilder builder = new StringBuilder();
            // A missing parameter is appended as "null", so a URL holding only pid=abc stores
            // "abc#null#null"; the joined string is never empty, so it is always saved.
            builder.append(extractUrlParam(url, "pid="));
            builder.append("#");
            builder.append(extractUrlParam(url, "af_sub1="));
            builder.append("#");
            builder.append(extractUrlParam(url, "af_sub2="));
            setSubChannelId(builder.toString());
        }
    }

    private static String extractUrlParam(String url, String param) {
        int start;
        int end;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)
                && (start = url.indexOf(param)) >= 0) {
            // The value starts right after the first occurrence of the key and runs to the next
            // "&" or to the end, so "a?pid=x&b=1" gives "x"; a key at the very end with nothing
            // after it gives null.
            start += param.length();
            end = url.indexOf("&", start);
            if (end >= 0) {
                return url.substring(start, end);
            } else {
                end = url.length();
                if (end > start) {
                    return url.substring(start, end);
                }
            }
        }
        return null;
    }
}
