/*
 * Supplies the comma-separated package lists for notification flashing, reading each from remote
 * config and falling back to a built-in list when the remote value is empty.
 */
package flashlight.enlight.notification

import android.text.TextUtils
import cmcm.firebase.remoteconfig.firebase.RemoteConfigManager

class NotificationDefaults {

    companion object {
        fun getRecommendList(): String {
            var list = RemoteConfigManager.getInstance().getString("notification_recommend_list")
            // isEmpty is true for both null and "", so either one selects the built-in default.
            if (TextUtils.isEmpty(list)) {
                list = "com.whatsapp,com.facebook.katana,jp.naver.line.android,com.instagram.android," +
                        "com.facebook.orca,com.snapchat.android,com.google.android.youtube,com.skype.raider," +
                        "com.google.android.gm,com.tencent.mm"
            }
            return list
        }


        /**
         * ScanPreselectAppTask reads this list.
         */
        fun getPreselectList(): String {
            var list = RemoteConfigManager.getInstance().getString("notification_preselect_list")
            if (TextUtils.isEmpty(list)) {
                list = "com.whatsapp,com.facebook.katana,jp.naver.line.android,com.instagram.android," +
                        "com.tencent.mm"
            }
            return list
        }
    }
}
