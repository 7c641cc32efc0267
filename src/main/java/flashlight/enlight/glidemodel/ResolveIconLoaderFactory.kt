package flashlight.enlight.glidemodel

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.c.n
import com.bumptech.glide.load.c.o
import com.bumptech.glide.load.c.r

/**
 * Stateless factory; each call builds a fresh loader and ignores the multi-factory.
 */
class ResolveIconLoaderFactory : o<ResolveInfo, Drawable> {
    override fun a(multiFactory: r): n<ResolveInfo, Drawable> {
        return ResolveInfoLoader()
    }

}
