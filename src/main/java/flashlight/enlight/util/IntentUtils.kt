/*
 * Launches an intent while steering it toward one favoured package. Each helper queries the
 * activities that can handle the intent and starts it unchanged when none are found. Otherwise it
 * pins the intent to the favoured package if present, or to the first match. startPreferredApp
 * also keeps an unpinned copy to pass along and returns the launch result; startGmail returns
 * nothing.
 */
package flashlight.enlight.util

import android.content.Context
import android.content.Intent
import flashlight.enlight.LumosApplication
import flashlight.enlight.launch.tryStartActivity
import flashlight.enlight.launch.tryStartActivityOrFallback

class IntentUtils {

    companion object {
        fun startPreferredApp(context: Context, intent: Intent) : Boolean {
            // Copied before setPackage changes the caller's intent, so the second argument below
            // stays unpinned.
            val backupIntent = Intent(intent)
            val resolveInfos = LumosApplication.getApplication().packageManager.queryIntentActivities(intent, 0)
            if (resolveInfos == null || resolveInfos.size == 0) {
                return context.tryStartActivity(intent)
            } else {
                // use com.ksmobile.cb when it can handle the intent, otherwise the first match
                var target = resolveInfos[0]
                for (info in resolveInfos) {
                    if ("com.ksmobile.cb" == info.activityInfo.packageName) {
                        target = info
                        break
                    }
                }
                // This modifies the intent object the caller passed in, not a copy.
                intent.setPackage(target.activityInfo.packageName)
                return context.tryStartActivityOrFallback(intent, backupIntent)
            }
        }

        fun startGmail(context: Context, intent: Intent) {
            val resolveInfos = LumosApplication.getApplication().packageManager.queryIntentActivities(intent, 0)
            if (resolveInfos == null || resolveInfos.size == 0) {
                context.tryStartActivity(intent)
            } else {
                var target = resolveInfos[0]
                for (info in resolveInfos) {
                    if ("com.google.android.gm" == info.activityInfo.packageName) {
                        target = info
                        break
                    }
                }
                // If Gmail is not among the matches, the intent is pinned to the first match's
                // package instead.
                intent.`package` = target.activityInfo.packageName
                context.tryStartActivity(intent)
            }
        }
    }
}
