/*
 * Context extensions that start activities and return false instead of throwing when the start
 * fails, with an optional retry using a fallback intent.
 */
package flashlight.enlight.launch

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity

fun Context.tryStartActivity(intent: Intent) = try {
    startActivity(intent)
    true
} catch (ex : Exception) {
    false
}

/**
 * The fallback is tried only when the first start throws.
 */
fun Context.tryStartActivityOrFallback(intent: Intent, fallbackIntent: Intent) : Boolean {
    if (!tryStartActivity(intent)) {
        return tryStartActivity(fallbackIntent)
    }
    return true
}

fun AppCompatActivity.startActivity(cls: Class<*>) {
    startActivity(Intent(this, cls))
}
