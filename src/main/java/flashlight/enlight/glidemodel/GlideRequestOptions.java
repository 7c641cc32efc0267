package flashlight.enlight.glidemodel;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Typed RequestOptions whose builders return GlideRequestOptions, so calls can be chained without
 * casts.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    public GlideRequestOptions() {
    }

    public RequestOptions a() {
        return clone();
    }

    public RequestOptions a(boolean arg0) {
        return skipMemoryCache(arg0);
    }

    public RequestOptions b(Transformation arg0) {
        return transform(arg0);
    }

    public RequestOptions b(boolean arg0) {
        return onlyRetrieveFromCache(arg0);
    }

    public RequestOptions d() {
        return centerCrop();
    }

    public RequestOptions e() {
        return fitCenter();
    }

    public RequestOptions f() {
        return centerInside();
    }

    public RequestOptions g() {
        return circleCrop();
    }

    public RequestOptions h() {
        return optionalCenterCrop();
    }

    /**
     * @see RequestOptions#sizeMultiplier(float)
     */
    public final GlideRequestOptions sizeMultiplier(float arg0) {
        return (GlideRequestOptions) super.sizeMultiplier(arg0);
    }

    public final GlideRequestOptions skipMemoryCache(boolean arg0) {
        // super.a(boolean) is the library's skip-memory-cache setter, which a(boolean) above
        // exposes through this method.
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

    public final GlideRequestOptions onlyRetrieveFromCache(boolean arg0) {
        // super.b(boolean) sets only-retrieve-from-cache.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(arg0);
    }

    /**
     * @see RequestOptions#override(int, int)
     */
    public final GlideRequestOptions override(int arg0, int arg1) {
        return (GlideRequestOptions) super.override(arg0, arg1);
    }

    public final GlideRequestOptions clone() {
        // super.a() is the library clone; the cast holds because the copy has this class.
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

    public final GlideRequestOptions centerCrop() {
        // super.d, e, f, g and h match centerCrop, fitCenter, centerInside, circleCrop and
        // optionalCenterCrop, in the same pairing as the overrides above.
        return (GlideRequestOptions) super.centerCrop();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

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

    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }
}
