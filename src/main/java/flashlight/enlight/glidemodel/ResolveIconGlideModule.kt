/*
 * Registers the ResolveInfo-to-Drawable loader factory with Glide when the app's Glide setup runs.
 */
package flashlight.enlight.glidemodel

import android.content.Context
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry

class ResolveIconGlideModule: AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // prepend places this factory ahead of any loaders already registered for the same model
        // and resource types.
        registry.prepend(ResolveInfo::class.java, Drawable::class.java, ResolveIconLoaderFactory())
    }
}
