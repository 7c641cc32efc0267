/*
 * Sets up analytics for the app. It first runs the shared setup from AppBootstrap, and then, only
 * inside the permanent-service process, it registers a daily callback and a start-command task
 * with PermanentService and starts a remote-config fetch. The daily callback sends a
 * daily_active_user event with no parameters, flushes queued analytics and sends a ServiceReport
 * that carries the current network type.
 */
package flashlight.enlight.bootstrap

import android.app.Service
import android.content.Intent
import android.os.Bundle
import cmcm.firebase.analytics.AnalyticsEvent
import cmcm.firebase.analytics.FirebaseAnalytics2
import cmcm.firebase.remoteconfig.firebase.RemoteConfigManager
import cmcm.permanentservice.b.ServiceCallback as DailyTask
import cmcm.permanentservice.b.ServiceTask
import cmcm.permanentservice.service.PermanentService
import flashlight.enlight.analytics.ServiceReport
import app.AppGlobals
import info.commonutils.NetUtils
import l.commonutils.process.ProcessChecker

class AnalyticsBootstrap : AppBootstrap() {

    /**
     * AppBootstrap's init block already dispatches to this override, so constructing this class
     * reaches initSdks twice: once from there and once here.
     */
    init {
        initSdks()
    }

    override fun initSdks() {
        super.initSdks()

        if (!ProcessChecker.isPermanentServiceProcess()) {
            return
        }
        registerServiceCallbacks()
        fetchRemoteConfig()
    }

    private fun fetchRemoteConfig() {
        if (ProcessChecker.isPermanentServiceProcess()) {
            RemoteConfigManager.getInstance().fetch()
        }
    }

    private fun registerServiceCallbacks() {
        PermanentService.registerCallback(DailyActiveCallback())
        PermanentService.registerServiceTask(ServiceCallback())
    }

    class DailyActiveCallback : DailyTask {
        class DailyActiveEvent : AnalyticsEvent() {

            override fun buildExtras(): Bundle {
                return Bundle()
            }

            override fun getEventName(): String {
                return "daily_active_user"
            }
        }

        override fun execute() {
            DailyActiveEvent().send()
            FirebaseAnalytics2.flush()
            ServiceReport(NetUtils.getNetworkType(AppGlobals.getApplication())).send()
        }
    }

    class ServiceCallback : ServiceTask {

        /**
         * Returns START_STICKY whatever the intent, so Android recreates the service after killing
         * it and may then pass a null intent.
         */
        override fun handleCommand(intent: Intent?, flags: Int, startId: Int): Int {
            return Service.START_STICKY
        }
    }
}
