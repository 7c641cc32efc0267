/*
 * Entry point that returns Glide's request manager for a context. It casts the manager to
 * GlideRequests so callers get the typed builders of that class.
 */
package flashlight.enlight.glidemodel;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideApp {
    /**
     * @see Glide#with(Context)
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
