/*
 * The static methods with, get and getInstance each just return PicassoProvider.get for the given
 * context.
 */
package privaza.android.baselib;

import android.content.Context;

import com.squareup.picasso.Picasso;

/** Gives the app's Picasso instance (see PicassoProvider). */
public final class ImageLoader {

    /**
     * Private, so the class is only used through its static methods.
     */
    private ImageLoader() {
    }

    public static Picasso with(Context context) {
        return PicassoProvider.get(context);
    }

    public static Picasso get(Context context) {
        return PicassoProvider.get(context);
    }

    public static Picasso getInstance(Context context) {
        return PicassoProvider.get(context);
    }
}
