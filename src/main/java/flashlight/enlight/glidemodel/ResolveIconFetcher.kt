/*
 * Supplies a ResolveInfo's icon to Glide as a Drawable, loaded from the application's
 * PackageManager in one synchronous call, so there is nothing to cancel or clean up.
 */
package flashlight.enlight.glidemodel

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import com.bumptech.glide.Priority
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.DataSource
import flashlight.enlight.LumosApplication

class ResolveIconFetcher(private val resolveInfo: ResolveInfo) : DataFetcher<Drawable> {
    override fun cleanup() {}

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Drawable>) {
        callback.onDataReady(resolveInfo.loadIcon(LumosApplication.getApplication().packageManager))
    }

    override fun getDataSource(): DataSource {
        // LOCAL tells Glide the data came from the device, not a remote source.
        return DataSource.LOCAL
    }

    override fun getDataClass(): Class<Drawable> {
        return Drawable::class.java
    }

    override fun cancel() {}

}
