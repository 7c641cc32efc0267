package flashlight.enlight.glidemodel

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import com.bumptech.glide.g.b_2
import com.bumptech.glide.load.c.n
import com.bumptech.glide.load.i

/**
 * Handles every ResolveInfo; the cache key is the icon resource id.
 */
class ResolveInfoLoader : n<ResolveInfo, Drawable> {

    override fun a(model: ResolveInfo, width: Int, height: Int, options: i): n.a_2<Drawable>? {
        // Two entries sharing an icon resource id share one cache key.
        return n.a_2(b_2(model.iconResource), ResolveIconFetcher(model))
    }

    override fun a(model: ResolveInfo): Boolean {
        return true
    }
}
