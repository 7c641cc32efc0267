package flashlight.enlight.glidemodel

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.Options

/**
 * Handles every ResolveInfo; the cache key is the app's package with its icon resource id.
 */
class ResolveInfoLoader : ModelLoader<ResolveInfo, Drawable> {

    override fun buildLoadData(model: ResolveInfo, width: Int, height: Int, options: Options): ModelLoader.LoadData<Drawable>? {
        // Resource ids are per app, so two apps' icons with the same id get their own keys.
        return ModelLoader.LoadData(ObjectKey(model.activityInfo?.packageName + ":" + model.iconResource), ResolveIconFetcher(model))
    }

    override fun handles(model: ResolveInfo): Boolean {
        return true
    }
}
