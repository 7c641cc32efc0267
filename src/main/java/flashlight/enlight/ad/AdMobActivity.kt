package flashlight.enlight.ad

import com.google.android.gms.ads.AdActivity

/**
 * The activity LumosApplication.startActivity sends the ad SDK's AdActivity launches to: it shows
 * the SDK's interstitial and closes on back.
 */
class AdMobActivity : AdActivity()
