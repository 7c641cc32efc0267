/*
 * Sends the user to an app's store listing, using the store app when its package is installed and
 * enabled and the web listing otherwise. openPlayStore makes that choice through
 * isPlayStoreInstalled, which delegates to isPackageEnabled.
 */
package flashlight.enlight.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PlayStoreUtils {

    public static void openPlayStore(Context context, String packageName, String referrer) {
        try {
            if (isPlayStoreInstalled(context)) {
                // The referrer follows an already-encoded "utm_source=" and is not encoded itself;
                // the web fallback carries no referrer.
                Uri uri = Uri.parse("market://details?id=" + packageName +
                        "&referrer=utm_source%3D" + referrer);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                // NEW_TASK lets this start from a non-Activity context; any failure, including
                // having no matching activity, is swallowed by the catch below.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return isPackageEnabled(context, "com.android.vending");
    }

    public static boolean isPackageEnabled(Context context, String packageName) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // An installed but disabled package gives false, as do a missing package and any
                // runtime error from the lookup.
                result = packageInfo.applicationInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (RuntimeException e) {
        }
        return result;
    }

    /**
     * Unlike openPlayStore, this method lets exceptions from startActivity reach the caller.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

}
