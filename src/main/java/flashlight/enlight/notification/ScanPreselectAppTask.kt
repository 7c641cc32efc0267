/*
 * Builds the initial alert list from the preselect packages, keeping a package only if its own
 * launcher activity resolves, then saves the kept set to NotificationSettings. It always returns
 * true; an exception for one package is printed and that package skipped.
 */
package flashlight.enlight.notification

import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import flashlight.enlight.LumosApplication
import flashlight.enlight.settings.NotificationSettings
import info.commonutils.log.Logger

class ScanPreselectAppTask : AsyncTask<Void, Void, Boolean>() {
    private val tag = "ScanPreselectAppAsyncTask"

    override fun doInBackground(vararg params: Void?): Boolean {

        val listString = NotificationDefaults.getPreselectList()
        if (TextUtils.isEmpty(listString)) {
            return true
        }

        val alertList = HashSet<String>()
        val pkgList = ArrayList<String>()
        // split keeps empty pieces, e.g. "a,,b" gives [a, "", b]; the loop skips them.
        pkgList.addAll(listString.split(","))

        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        for (pkg in pkgList) {
            if (TextUtils.isEmpty(pkg)) {
                continue
            }
            try {
                mainIntent.setPackage(pkg)
                Logger.log(tag, "[PreSelect] Check pkg : $pkg")
                val resolveInfo = LumosApplication.getApplication().packageManager.resolveActivity(mainIntent, 0)
                if (resolveInfo != null && (pkg == resolveInfo.activityInfo.packageName)) {
                    Logger.log(tag, "[PreSelect] add pkg : $pkg to list")
                    alertList.add(pkg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // An empty result leaves the saved alert list as it was instead of clearing it.
        if (alertList.size > 0) {
            NotificationSettings.setAlertList(alertList)
        }
        return true
    }
}
