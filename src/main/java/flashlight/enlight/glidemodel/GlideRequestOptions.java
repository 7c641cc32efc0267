/*
 * Options subclass whose overrides each call the RequestOptions method of the same name and cast
 * the result. A chain of option calls therefore stays typed as GlideRequestOptions. Each cast
 * assumes the superclass method returns this object or a copy of the same class.
 * GlideRequests.setRequestOptions copies any plain RequestOptions onto a new instance of this
 * class, so the options it stores always have this type.
 */
package flashlight.enlight.glidemodel;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * The empty constructor lets setRequestOptions create a fresh instance to apply other options
     * onto.
     */
    public GlideRequestOptions() {
    }

    /**
     * @see RequestOptions#sizeMultiplier(float)
     */
    public final GlideRequestOptions sizeMultiplier(float arg0) {
        return (GlideRequestOptions) super.sizeMultiplier(arg0);
    }

    /**
     * Passes the flag through; true makes the request bypass Glide's memory cache.
     */
    public final GlideRequestOptions skipMemoryCache(boolean arg0) {
        return (GlideRequestOptions) super.skipMemoryCache(arg0);
    }

    /**
     * @see RequestOptions#diskCacheStrategy(DiskCacheStrategy)
     */
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy arg0) {
        return (GlideRequestOptions) super.diskCacheStrategy(arg0);
    }

    /**
     * @see RequestOptions#priority(Priority)
     */
    public final GlideRequestOptions priority(Priority arg0) {
        return (GlideRequestOptions) super.priority(arg0);
    }

    /**
     * With true, the request loads only from caches and fails instead of fetching the source.
     */
    public final GlideRequestOptions onlyRetrieveFromCache(boolean arg0) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(arg0);
    }

    /**
     * @see RequestOptions#override(int, int)
     */
    public final GlideRequestOptions override(int arg0, int arg1) {
        return (GlideRequestOptions) super.override(arg0, arg1);
    }

    public final GlideRequestOptions clone() {
        // The cast holds because the copy has this class.
        return (GlideRequestOptions) super.clone();
    }

    /**
     * @see RequestOptions#set(Option, Object)
     */
    public final <T> GlideRequestOptions set(Option<T> arg0, T arg1) {
        return (GlideRequestOptions) super.set(arg0, arg1);
    }

    /**
     * @see RequestOptions#decode(Class)
     */
    public final GlideRequestOptions decode(Class<?> arg0) {
        return (GlideRequestOptions) super.decode(arg0);
    }

    /**
     * @see RequestOptions#downsample(DownsampleStrategy)
     */
    public final GlideRequestOptions downsample(DownsampleStrategy arg0) {
        return (GlideRequestOptions) super.downsample(arg0);
    }

    /**
     * Scales the image to fill the target and crops whatever extends past it.
     */
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    /**
     * Scales the image to fit entirely inside the target while keeping its aspect ratio, which may
     * leave empty space.
     */
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    /**
     * Like fitCenter, except that an image already smaller than the target is not scaled up.
     */
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    /**
     * @see RequestOptions#transform(Transformation)
     */
    public final GlideRequestOptions transform(Transformation<Bitmap> arg0) {
        return (GlideRequestOptions) super.transform(arg0);
    }

    /**
     * @see RequestOptions#apply(RequestOptions)
     */
    public final GlideRequestOptions apply(RequestOptions arg0) {
        return (GlideRequestOptions) super.apply(arg0);
    }

    /**
     * Crops the image to a circle centred in it.
     */
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    /**
     * A centre crop that is skipped, rather than failing, for resource types it cannot transform.
     */
    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }
}
