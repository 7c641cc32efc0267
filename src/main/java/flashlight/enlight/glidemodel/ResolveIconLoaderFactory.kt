/*
 * Gives Glide the ResolveInfo loader; the multi-model factory is ignored and no state is held, so
 * teardown has nothing to release.
 */
package flashlight.enlight.glidemodel

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

class ResolveIconLoaderFactory : ModelLoaderFactory<ResolveInfo, Drawable> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ResolveInfo, Drawable> {
        // A new loader is built on each call.
        return ResolveInfoLoader()
    }

    override fun teardown() {}

}
