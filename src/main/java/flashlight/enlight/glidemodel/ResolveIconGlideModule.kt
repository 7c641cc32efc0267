package flashlight.enlight.glidemodel

import android.content.Context
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import com.bumptech.glide.d.a_2
import com.bumptech.glide.e_2
import com.bumptech.glide.j
import com.bumptech.glide.load.c.o

/**
 * Registers the loader so Glide can take a ResolveInfo as a model and yield its Drawable icon.
 */
class ResolveIconGlideModule: a_2() {
    override fun a(context: Context, glide: e_2, registry: j) {
        registry.b(ResolveInfo::class.java, Drawable::class.java, ResolveIconLoaderFactory() as o<ResolveInfo, Drawable>)
    }
}
