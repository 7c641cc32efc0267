package flashlight.enlight.glidemodel

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import com.bumptech.glide.i
import com.bumptech.glide.load.a.d_2
import com.bumptech.glide.load.a_2
import flashlight.enlight.LumosApplication

/**
 * Loads the icon synchronously through the application's package manager; nothing to clean up or
 * cancel.
 */
class ResolveIconFetcher(private val resolveInfo: ResolveInfo) : d_2<Drawable> {
    override fun b() {}

    override fun a(priority: i, callback: d_2.a_2<in Drawable>) {
        // Runs on whatever thread Glide calls it from, reporting the drawable straight to the
        // callback.
        callback.a(resolveInfo.loadIcon(LumosApplication.getApplication().packageManager))
    }

    override fun d(): a_2 {
        // The icon comes from the device, so the data source is reported as local.
        return a_2.LOCAL
    }

    override fun a(): Class<Drawable> {
        return Drawable::class.java
    }

    override fun c() {}

}
