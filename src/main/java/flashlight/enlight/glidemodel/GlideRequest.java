/*
 * Typed request builder whose overrides call the RequestBuilder method of the same name and cast
 * the result. This lets chained calls keep the GlideRequest type and its methods. GlideRequests
 * creates instances through its as method.
 */
package flashlight.enlight.glidemodel;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * The constructor is package-private, so builders are made inside this package, as
     * GlideRequests.as does.
     */
    GlideRequest(Glide arg0, RequestManager arg1, Class<TranscodeType> arg2, Context arg3) {
        super(arg0, arg1, arg2, arg3);
    }

    /**
     * @see RequestBuilder#apply(RequestOptions)
     */
    public GlideRequest<TranscodeType> apply(RequestOptions arg0) {
        return (GlideRequest) super.apply(arg0);
    }

    /**
     * @see RequestBuilder#load(Object)
     */
    @Override
    public GlideRequest<TranscodeType> load(Object arg0) {
        return (GlideRequest) super.load(arg0);
    }

    /**
     * @see RequestBuilder#load(String)
     */
    @Override
    public GlideRequest<TranscodeType> load(String arg0) {
        return (GlideRequest) super.load(arg0);
    }

    /**
     * The copy is cast back so that a cloned request can still be chained as a GlideRequest.
     */
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest) super.clone();
    }
}
