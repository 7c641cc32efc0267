/*
 * Runs the shared startup steps that every bootstrap subclass inherits. It stores the version code
 * and the application in AppGlobals, initialises screen utilities and ReportManager, and gives
 * analytics a coming-call checker that reports whether ring flash is enabled.
 */
package flashlight.enlight.bootstrap

import cmcm.firebase.analytics.FirebaseAnalytics2
import flashlight.enlight.LumosApplication
import flashlight.enlight.report.config.ReportManager
import flashlight.enlight.settings.RingFlashSettings
import app.AppGlobals
import info.commonutils.ScreenUtils

open class AppBootstrap {
    init {
        initSdks()
    }

    open fun initSdks() {
        AppGlobals.versionCode = 10041093
        AppGlobals.setApplication(LumosApplication.getApplication())
        ScreenUtils.init(LumosApplication.getApplication())
        FirebaseAnalytics2.setComingCallChecker(ComingCallCheck())
        // Reads the application set above, so this call must stay after setApplication.
        ReportManager.init(AppGlobals.getApplication())
    }

    class ComingCallCheck : FirebaseAnalytics2.ComingCallChecker {

        override fun isComingCall(): Boolean {
            return RingFlashSettings.isRingFlashEnabled()
        }
    }
}
