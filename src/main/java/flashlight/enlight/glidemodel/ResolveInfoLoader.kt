package flashlight.enlight.glidemodel

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.Options

/**
 * Handles every ResolveInfo; the cache key is the icon resource id.
 */
class ResolveInfoLoader : ModelLoader<ResolveInfo, Drawable> {

    override fun buildLoadData(model: ResolveInfo, width: Int, height: Int, options: Options): ModelLoader.LoadData<Drawable>? {
        // Two entries sharing an icon resource id share one cache key.
        return ModelLoader.LoadData(ObjectKey(model.iconResource), ResolveIconFetcher(model))
    }

    override fun handles(model: ResolveInfo): Boolean {
        return true
    }
}
