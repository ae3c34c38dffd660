/*
 * Both get and getImageLoader return PicassoProvider.get for the given context, as ImageLoader
 * does.
 */
package privaza.android.baselib;

import android.content.Context;

import com.squareup.picasso.Picasso;

/** Gives the app's Picasso instance (see PicassoProvider). */
public final class ImageLoaderProvider {

    private ImageLoaderProvider() {
    }

    public static Picasso get(Context context) {
        return PicassoProvider.get(context);
    }

    public static Picasso getImageLoader(Context context) {
        return PicassoProvider.get(context);
    }
}
