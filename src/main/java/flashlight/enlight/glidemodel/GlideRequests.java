/*
 * Request manager subclass that hands out GlideRequest builders. as creates them directly.
 * asBitmap, asDrawable and both load methods cast the superclass result to GlideRequest.
 * setRequestOptions makes sure the stored options are always GlideRequestOptions.
 */
package flashlight.enlight.glidemodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * @see RequestManager#as(Class)
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> arg0) {
        // glide and context are the inherited fields passed to the builder.
        return new GlideRequest<>(glide, this, arg0, context);
    }

    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.asBitmap();
    }

    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    /**
     * @see RequestManager#load(String)
     */
    @Override
    public GlideRequest<Drawable> load(String arg0) {
        return (GlideRequest) super.load(arg0);
    }

    /**
     * @see RequestManager#load(Object)
     */
    @Override
    public GlideRequest<Drawable> load(Object arg0) {
        return (GlideRequest) super.load(arg0);
    }

    @Override
    protected void setRequestOptions(RequestOptions arg0) {
        // Options already of the subclass are stored as given. Any other options are copied onto a
        // new GlideRequestOptions through apply, so the stored object keeps the subclass type and
        // the caller's object itself is not kept.
        if (arg0 instanceof GlideRequestOptions) {
            super.setRequestOptions(arg0);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(arg0));
        }
    }
}
