/*
 * Loads typefaces from assets under "fonts/" and keeps each one in a static map keyed by the given
 * name, so later calls reuse the loaded object.
 */
package info.commonutils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

// Caches typefaces loaded from the assets/fonts folder
public class TypefaceCache {

    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(Context context, String assetFontName) {

        Typeface retval = null;

        if (typefaceCache != null) {
            // A null name throws here, since Hashtable rejects null keys.
            retval = typefaceCache.get(assetFontName);
            if (retval == null) {
                try {
                    retval = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetFontName);
                } catch (Exception e) {
                    // returns default font if not exists
                }

                if (retval != null) {
                    typefaceCache.put(assetFontName, retval);
                }

            }
        }

        // A failed load is not cached, so it is tried again on each call, and Typeface.DEFAULT is
        // returned meanwhile.
        return (retval == null) ? Typeface.DEFAULT : retval;
    }
}
