/*
 * Application subclass that stores itself as the process-wide instance and sets AppGlobals'
 * version code, channel and application during construction, before onCreate runs. onCreate then
 * keeps two bootstrap objects in a list and starts AppsFlyer only in the main process. Activity
 * launches through this context are rewritten so that an AdActivity target opens the app's own
 * AdMobActivity instead.
 */
package flashlight.enlight

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import flashlight.enlight.bootstrap.AnalyticsBootstrap
import flashlight.enlight.bootstrap.PermanentServiceBootstrap
import flashlight.enlight.control2.LumosManager
import app.AppGlobals
import info.commonutils.DeviceInfo
import l.commonutils.process.ProcessChecker

class LumosApplication : Application() {

    class AppsFlyerListener internal constructor() : AppsFlyerConversionListener {
        override fun onInstallConversionDataLoaded(map: Map<String, String>?) {

        }

        override fun onInstallConversionFailure(message: String?) {
        }

        override fun onAppOpenAttribution(map: MutableMap<String, String>?) {
        }

        override fun onAttributionFailure(message: String?) {
        }
    }

    private var callback: Callback? = null


    interface Callback {
        fun onCallback()
    }

    fun reset() {
        LumosManager.getInstance().onForeground()
    }

    private val modules = ArrayList<Any>()


    fun setCallback(c: Callback) {
        callback = c
    }


    /**
     * Does nothing until setCallback has stored a callback, and a later setCallback replaces the
     * earlier one.
     */
    fun notifyCallback() {
        if (callback != null) {
            callback?.onCallback()
        }
    }

    /**
     * Runs before onCreate, so getApplication and AppGlobals are ready for anything called during
     * super.onCreate; calling getApplication before construction throws through the !! operator.
     */
    init {
        instance = this
        AppGlobals.versionCode = 10041093
        AppGlobals.channel = "flashlight.enlight"
        AppGlobals.setApplication(this)
    }

    override fun onCreate() {
        super.onCreate()

        modules.add(PermanentServiceBootstrap())
        modules.add(AnalyticsBootstrap())

        // Other processes of the app create the bootstrap objects but skip AppsFlyer setup.
        if (ProcessChecker.isMainProcess()) {
            initAppsFlyer()
        }
    }

    companion object {

        private var instance: LumosApplication? = null

        fun getApplication(): LumosApplication {
            return instance!!
        }
    }

    private fun initAppsFlyer() {
        AppsFlyerLib.getInstance().init(
            "YOUR_APPSFLYER_DEV_KEY",
            AppsFlyerListener(),
            applicationContext
        )
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceInfo.getAndroidId(this))
        AppsFlyerLib.getInstance().startTracking(this)
    }


    override fun startActivity(intent: Intent?) {
        // A NullPointerException while reading the component ends the call without starting any
        // activity; otherwise the intent, rewritten or not, is passed on.
        try {
            if (intent?.component != null) {
                // Only the class name changes, and the original component's package name is kept.
                if ("com.google.android.gms.ads.AdActivity" == intent.component.className) {
                    intent.component = ComponentName(
                        intent.component.packageName,
                        "flashlight.enlight.ad.AdMobActivity"
                    )
                }
            }

        } catch (e: NullPointerException) {
            return
        }

        super.startActivity(intent)
    }
}
