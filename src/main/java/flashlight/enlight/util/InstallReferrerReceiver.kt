/*
 * Reads the referrer extra of an install broadcast and stores the decoded value of the first
 * utm_source pair as the channel id. It then hands the raw referrer string to ChannelUtils for the
 * sub-channel. Any exception ends processing silently. For example, a utm_source key with no '='
 * throws at split[1], and the sub-channel step is skipped.
 */
package flashlight.enlight.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.net.URLDecoder

class InstallReferrerReceiver : BroadcastReceiver() {

    private val TAG = "InstallReferrerReceiver"
    private val UTM_SOURCE_KEY = "utm_source"

    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            if(intent == null || !intent.hasExtra("referrer")) return
            for (reference in intent.getStringExtra("referrer")!!.split("&")) {
                val split = reference.split("=")
                if (UTM_SOURCE_KEY == URLDecoder.decode(split[0])) {
                    ChannelUtils.setChannelId(URLDecoder.decode(split[1]))
                    break

                }
            }

            ChannelUtils.saveSubChannelFromUrl(intent.getStringExtra("referrer"))
        } catch (e: Exception) {

        }

    }


}
