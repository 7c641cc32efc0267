/*
 * Turns load and show commands for the shared interstitial into intents, which this IntentService
 * handles off the main thread. Each launcher tags its intent with an action string, and
 * onHandleIntent matches that exact string, so the two must stay identical. Null intents and
 * unknown actions are ignored. Each matched command is then posted to AsyncThread.postToMain
 * before InterstitialAdLoader is touched.
 */
package flashlight.enlight.ad.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import flashlight.enlight.ad.InterstitialAdLoader
import info.commonutils.thread.AsyncThread

class AdCmdIntentService : IntentService("AdCmdIntentService") {

    companion object AdCmdIntentServiceLauncher {
        fun startLoadAdService(context: Context) {
            val intent = Intent(context, AdCmdIntentService::class.java)
            intent.action = "flashlight.enlight.adservice.action.load_inter_ad"
            context.startService(intent)
        }

        fun startShowAdService(context: Context) {
            val intent = Intent(context, AdCmdIntentService::class.java)
            intent.action = "flashlight.enlight.adservice.action.show_inter_ad"
            context.startService(intent)
        }
    }

    override fun onHandleIntent(intent: Intent?) {

        if (intent != null) {
            val action = intent.action
            if ("flashlight.enlight.adservice.action.load_inter_ad" == action) {
                loadInterstitial()
            } else if ("flashlight.enlight.adservice.action.show_inter_ad" == action) {
                showInterstitial()
            }
        }
    }

    private fun loadInterstitial() {
        // The loader is reached only inside this runnable, never directly on the IntentService
        // worker thread that runs onHandleIntent.
        AsyncThread.postToMain(Runnable {
            val adLoader = InterstitialAdLoader.getInstance()
            adLoader.loadAd()
        })
    }

    private fun showInterstitial() {
        AsyncThread.postToMain(Runnable {
            val adLoader = InterstitialAdLoader.getInstance()
            // An ad that is not yet ready is only flagged for display; the loader's onAdLoaded
            // callback shows it once loading finishes.
            if (!adLoader.isReady()) {
                adLoader.requestShow()
            } else {
                adLoader.show()
            }
        })
    }
}
